package com.brinoro.task.runtime;

import com.brinoro.task.log.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The runtime of one worker thread: its id ("manager.worker.thread"), its own attributes, the
 * attributes shared by the threads of its worker, its logger and the worker's thread pool.
 */
public class BasicTaskRuntime implements SystemTaskRuntime {

    private final String runtimeID;
    private final Map workerAttributes;
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private final Log logger;
    private final Executor threadPool;

    public BasicTaskRuntime(String runtimeID, Map workerAttributes, Log logger, Executor threadPool) {
        this.runtimeID = runtimeID;
        this.workerAttributes = workerAttributes;
        this.logger = logger;
        this.threadPool = threadPool;
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}
