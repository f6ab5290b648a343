/*
 * Lists the calls worker threads make back into their owning worker: fetching the next scenario,
 * reading identity and the update interval, and reporting stopped threads, thread progress and
 * failed task results. It is not Remote, so these calls stay local, and only getNextScenario
 * declares RemoteException.
 */
package com.brinoro.worker;

import com.brinoro.base.ThreadSummary;
import com.brinoro.base.WorkerManager;
import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.runtime.SystemTaskRuntime;
import com.brinoro.task.runtime.exec.ScenarioExecNode;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * Provides callback methods to the worker threads.
 */

public interface WorkerCallback {

	/**
	 * @return the manager
	 */
	public WorkerManager getWorkerManager();
	
	public Map getWorkerAttributeMap();	
	
    public ScenarioExecNode getNextScenario(SystemTaskRuntime runtime) throws RemoteException;

    public String getWorkerId();

    public String getManagerId();

    public long getUpdateInterval();

    /**
     * Indicates that a worker thread has stopped.
     * 
     * @param workerThreadId
     */
    public void workerThreadStopped(String workerThreadId);

    public void updateThreadInfo(WorkerThreadInfo workerThreadInfo, ThreadSummary threadSummary);
	
    /**
     * Takes a batch of results as an array sharing one timestamp.
     */
    public void addFailedTaskResult(BasicTaskResult[] taskResult, long time);
}
