package com.brinoro.tools.runner;

import com.brinoro.session.Session;
import com.brinoro.session.event.BusyStateChangedEvent;
import com.brinoro.session.event.ExecutionStateChangedEvent;
import com.brinoro.session.event.ManagerStateChangedEvent;
import com.brinoro.session.event.ProxyExceptionEvent;
import com.brinoro.session.event.ScenarioStateChangedEvent;
import com.brinoro.session.event.SessionEventAdapter;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceRootNode;
import com.brinoro.task.result.TaskSummary;
import com.brinoro.task.result.TaskSummaryUtil;

import java.awt.EventQueue;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs a saved load test without a window: "brinoro runner file.plc". Through the console's
 * Session it loads the file, connects to the naming server (naming.host, naming.port), reads the
 * file in, which recreates its saved workers on the live managers, makes every scenario active,
 * hands the model to the task space, starts the execution, waits until it has stopped and its
 * results are in, and prints the summaries. Exits with 0, 1 if the test could not be run, or 2 on
 * a wrong command line.
 */
public class ScenarioRunner extends SessionEventAdapter {

    /** How long the managers may take to answer and the saved workers to come up, in ms. */
    private static final long WORKERS_TIMEOUT = 120000;
    /** How long the results of a stopped run may take to come in, in ms. */
    private static final long RESULTS_TIMEOUT = 30000;

    private final Session session = Session.getSession();
    private boolean managersLoaded;
    private boolean busy;
    private boolean uploaded;
    private Exception error;
    private boolean stopped;

    public static void main(String[] args) {
        if (args.length != 1) {
            System.out.println("Usage: brinoro runner plc-file");
            System.exit(2);
        }
        int status = 0;
        try {
            List summaries = new ScenarioRunner().run(args[0]);
            StringBuffer buf = new StringBuffer();
            TaskSummaryUtil.trace(buf, summaries);
            System.out.print(buf);
            System.out.println(TaskSummaryUtil.totalSummary(summaries));
        } catch (Exception ex) {
            System.out.println("Error: " + ex.getMessage());
            status = 1;
        }
        System.exit(status);
    }

    /**
     * @return the scenario summaries (TaskSummary) of the run
     * @throws Exception if the test cannot be run
     */
    List run(String plcFile) throws Exception {
        session.initProxies();
        session.getEventManager().addListener(this);
        session.load(plcFile);
        session.getNamingRef().connect();
        // the workers of the file replace those in the cache of the managers, so fill it first
        session.getManagerProxy().reloadManagers();
        waitFor(() -> managersLoaded, WORKERS_TIMEOUT, "The managers do not answer.");
        session.readDocument(plcFile, -1);
        // delivers the busy event of the worker creation, if there is one
        EventQueue.invokeAndWait(() -> {
        });
        waitFor(() -> !busy && session.getManagerProxy().isWorkersDefined(), WORKERS_TIMEOUT,
                "No workers defined on the live managers.");

        TaskSequenceRootNode root = session.getScenarioModel().getScenarioTreeModel().getRootNode();
        for (int i = 0; i < root.getChildCount(); i++) {
            ((TaskSequenceDistributorNode) root.getChildAt(i)).setActive(true);
        }
        session.getTaskSpaceProxy().addScenariosToTaskSpace();
        waitFor(() -> uploaded || error != null, 0, null);
        if (error != null) {
            throw error;
        }

        session.startExecution();
        waitFor(() -> stopped, 0, null);
        // the last results may still be on their way from the managers
        long tasks = session.getNumberOfTasksAtStart()[1];
        waitFor(() -> {
            TaskSummary total = TaskSummaryUtil.totalSummary(session.getResultAccess().getTaskSummaries());
            return total.getTasksCount() + total.getTasksIgnoredCount() >= tasks;
        }, RESULTS_TIMEOUT, null);
        return session.getResultAccess().getTaskSummaries();
    }

    /**
     * Waits until the condition holds or, with a timeout, until it has passed.
     *
     * @param timeout in ms, 0 for none
     * @param timeoutMessage if not null, the timeout fails with this message
     */
    private synchronized void waitFor(BooleanSupplier condition, long timeout, String timeoutMessage)
            throws Exception {
        long deadline = System.currentTimeMillis() + timeout;
        while (!condition.getAsBoolean()) {
            if (timeout > 0 && System.currentTimeMillis() > deadline) {
                if (timeoutMessage != null) {
                    throw new Exception(timeoutMessage);
                }
                return;
            }
            wait(200);
        }
    }

    public synchronized void managerStateChanged(ManagerStateChangedEvent e) {
        managersLoaded = true;
        notifyAll();
    }

    public synchronized void busyStateChanged(BusyStateChangedEvent e) {
        busy = e.isBusy();
        notifyAll();
    }

    public synchronized void scenarioStateChanged(ScenarioStateChangedEvent e) {
        if (e.getType() == ScenarioStateChangedEvent.SCENARIOS_CREATED) {
            uploaded = true;
            notifyAll();
        }
    }

    public synchronized void proxyExceptionEvent(ProxyExceptionEvent e) {
        System.out.println("Error: " + e.getException().getMessage());
        if (e.getType() == ProxyExceptionEvent.TASK_SPACE_EXCEPTION) {
            error = e.getException();
            notifyAll();
        }
    }

    public synchronized void executionStateChanged(ExecutionStateChangedEvent e) {
        if (e.getType() == 2) {
            stopped = true;
            notifyAll();
        }
    }
}
