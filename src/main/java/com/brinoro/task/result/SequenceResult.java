package com.brinoro.task.result;

/**
 * The result of a scenario or sequence run: its summary and the id of the runtime (thread) that
 * produced it.
 */
public class SequenceResult extends BasicTaskResult {

    private static final long serialVersionUID = 1L;

    private String runtimeID;
    private TaskSummary taskSummary;

    public String getRuntimeID() {
        return runtimeID;
    }

    public void setRuntimeID(String runtimeID) {
        this.runtimeID = runtimeID;
    }

    public TaskSummary getTaskSummary() {
        return taskSummary;
    }

    public void setTaskSummary(TaskSummary taskSummary) {
        this.taskSummary = taskSummary;
    }
}
