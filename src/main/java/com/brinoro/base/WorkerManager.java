package com.brinoro.base;

import com.brinoro.monitor.collector.CollectException;
import com.brinoro.monitor.collector.CollectResult;
import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.model.MonitorModel;
import com.brinoro.monitor.resource.Resource;
import com.brinoro.task.log.LogRecord;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.result.TaskPath;
import com.brinoro.worker.Worker;
import com.brinoro.worker.WorkerSettings;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.List;

/**
 * The WorkerManager is able to control one or more workers within 
 * an instance of a WorkerManagerServer. 
 */
public interface WorkerManager extends PureRemoteServer
{
   /**
    * This method is called by the Master in order to prepare the WorkerManager for the execution
    * of the test execution. All resources (including WorkerTasks) must be initialized on the
    * WorkerTaskServer in the setScenarioModel(ScenarioModel) method.
    * Before the invocation of this method all properties from the worker/taskmodel are
    * wrapped and placed in a com.brinoro.task.model.ScenarioModel class that is sent
    * to the WorkerEngine as an argument on this method. This method must initialize all
    * components necessary for subsequent runs.
    *
    * @param scenarioModel The ScenarioModel with all information for this test execution.
    */
   void setScenarioModel(ScenarioModel scenarioModel) throws RemoteException;

    /**
    * This method is called when the worker engine has to shut-down
    * without waiting for the worker tasks to cancel its current loop.
    */
   void killManager() throws RemoteException ;

   /**
    * This method will lead to the creation one or more instances of a worker.
    * The number of workers
    * created is set by the argument and the logical names are set with the
    * supplied name.
    * @param noOfWorkers Number of worker tasks to create
    * @param workerSettings Settings for the created workers
    * @return The id of the created worker (null if the worker could not be created)
    * @throws RemoteException
    */
   String createWorker(int noOfWorkers, WorkerSettings workerSettings) throws RemoteException;

   /**
    * Tells the worker manager that extra threads should be added for executing on the
    * specified workerId.
    * <p>
    * This is used when an executing thread is dead and should be replaced with another
    * thread executing on this worker.
    * </p>
    * @param workerId The thread should be replaced for this worker
    * @param noOfThreads Number of threads that should be added to this worker
    * @throws RemoteException
    */
   void addWorkerThreads(String workerId, int noOfThreads) throws RemoteException;

   /**
    * Starts all workers. This method is called by the master when it is time
    * for the worker to start executing.
    * @param taskDelay See {@link #startWorker(String, long)} for description.
    * @see #startWorker(String, long)
    * @throws RemoteException
    */
   void startWorkers(long taskDelay) throws RemoteException;

   /**
    * Starts the specified worker but if the workerId equals "*", all
    * workers are started (in this case, use {@link #startWorkers(long)} instead).
    * @param workerId id of worker to start
    * @param taskDelay Number of ms. to sleep after a task has been executed
    * @throws RemoteException
    */
   void startWorker(String workerId, long taskDelay) throws RemoteException;

   /**
    * Method that sets all workers to a stopped state, ie
    * they will not execute any more scenarios and the worker threads
    * will terminate themselves.
    * @throws RemoteException
    */
   void stopWorkers(boolean keepPaused) throws RemoteException;

   /**
    * Method that recreates the workers that has been stopped for this
    * worker engine and
    * returns a String array with all worker created in the WorkerManager.
    *
    * @return String[] with worker names.
    * @throws RemoteException
    */
   String[] recreateWorkers( ) throws RemoteException;

   /**
    * This method is called when the workers have to shut-down
    * without waiting for the worker tasks to cancel its current loop.
    */
   void killWorkers() throws RemoteException ;

   /**
    * This method is called by the Master when it is time for a worker
    * to die without waiting for the worker tasks to cancel its current worker loop.
    *
    * @param workerId The Id for the worker
    */
   void killWorker(String workerId) throws RemoteException;

   /** This method returns information about the WorkerManager.
    * @return ManagerInfo for the WorkerManager.
    */
   ManagerInfo getManagerInformation() throws RemoteException;

   /**
    * Retrieve the current <code>ManagerResult</code> for this worker manager.
    * The result contains information about the progress of the execution for all
    * workers and threads.
    *
    * @param summaryDetailLevel Detailed level for task summaries during result collection of <code>ManagerResult</code>
    * @param includeFailedSummaries True to retrieve <code>FailedTaskSummary</code> for all workers.
    * @return <code>ManagerResult</code> for the <code>WorkerManager<code>.
    * @see com.brinoro.base.ManagerResult
    */
   ManagerResult getManagerResult(int summaryDetailLevel, boolean includeFailedSummaries)
         throws RemoteException;

   /**
    * Return information about the storage for this worker manager.
    *
    * @return Information about the internal result storage for all workers.
    */
   WorkerStorageInfo getStorageInfo() throws RemoteException;

   /**
    * Overload of getManagerResult that takes a from and to pair in milliseconds instead of a
    * detail level and a failed-summary flag. Like every method on this remote interface, it may
    * throw RemoteException when the manager server cannot be reached.
    */
   ManagerResult getManagerResult(long fromTimeMs, long toTimeMs)
   throws RemoteException;

   /**
    * Retrieve a the FailedTaskResultsMap for all or one task for one or all workers.
    *
    * @param taskPath The TaskId (or null for all failed tasks).
    * @return FailedTaskResultsMap with a list of the failed TaskResult.
    */
   FailedTaskResultsMap getFailedTaskResultsMap(TaskPath taskPath)
   throws RemoteException;

   /**
    * Retrieve a List of TaskResult for all failed tasks.
    *
    * @param taskId The Id of the task to retrieve or null for all tasks
    * @param workerId The id of the worker to retrieve or null for all workers
    * @param maxValues Max number of values
    * @return List of TaskResult
    */
   List<BasicTaskResult> getFailedTaskResults(TaskPath taskId, String workerId, int maxValues)
   throws RemoteException;

   /**
    * Retrieve FailedTaskSummary for all failed TaskSummary on this worker manager.
    * @return <code>FailedTaskSummary</code> for the <code>WorkerManager<code>.
    * @see com.brinoro.base.FailedTaskSummary
    */
   FailedTaskSummary getFailedTaskSummary() throws RemoteException;

   /**
    * Sends the last log entries for one or all workers.
    * @param workerId Id of worker to get, or * for all workers
    * @return Array of log records with worker data for all workers
    * @throws RemoteException
    */
   LogRecord[] getLog(String workerId, boolean clearLog) throws RemoteException;

   /** 
    * Clear all Log entries for one or all workers.
    * @param workerId Id of worker to clear
    */
   void clearLog(String workerId) throws RemoteException;

   /** 
    * Clear all Log entries for all workers.
    */
   void clearAllLogs() throws RemoteException;
   
   /**
    * Set a list of properties for this WorkerManager. The properties are given as a hash. All previous values will be replaced.
    * Method will overwrite old values with the new from the arguments hashtable.
    * @param props a hashtable with all propeties
    */
   void setProperties(Hashtable props) throws RemoteException;

   /**
    * Updates a workerInfo on the worker manager with the new workerInfo supplied. If 
    * the workerManager doesn't have a worker with this id, it will be added.
    */
   void updateWorkerInfoFor(WorkerInfo workerInfo) throws RemoteException;

   /**
    * Returns the id for this worker manager. This is useful when retrieving managers
    * from a registry. 
    * 
    * @return The id for this worker manager.
    */
   String getManagerId() throws RemoteException;

   /**
    * Registers a created worker with this manager.
    * @param workerId The id of the worker
    * @param worker The created worker
    */
   void workerCreated(String workerId, Worker worker) throws RemoteException;

   /**
    * Update all worker threads information based on the WorkerSummary and
    * WorkerThreadInfo sent from the WorkerManagerServer.
    * <p>
    * This is the main method for how the manager is updated with information
    * about their task execution activities at different detailed level.
    * </p>
    * @param workerSummary This the overall summary information for this manager.
    * @param wThreadInfos This is a List of all {@link WorkerThreadInfo}
    * for this worker (one entry for each thread). 
    */
   void updateWorkerThreadInformation(WorkerSummary workerSummary, List<WorkerThreadInfo> wThreadInfos
         , List<ThreadSummary> threadSummaries)
   throws RemoteException;

   /**
    * Returns a reference to the taskspace for this Worker.
    * @return The bound reference to the taskspace this worker is using.
    * @throws RemoteException
    */
   TaskSpace getTaskSpace() throws RemoteException;

   /**
    * Initializes the collectors for use on this WorkerManager.
    * @throws RemoteException
    */
   void monitorInit(MonitorModel monitorModel) throws RemoteException, CollectException;

   /**
    * Checks the monitor collector model on the worker manager.
    * 
    * @param monitorModel - The monitor model to check, can be null for default model
    * @param collectorModel - The collector model for the selected collector.
    * @throws RemoteException
    */
   String monitorTestExecute(MonitorModel monitorModel, CollectorModel collectorModel, Resource resourceModel) 
   throws RemoteException, CollectException;

   /**
    * Executes the specified collectorModel on this worker manager.
    * 
    * @param collectorModel The type of collector to execute.
    * @return The result from the currently executed collector.
    */
   CollectResult monitorExecute(long resultTime, CollectorModel collectorModel)
   throws RemoteException, CollectException;
}
