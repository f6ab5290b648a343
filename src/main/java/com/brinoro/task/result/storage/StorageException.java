package com.brinoro.task.result.storage;

/**
 * Thrown when a result storage cannot be created, written or read.
 */
public class StorageException extends Exception {

    public StorageException(String message) {
        super(message);
    }
}
