package com.brinoro.task.runtime.exec;

import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.result.TaskPath;
import com.brinoro.task.result.TaskPathElement;
import com.brinoro.task.result.TaskSummary;
import com.brinoro.task.result.TaskSummaryUtil;
import com.brinoro.task.runtime.BasicResultHandler;
import com.brinoro.task.runtime.ExecutorListener;
import com.brinoro.task.runtime.SystemTaskRuntime;
import com.brinoro.task.tasks.basic.SleepTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs scenarios on one worker thread, a whole scenario at a time (execute) or task by task
 * (init, hasMoreToExecute, executeCurrent), and keeps the summaries of what ran: per scenario
 * (type 1, a count of its runs), with the summaries of its tasks (type 0) and sequences (type 1)
 * below. A scenario without a name (the worker's shared wait scenario) is run but not counted.
 */
public class ScenarioExecutor {

    private final SystemTaskRuntime runtime;
    private final BasicResultHandler resultHandler;
    private final boolean saveStackTrace;
    private boolean skipSleep;
    private final List<ExecutorListener> listeners = new ArrayList<ExecutorListener>();

    /** The scenario and the sequences being run, outermost first. */
    private final List<Frame> frames = new ArrayList<Frame>();
    private TaskExecNode current;
    private boolean counted;

    private boolean stopped;
    private Thread taskThread;
    private List summaries = new ArrayList();

    private static class Frame {
        final ScenarioExecNode node;
        final long startTime = System.currentTimeMillis();
        int next;
        boolean failed;

        Frame(ScenarioExecNode node) {
            this.node = node;
        }
    }

    public ScenarioExecutor(SystemTaskRuntime runtime, BasicResultHandler resultHandler,
            boolean saveStackTrace) {
        this.runtime = runtime;
        this.resultHandler = resultHandler;
        this.saveStackTrace = saveStackTrace;
    }

    /**
     * @param skipSleep true to hand sleeps back to the caller as results with a sleep time instead
     *        of sleeping (see executeCurrent)
     */
    public void setSkipSleep(boolean skipSleep) {
        this.skipSleep = skipSleep;
    }

    public synchronized void addExecutorListener(ExecutorListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeExecutorListener(ExecutorListener listener) {
        listeners.remove(listener);
    }

    public SystemTaskRuntime getTaskRuntime() {
        return runtime;
    }

    /**
     * Runs the scenario to its end, or until stop is called.
     *
     * @param debug not used
     */
    public void execute(ScenarioExecNode scenario, boolean debug) {
        init(scenario);
        while (hasMoreToExecute()) {
            executeCurrent(debug);
        }
    }

    /**
     * Starts a scenario to be run task by task.
     */
    public void init(ScenarioExecNode scenario) {
        frames.clear();
        frames.add(new Frame(scenario));
        counted = scenario.getName() != null;
    }

    /**
     * @return true if the scenario has a task left to run and the executor is not stopped
     */
    public boolean hasMoreToExecute() {
        while (!frames.isEmpty()) {
            Frame frame = frames.get(frames.size() - 1);
            Object[] children = frame.node.getChildren();
            if (frame.next == children.length) {
                frames.remove(frames.size() - 1);
                // a sequence left when stopped is cut short: not counted
                if (!isStopped()) {
                    account(frame.node.getName(), 1, frame.failed, System.currentTimeMillis() - frame.startTime);
                }
            } else if (children[frame.next] instanceof ScenarioExecNode) {
                frames.add(new Frame((ScenarioExecNode) children[frame.next++]));
            } else {
                return !isStopped();
            }
        }
        return false;
    }

    /**
     * Runs the next task and moves past it. In skip-sleep mode a SleepTask is not run: its
     * result carries the sleep time and, as its execute time, the start time; the caller sleeps,
     * sets the execute time to the time slept and hands the result to processResult.
     *
     * @param debug not used
     * @return the result; never null
     */
    public BasicTaskResult executeCurrent(boolean debug) {
        hasMoreToExecute();
        Frame frame = frames.get(frames.size() - 1);
        current = (TaskExecNode) frame.node.getChildren()[frame.next++];
        long startTime = System.currentTimeMillis();
        if (skipSleep && current.task instanceof SleepTask) {
            BasicTaskResult result = resultHandler.createResult(startTime, startTime, null, saveStackTrace);
            result.setSleepTime(((SleepTask) current.task).getSleepTime());
            result.setExecuteTime(startTime);
            return result;
        }
        Exception error = null;
        synchronized (this) {
            taskThread = Thread.currentThread();
        }
        try {
            if (!isStopped()) {
                current.execute();
            }
        } catch (Exception ex) {
            error = ex;
        } finally {
            synchronized (this) {
                taskThread = null;
                if (stopped) {
                    // the interrupt was for the task only
                    Thread.interrupted();
                }
            }
        }
        BasicTaskResult result = resultHandler.createResult(startTime, System.currentTimeMillis(),
                error, saveStackTrace);
        if (isStopped()) {
            // cut short: not counted
            result.setExecutionStatus(0);
            return result;
        }
        processResult(result, debug);
        return result;
    }

    /**
     * Counts the result of the task executeCurrent ran last and tells the listeners. A failed
     * result gets the task's path, and the sequences and scenario around it fail too.
     *
     * @param debug not used
     */
    public void processResult(BasicTaskResult result, boolean debug) {
        boolean failed = result.getExecutionStatus() == 3;
        if (failed) {
            TaskPathElement[] path = new TaskPathElement[frames.size() + 1];
            for (int i = 0; i < frames.size(); i++) {
                Frame frame = frames.get(i);
                frame.failed = true;
                path[i] = new TaskPathElement(frame.node.getName(), frame.node.index);
            }
            path[frames.size()] = new TaskPathElement(current.name, current.index);
            result.setTaskPath(new TaskPath(path));
        }
        account(current.name, 0, failed, result.getExecuteTime());
        ExecutorListener[] copy;
        synchronized (this) {
            copy = listeners.toArray(new ExecutorListener[listeners.size()]);
        }
        for (ExecutorListener listener : copy) {
            listener.taskExecuted(result);
        }
    }

    /**
     * Stops the execution: a running task is interrupted and no further task is run. May be
     * called from any thread.
     */
    public synchronized void stop() {
        stopped = true;
        if (taskThread != null) {
            taskThread.interrupt();
        }
    }

    private synchronized boolean isStopped() {
        return stopped;
    }

    /**
     * @return the scenario summaries (TaskSummary) of the runs since the last call
     */
    public synchronized List listScenarioSummaries() {
        List list = summaries;
        summaries = new ArrayList();
        return list;
    }

    /**
     * Adds one run of a task or sequence below the current frames to the summaries.
     */
    private void account(String name, int type, boolean failed, long time) {
        if (!counted) {
            return;
        }
        TaskSummary ts = resultHandler.createSummary(name, type, failed, time);
        for (int i = frames.size() - 1; i >= 0; i--) {
            TaskSummary parent = new TaskSummary(frames.get(i).node.getName(), 1);
            parent.addTaskSummary(ts);
            ts = parent;
        }
        synchronized (this) {
            TaskSummaryUtil.mergeLists(Collections.singletonList(ts), summaries);
        }
    }
}
