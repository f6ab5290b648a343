package com.brinoro.task.runtime;

import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.result.TaskExecutionError;
import com.brinoro.task.result.TaskSummary;

/**
 * Makes the result of a task run and the summary of one run of a task, sequence or scenario.
 */
public class BasicResultHandler {

    /**
     * @param countBytes whether bytes read and written are counted; no task type reports bytes, so
     *        the flag has no effect
     */
    public void setCountBytes(boolean countBytes) {
    }

    /**
     * @param error what the task threw, or null if it ran ok
     * @return a result with status 1 (ok) or 3 (failed, with its error)
     */
    public BasicTaskResult createResult(long startTime, long stopTime, Exception error,
            boolean saveStackTrace) {
        BasicTaskResult result = new BasicTaskResult();
        result.setStartTime(startTime);
        result.setStopTime(stopTime);
        result.setExecuteTime(stopTime - startTime);
        result.setExecutionStatus(error == null ? 1 : 3);
        if (error != null) {
            result.setExecutionError(new TaskExecutionError(error, saveStackTrace));
        }
        return result;
    }

    /**
     * @param type 0 for a task, 1 for a sequence or scenario
     * @param time the execution time in ms, counted for runs that did not fail
     * @return a summary of this one run
     */
    public TaskSummary createSummary(String name, int type, boolean failed, long time) {
        TaskSummary ts = new TaskSummary(name, type);
        ts.setTasksCount(1);
        ts.setTransactionCount(1);
        if (failed) {
            ts.setTasksFailedCount(1);
        } else {
            ts.setTasksOkCount(1);
            ts.setMinTime(time);
            ts.setMaxTime(time);
            ts.setTotalTime(time);
        }
        return ts;
    }
}
