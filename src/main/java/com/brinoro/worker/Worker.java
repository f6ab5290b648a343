/*
 * Declares the remote RMI operations used to drive a worker: loading the scenario model and clock
 * offset, adding, starting, stopping and killing worker threads, reading and sizing the log,
 * fetching failed-task data, and changing settings. Because it extends Remote and every method
 * declares RemoteException, each call can fail on the network, and arguments and results that are
 * not themselves remote are serialized across the connection.
 */
package com.brinoro.worker;

import com.brinoro.base.FailedTaskResultsMap;
import com.brinoro.base.FailedTaskSummary;
import com.brinoro.task.log.LogRecord;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.result.TaskPath;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface Worker extends Remote {

    public void setScenarioModel(ScenarioModel scenarioModel) throws RemoteException;

    public void setTimeDiff(long time) throws RemoteException;


    public void addWorkerThreads(int numWorkerThreads) throws RemoteException;


    public void startWorkers()  throws RemoteException;

    public void stopWorkers(boolean block) throws RemoteException;

    public void killWorker() throws RemoteException;

    /**
     * Overload of killWorker that also carries a reason string.
     */
    public void killWorker(String reason) throws RemoteException;


    public LogRecord[] getLog(boolean deleteEvents) throws RemoteException;

    public void clearLog()  throws RemoteException;


    public void setLogSize(int size) throws RemoteException;

    public void setLogLevel(int level) throws RemoteException;


    public FailedTaskSummary getFailedTaskSummary() throws RemoteException;

    public FailedTaskResultsMap getFailedTaskResultsMap(TaskPath path) throws RemoteException;

    /**
     * Results are picked by task path and error key, with maxNumResults capping how many come
     * back.
     */
    public List<BasicTaskResult> getFailedTaskResults(TaskPath path, String key, int maxNumResults) throws RemoteException;

    public int getNumThreads() throws RemoteException;

    public void setUpdateInterval(int interval) throws RemoteException;

    public void setCountBytes(boolean countBytes) throws RemoteException;

    public void setReportThreads(boolean reportThreads) throws RemoteException;

    public void setWorkerSettings(WorkerSettings settings) throws RemoteException;

    public void setEnablePersistence(boolean b) throws RemoteException;

}
