/*
 * Pulls stored sequence results one at a time; both hasNext and next may throw StorageException.
 */
package com.brinoro.task.result.storage;

import com.brinoro.task.result.SequenceResult;

/**
 * Iterates stored results, earliest first.
 */
public interface StorageIterator {

    boolean hasNext() throws StorageException;

    SequenceResult next() throws StorageException;
}
