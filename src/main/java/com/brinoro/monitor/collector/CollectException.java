package com.brinoro.monitor.collector;

/**
 * Thrown when a collector or resource cannot collect its values.
 */
public class CollectException extends Exception {

    public CollectException(String message) {
        super(message);
    }

    public CollectException(String message, Throwable cause) {
        super(message, cause);
    }
}
