package com.brinoro.task.runtime;

/**
 * The runtime a scenario runs in: one per worker thread, asked for with each next scenario.
 */
public interface SystemTaskRuntime {
}
