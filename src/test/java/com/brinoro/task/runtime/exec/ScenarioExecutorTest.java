/*
 * Runs prepared "Shop" scenarios through a ScenarioExecutor and checks both the results sent to
 * its listener and the summaries it lists. prepare builds Login, then a sequence Pay holding Card
 * and a given last task, and turns that tree into an exec node with ScenarioPreparer. executor()
 * collects every result into one synchronized list, because one test runs the executor on another
 * thread. The tests cover repeated runs, a failing task, a task whose property cannot be set, and
 * stop during a sleep.
 */
package com.brinoro.task.runtime.exec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceNode;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.result.TaskPath;
import com.brinoro.task.result.TaskPathElement;
import com.brinoro.task.result.TaskSummary;
import com.brinoro.task.runtime.BasicResultHandler;
import com.brinoro.task.runtime.BasicTaskRuntime;
import com.brinoro.task.tasks.basic.SleepTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class ScenarioExecutorTest {

    /** Fails every run. */
    public static class RefusedTask implements Task {
        /**
         * Fails with the message "refused" and no cause, and the failure test expects exactly that
         * message and no stack trace.
         */
        public void execute() throws TaskExecuteException {
            throw new TaskExecuteException("refused", null);
        }
    }

    /**
     * Synchronized because in the stop test the listener runs on the worker thread while the test
     * thread reads the size.
     */
    private final List<BasicTaskResult> results = Collections.synchronizedList(new ArrayList<BasicTaskResult>());

    private ScenarioExecutor executor() {
        ScenarioExecutor executor = new ScenarioExecutor(new BasicTaskRuntime("m.w.T0",
                new HashMap(), null, null), new BasicResultHandler(), false);
        // Every task result reaches this list through the listener; sequences and scenarios add
        // none, as the counts of 6 and 2 show.
        executor.addExecutorListener(results::add);
        return executor;
    }

    private static TaskNode task(String name, String type, String sleepTime) {
        TaskNode node = new TaskNode(name, type);
        // Null leaves sleepTime unset, for task types such as RefusedTask that lack it.
        if (sleepTime != null) {
            node.setProperty("sleepTime", sleepTime);
        }
        return node;
    }

    /** Scenario "Shop": Login, then sequence "Pay" with Card and a last task. */
    private static ScenarioExecNode prepare(TaskNode last) throws Exception {
        TaskSequenceDistributorNode shop = new TaskSequenceDistributorNode("Shop");
        shop.add(task("Login", "SleepTask", "0"));
        TaskSequenceNode pay = new TaskSequenceNode("Pay");
        pay.add(task("Card", "SleepTask", "0"));
        pay.add(last);
        shop.add(pay);
        ScenarioPreparer preparer = new ScenarioPreparer();
        // The data source model is empty because none of these tasks uses a reference.
        preparer.init(shop, new DataSourceModel());
        return preparer.prepareForRuntime();
    }

    private static void assertCounts(TaskSummary ts, long tasks, long ok, long failed) {
        // The three counts are compared as one list, so a failure shows all of them together with
        // the summary's name.
        assertEquals(List.of(tasks, ok, failed),
                List.of(ts.getTasksCount(), ts.getTasksOkCount(), ts.getTasksFailedCount()), ts.getName());
    }

    @Test
    void summariesCountEachRunOnceAndAreDeltas() throws Exception {
        ScenarioExecutor executor = executor();
        executor.execute(prepare(task("Sign", "SleepTask", "0")), false);
        executor.execute(prepare(task("Sign", "SleepTask", "0")), false);
        // Two runs give one "Shop" summary counting 2 of each, and 3 tasks × 2 runs = 6 results.
        List summaries = executor.listScenarioSummaries();

        assertEquals(1, summaries.size());
        TaskSummary shop = (TaskSummary) summaries.get(0);
        assertCounts(shop, 2, 2, 0);
        assertEquals(1, shop.getType());
        assertCounts(shop.getTaskSummary("Login"), 2, 2, 0);
        TaskSummary pay = shop.getTaskSummary("Pay");
        assertEquals(1, pay.getType());
        assertCounts(pay, 2, 2, 0);
        assertCounts(pay.getTaskSummary("Card"), 2, 2, 0);
        assertEquals(6, results.size());
        // Listing again returns nothing, so each listing holds only what ran since the previous
        // one.
        assertTrue(executor.listScenarioSummaries().isEmpty());

        // the worker's shared wait scenario is run but yields no summary
        ScenarioExecNode wait = new ScenarioExecNode(null, 1);
        // A scenario node with null and a single SleepTask child adds one result (7 in all) but no
        // summary.
        wait.getChildren()[0] = new TaskExecNode(null, 1, new SleepTask());
        executor.execute(wait, false);
        assertEquals(7, results.size());
        assertTrue(executor.listScenarioSummaries().isEmpty());
    }

    @Test
    void aFailedTaskCarriesItsErrorAndPathAndFailsItsSequenceAndScenario() throws Exception {
        ScenarioExecutor executor = executor();
        executor.execute(prepare(task("Sign", RefusedTask.class.getName(), null)), false);

        // Index 2 is Sign, after Login and Card; status 3 marks failure and 1 success.
        BasicTaskResult failed = results.get(2);
        assertEquals(3, failed.getExecutionStatus());
        assertEquals("refused", failed.getExecutionError().getErrorMessage());
        assertNull(failed.getExecutionError().getStackTrace());
        // as the console builds it to look the failure up
        assertEquals(new TaskPath(new TaskPathElement[] { new TaskPathElement("Shop", 0),
                new TaskPathElement("Pay", 0), new TaskPathElement("Sign", 0) }), failed.getTaskPath());
        // Successful results carry no task path.
        assertEquals(1, results.get(0).getExecutionStatus());
        assertNull(results.get(0).getTaskPath());

        TaskSummary shop = (TaskSummary) executor.listScenarioSummaries().get(0);
        // The failure counts against Pay and Shop, while Login and Card still count as ok.
        assertCounts(shop, 1, 0, 1);
        assertCounts(shop.getTaskSummary("Login"), 1, 1, 0);
        TaskSummary pay = shop.getTaskSummary("Pay");
        assertCounts(pay, 1, 0, 1);
        assertCounts(pay.getTaskSummary("Card"), 1, 1, 0);
        assertCounts(pay.getTaskSummary("Sign"), 1, 0, 1);
    }

    @Test
    void aTaskThatCannotBeCreatedFailsEachRunWithTheCauseAndTheOthersRun() throws Exception {
        ScenarioExecutor executor = executor();
        // "abc" cannot be parsed as a sleep time, so creating Sign fails. Each run still gives ok,
        // ok, failed, and the message includes the cause.
        ScenarioExecNode scenario = prepare(task("Sign", "SleepTask", "abc"));
        executor.execute(scenario, false);
        executor.execute(scenario, false);

        assertEquals(List.of(1, 1, 3, 1, 1, 3), results.stream().map(BasicTaskResult::getExecutionStatus).toList());
        assertEquals("Cannot create task Sign: java.lang.NumberFormatException: For input string: \"abc\"",
                results.get(5).getExecutionError().getErrorMessage());
    }

    @Test
    void stopCutsARunningSleepShort() throws Exception {
        ScenarioExecutor executor = executor();
        ScenarioExecNode scenario = prepare(task("Sign", "SleepTask", "60000"));
        // A one-element array lets the lambda hand the interrupt flag back to the test thread.
        boolean[] interruptedAfter = new boolean[1];
        Thread worker = new Thread(() -> {
            executor.execute(scenario, false);
            interruptedAfter[0] = Thread.currentThread().isInterrupted();
        });
        worker.start();
        long deadline = System.currentTimeMillis() + 10000;
        // Login and Card are done, Sign sleeps
        while ((results.size() < 2 || worker.getState() != Thread.State.TIMED_WAITING)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        executor.stop();
        // Sign sleeps 60000 ms, so a worker that ends within 5 s shows that stop cut the sleep
        // short.
        worker.join(5000);

        assertFalse(worker.isAlive());
        // The worker thread's interrupt flag is not left set once execute returns.
        assertFalse(interruptedAfter[0]);
        // the cut sleep and the unfinished scenario are not counted
        assertEquals(2, results.size());
        TaskSummary shop = (TaskSummary) executor.listScenarioSummaries().get(0);
        // The unfinished scenario counts nothing, Card counts as one ok run, and Sign has no
        // summary at all.
        assertCounts(shop, 0, 0, 0);
        TaskSummary pay = shop.getTaskSummary("Pay");
        assertCounts(pay.getTaskSummary("Card"), 1, 1, 0);
        assertNull(pay.getTaskSummary("Sign"));
    }
}
