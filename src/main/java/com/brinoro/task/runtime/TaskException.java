package com.brinoro.task.runtime;

/**
 * Thrown when the data of a scenario instance cannot be drawn.
 */
public class TaskException extends Exception {

    public TaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
