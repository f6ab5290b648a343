package com.brinoro.task.result;

import java.io.Serializable;

/**
 * The result of executing one task. Execution status: 0 ignored, 1 ok, 2 timed out, 3 failed.
 * A failed result carries an execution error and the task's path.
 */
public class BasicTaskResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private int executionStatus;
    private long startTime;
    private long stopTime;
    private long executeTime;
    private TaskExecutionError executionError;
    private TaskPath taskPath;
    private Integer sleepTime;

    public int getExecutionStatus() {
        return executionStatus;
    }

    public void setExecutionStatus(int executionStatus) {
        this.executionStatus = executionStatus;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    /**
     * @return the execution time in ms (for a pending sleep result, its start time)
     */
    public long getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(long executeTime) {
        this.executeTime = executeTime;
    }

    public TaskExecutionError getExecutionError() {
        return executionError;
    }

    public void setExecutionError(TaskExecutionError executionError) {
        this.executionError = executionError;
    }

    public TaskPath getTaskPath() {
        return taskPath;
    }

    public void setTaskPath(TaskPath taskPath) {
        this.taskPath = taskPath;
    }

    /**
     * @return the requested sleep in ms, or null if the task asks for no sleep
     */
    public Integer getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(Integer sleepTime) {
        this.sleepTime = sleepTime;
    }
}
