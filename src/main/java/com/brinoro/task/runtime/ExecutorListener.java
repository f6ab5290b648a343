package com.brinoro.task.runtime;

import com.brinoro.task.result.BasicTaskResult;

/**
 * Told of the result of every task a ScenarioExecutor runs.
 */
public interface ExecutorListener {

    void taskExecuted(BasicTaskResult result);
}
