/*
 * Writes two result slots through a worker storage and one failed result through a failed-task
 * handler. It then reads them back as the manager does, through the manager summary handler: run
 * times, slot count, sums over a time window, per-task statistics and the failed-result lookup.
 * Both writers work under worker.tmpdir, which is set once to a temporary directory shared by the
 * class. They also share the worker id W0, so the manager side finds both. The second test uses a
 * handler without persistent storage and checks how many results are kept per error.
 */
package com.brinoro.worker;

import static com.brinoro.result.RunResults.slot;
import static com.brinoro.result.RunResults.ts;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinoro.base.ManagerSummary;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceNode;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.result.TaskExecutionError;
import com.brinoro.task.result.TaskPath;
import com.brinoro.task.result.TaskPathElement;
import com.brinoro.task.result.TaskSummary;
import com.brinoro.task.result.TaskSummaryUtil;
import com.brinoro.worker.storage.ManagerSummaryHandler;
import com.brinoro.worker.storage.WorkerStorage;
import com.brinoro.worker.storage.WorkerStorageManager;

import java.io.File;
import java.util.List;

import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A worker's results and failed tasks go to the storage and are read back by the manager.
 */
class WorkerResultsTest {

    @TempDir
    static File tmp;

    @BeforeAll
    static void setRoot() {
        System.setProperty("worker.tmpdir", tmp.getPath());
    }

    /**
     * Prefixes the root node's name to form a tree path, so find(ms, "Scen", "Login") sums the
     * summaries at Root/Scen/Login.
     */
    static TaskSummary find(ManagerSummary ms, String... names) {
        String[] path = new String[names.length + 1];
        path[0] = "Root";
        System.arraycopy(names, 0, path, 1, names.length);
        return TaskSummaryUtil.totalSummary(ms.getTaskSummaries(), new TreePath(path));
    }

    /** @return a failed result of Scen/Login as the executor reports it, with the task's real index */
    static BasicTaskResult failure(String message) {
        BasicTaskResult btr = new BasicTaskResult();
        btr.setExecutionStatus(3);
        // Login is given index 1 here, while the console lookup below asks with index 0, so the
        // match has to go by names.
        btr.setTaskPath(new TaskPath(new TaskPathElement[] { new TaskPathElement("Scen", 0),
                new TaskPathElement("Login", 1) }));
        btr.setExecutionError(new TaskExecutionError(new TaskExecuteException(message, null), true));
        return btr;
    }

    @Test
    void storedSlotsAndFailedTasksAreReadBackByTheManager() throws Exception {
        ScenarioModel model = new ScenarioModel();
        TaskSequenceDistributorNode scen = new TaskSequenceDistributorNode("Scen");
        TaskSequenceNode seq = new TaskSequenceNode("Seq");
        seq.add(new TaskNode("Step", "Sleep"));
        scen.add(new TaskNode("Login", "Sleep"));
        scen.add(seq);
        model.getScenarioTreeModel().getRootNode().add(scen);

        WorkerStorage storage = WorkerStorageManager.createWorkerStorage("W0");
        // The run starts at 1000, which getStartTime reports back.
        storage.init(model, 1000);
        storage.saveResult(slot(ts("Scen", 1, 1, 0, 20, 20, ts("Login", 0, 2, 0, 5, 9),
                ts("Seq", 1, 1, 0, 7, 7, ts("Step", 0, 1, 0, 7, 7)))), 2000, true);
        // The second slot has a failed login (no times) and no Seq node at all.
        storage.saveResult(slot(ts("Scen", 1, 0, 1, 0, 0, ts("Login", 0, 0, 1, 0, 0))), 3000,
                true);
        storage.close();

        // This handler uses the same worker id as the storage, so getFailedTasksHandler("W0") on
        // the manager side reads this result back.
        FailedTasksHandler failed = new FailedTasksHandler();
        failed.enablePersistentStorage("W0", true);
        failed.addFailedTaskResult(failure("refused"), 2500);
        failed.closePersistentStorage();

        ManagerSummaryHandler msh = WorkerStorageManager.getManagerSummaryHandler();
        assertEquals(1000, msh.getStartTime());
        assertEquals(2100, msh.getEndTime());
        assertEquals(2, msh.getNoOfSlots());

        // from <= start < to: the window [1000, 2000) holds the first slot only.
        ManagerSummary first = msh.getManagerSummary("m", 1000, 2000, true);
        // The total counts the tasks Login and Step only: Login's two ok runs plus Step's one
        // gives 3.
        assertEquals(3, TaskSummaryUtil.totalSummary(first.getTaskSummaries()).getTasksCount());

        ManagerSummary all = msh.getManagerSummary("m", 1000, msh.getEndTime(), true);
        TaskSummary total = TaskSummaryUtil.totalSummary(all.getTaskSummaries());
        // The second slot adds Login's failure, giving 4 tasks, of which 3 are ok and 1 failed.
        assertEquals(List.of(4L, 3L, 1L), List.of(total.getTasksCount(), total.getTasksOkCount(),
                total.getTasksFailedCount()));
        TaskSummary login = find(all, "Scen", "Login");
        // The failed side has no times, so it leaves min and max alone.
        assertEquals(List.of(3L, 5L, 9L, 7L), List.of(login.getTasksCount(), login.getMinTime(),
                login.getMaxTime(), login.getAverageTime()));
        assertEquals(1, find(all, "Scen", "Seq", "Step").getTasksOkCount());

        // The console looks the failed result up with index 0 in every element.
        TaskPath consolePath = new TaskPath(new TaskPathElement[] {
                new TaskPathElement("Scen", 0), new TaskPathElement("Login", 0) });
        // Up to 10 results of this error are asked for, and the stored path keeps its names, read
        // back as Scen/Login.
        List<BasicTaskResult> found = msh.getFailedTasksHandler("W0")
                .getFailedTaskResults(consolePath, "refused", 10);
        assertEquals(1, found.size());
        assertEquals("refused", found.get(0).getExecutionError().getErrorMessage());
        assertEquals("Scen/Login", found.get(0).getTaskPath().getPathName());
    }

    @Test
    void aNewErrorIsStoredAfterManyFailuresOfAnother() {
        FailedTasksHandler failed = new FailedTasksHandler();
        for (int i = 0; i < 1000; i++) {
            // A thousand failures of one error fill the handler's overall limit before a different
            // error arrives.
            failed.addFailedTaskResult(failure("refused"), 2500);
        }
        failed.addFailedTaskResult(failure("timed out"), 2600);
        TaskPath login = failure("").getTaskPath();
        // five results are kept of each error, and a thousand in all
        assertEquals(5, failed.getFailedTaskResults(login, "refused", 10).size());
        // The new error is still stored, even though the thousand results before it were all of
        // another error.
        assertEquals(1, failed.getFailedTaskResults(login, "timed out", 10).size());
    }
}
