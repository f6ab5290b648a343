package com.brinoro.task.api;

import java.io.Serializable;

/**
 * The contract of a task type: a bean whose properties are set from its task node, run by one
 * call to execute. Tasks are sent to the workers inside the scenarios, so they are Serializable.
 */
public interface Task extends Serializable {

    /**
     * Runs the task. An interrupt of the calling thread should make it return soon.
     *
     * @throws TaskExecuteException if the task failed
     */
    void execute() throws TaskExecuteException;
}
