package com.brinoro.task.result.storage;

import com.brinoro.task.result.SequenceResult;
import com.brinoro.task.result.TaskSummary;

/**
 * A store of the sequence results of one scenario, in time order. The scheme is the scenario's
 * summary tree; each stored summary keeps the values of the scheme's nodes that the spec names.
 */
public interface ResultStorage {

    /**
     * Removes the storage and everything in it.
     */
    void destroyStorage() throws StorageException;

    /**
     * Creates an empty storage that holds at most maxResults results.
     */
    void createStorage(TaskSummary scheme, TaskSummarySpec spec, int maxResults)
            throws StorageException;

    void store(SequenceResult result) throws StorageException;

    /**
     * @return at most max results, earliest first
     */
    StorageIterator listAll(int max) throws StorageException;

    /**
     * @return at most max results with from <= start time < to, earliest first
     */
    StorageIterator listResults(int max, long from, long to) throws StorageException;
}
