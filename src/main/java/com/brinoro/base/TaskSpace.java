package com.brinoro.base;

import com.brinoro.task.model.ScenarioModel;

import java.rmi.RemoteException;

/**
 * Interface (Local or Remote) representing the TaskSpace Server that stores the
 * scenario model and finds the next data element used by each task when being executed.
 */
public interface TaskSpace extends PureRemoteServer
{
   /**
    * Sends all scenario information defined for this test execution within a
    * {@link ScenarioModel}.
    * @param scenarioModel A scenario model holding all scenario and task settings. 
    * @throws RemoteException
    */
   void setScenarioModel(ScenarioModel scenarioModel) throws RemoteException;

   /**
    * Returns the next data element (line) from the datastore for a scenario identified
    * by its reference id.
    * @param scenarioRef Data element by this data reference
    * @return A scenario (line) with all data values.
    * @throws RemoteException
    */
   SequenceData getNextScenarioByRef(String scenarioRef) throws RemoteException;

   /**
    * Removes and clears all test executions stored
    * in the taskspace by a previous test executed.
    */
   void removeAllTasks() throws RemoteException;

   /**
    * Tells the taskspace that a test execution has started.
    */
   void executionStarted() throws RemoteException;

   /**
    * Tells the TaskSpace that the test execution has stopped and
    * all added test tasks can be cleared from the taskspace.
    */
   void executionStopped() throws RemoteException;

   /**
    * Checks if the test execution has started.
    * @return True if the test is executing.
    * @throws RemoteException
    */
   boolean isExecuting() throws RemoteException;
}
