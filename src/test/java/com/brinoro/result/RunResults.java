package com.brinoro.result;

import com.brinoro.base.ManagerInfo;
import com.brinoro.base.ManagerSummary;
import com.brinoro.base.ThreadSummary;
import com.brinoro.base.WorkerInfo;
import com.brinoro.base.WorkerSummary;
import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.task.result.TaskSummary;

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
            TaskSummary scen = summary("Scen", 1, 1, 0, 30);
            scen.addTaskSummary(summary("Login", 0, i + 1, 0, 10));
            scen.addTaskSummary(summary("Logout", 0, 0, 1, 0));
            ThreadSummary thread = new ThreadSummary("T1");
            thread.setTaskSummaries(List.of(scen));
            WorkerSummary worker = new WorkerSummary("W0", true);
            worker.setThreadSummary(thread, false);
            ManagerSummary manager = new ManagerSummary("m1");
            manager.setSlotStartTime(start + i * 5000L);
            manager.setWorkerSummary(worker, false);
            store.storeManagerSummary("m1", manager, i, true);
        }
    }

    private static TaskSummary summary(String name, int type, long ok, long failed, long time) {
        TaskSummary ts = new TaskSummary(name, type);
        ts.setTasksCount(ok + failed);
        ts.setTasksOkCount(ok);
        ts.setTasksFailedCount(failed);
        ts.setMinTime(time);
        ts.setMaxTime(time);
        ts.setTotalTime(ok * time);
        return ts;
    }
}
