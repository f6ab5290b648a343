package com.brinoro.task.api;

/**
 * Thrown by a task when its execution fails. A wrapped exception is kept as the nested exception,
 * whose stack trace is the one reported.
 */
public class TaskExecuteException extends Exception {

    public TaskExecuteException(String message, Throwable nested) {
        super(message, nested);
    }

    /**
     * @return the wrapped exception, or null
     */
    public Throwable getNestedException() {
        return getCause();
    }
}
