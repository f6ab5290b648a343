package com.brinoro.result;

import com.brinoro.base.ManagerInfo;
import com.brinoro.base.ManagerSummary;
import com.brinoro.base.ThreadSummary;
import com.brinoro.base.WorkerInfo;
import com.brinoro.base.WorkerSummary;
import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.task.result.TaskSummary;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Test helper: fills a result store the way the console does while it polls a run, one manager
 * summary a time slot of 5 s.
 */
public final class RunResults {

    private RunResults() {
    }

    /**
     * Scenario "Scen" with the tasks "Login" (slot i: i + 1 ok, 10 ms each) and "Logout" (one
     * failed a slot), run by manager m1, worker W0, thread T1.
     */
    public static void store(ResultStore store, long start, int slots) {
        store.executionStarted(start);
        WorkerThreadInfo threadInfo = new WorkerThreadInfo("m1", "W0", "T1", 1);
        threadInfo.setStartTime(start);
        threadInfo.setExecTime(start + slots * 5000L);
        WorkerInfo workerInfo = new WorkerInfo("m1", "W0", 1);
        workerInfo.setStartTime(start);
        workerInfo.setExecTime(start + slots * 5000L);
        workerInfo.setWorkerThreadInfo(new Vector<>(List.of(threadInfo)));
        ManagerInfo managerInfo = new ManagerInfo();
        managerInfo.setManagerId("m1");
        managerInfo.setWorkerInfo(new Vector<>(List.of(workerInfo)));
        store.storeManagerInfo(managerInfo);
        for (int i = 0; i < slots; i++) {
            TaskSummary scen = ts("Scen", 1, 1, 0, 30, 30, ts("Login", 0, i + 1, 0, 10, 10),
                    ts("Logout", 0, 0, 1, 0, 0));
            ManagerSummary manager = new ManagerSummary("m1");
            manager.setSlotStartTime(start + i * 5000L);
            manager.setWorkerSummary(slot(scen), false);
            store.storeManagerSummary("m1", manager, i, true);
        }
    }

    /** A summary of ok and failed runs, the ok ones taking (min + max) / 2 ms on average. */
    public static TaskSummary ts(String name, int type, long ok, long failed, long min, long max,
            TaskSummary... children) {
        TaskSummary ts = new TaskSummary(name, type);
        ts.setTasksCount(ok + failed);
        ts.setTasksOkCount(ok);
        ts.setTasksFailedCount(failed);
        ts.setMinTime(min);
        ts.setMaxTime(max);
        ts.setTotalTime(ok * (min + max) / 2);
        Arrays.asList(children).forEach(ts::addTaskSummary);
        return ts;
    }

    /** @return the slot of worker W0 whose thread T1 ran the scenario */
    public static WorkerSummary slot(TaskSummary scen) {
        ThreadSummary th = new ThreadSummary("T1");
        th.setTaskSummaries(List.of(scen));
        WorkerSummary ws = new WorkerSummary("W0", true);
        ws.setThreadSummary(th, false);
        return ws;
    }
}
