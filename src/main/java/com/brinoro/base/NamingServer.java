package com.brinoro.base;

import com.brinoro.license.LicenseInfo;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

/**
 * Interface definition to the Naming Service. Defines functions for registering
 * and de-registerng different servers and workers.
 */
public interface NamingServer extends PureRemoteServer {
	/**
	 * This is the same value as the default port used by NamingRef.connect() when naming.port is
	 * unset. 1099 is also the standard RMI registry port.
	 */
	public static final int NAMING_PORT = 1099;

	// ///////////////////////////
	// ----NAMING FUNCTIONS----
	// ///////////////////////////

	/**
	 * Add a server to the naming server
	 */
	void addServer(ServerInfo serverInfo) throws RemoteException;

	/**
	 * Remove a server from the naming server
	 */
	void removeServer(ServerInfo serverInfo) throws RemoteException;

	/**
	 * Checks if a server (manager, taskspace) is connected to the naming
	 */
	boolean isServerRegistered(ServerInfo serverInfo) throws RemoteException;

	/**
	 * Register a number of workers with a manager
	 */
	void registerWorkers(ServerInfo managerInfo, int type, int numThreads)
		throws RemoteException;

	/**
	 * De-Register a number of workers from a manager
	 */
	void deregisterWorkers(ServerInfo managerInfo, int type, int numThreads)
		throws RemoteException;

	/**
	 * Get a vector of all managers (ManagerInfo objects) that are currently
	 * connected to the NamingServer
	 */
	Vector<ServerInfo> getManagers() throws RemoteException;

	/**
	 * Get a vector of all tasks spaces (TaskSpaceInfo objects) that are
	 * currently connected to the NamingServer
	 */
	Vector getTaskSpaces() throws RemoteException;

	/**
	 * Returns the current license information.
	 */
	LicenseInfo getLicenseInfo() throws RemoteException;

	/**
	 * Returns the start up properties of the server
	 */
	Properties getServerProperties() throws RemoteException;

	// ///////////////////////////
	// ----LOAD TEST----
	// ///////////////////////////

	/**
	 * Used by AgentContainer to report that a load test just got started.
	 */
	void loadTestStarted() throws RemoteException;

	/**
	 * Used by AgentContainer to report that a load test is no longer running.
	 */
	void loadTestStopped() throws RemoteException;

	/**
	 * Returns true if some taskspace is running its taskmanager
	 */
	boolean isLoadTestRunning() throws RemoteException;

	/**
	 * Returns log events between startTime and endTime
	 */
	NamingLogEvent[] getLogEvents(long startTime, long endTime, int maxEvents)
		throws RemoteException;

	// ///////////////////////////
	// ----INTERNAL USE ONLY----
	// ///////////////////////////

	/**
	 * Used only by the naming to force a number of threads to a working thread
	 * type.
	 */
	void overrideNumThreads(int numThreads) throws RemoteException;

	/**
	 * Used only by the naming.
	 */
	void registerWithLicenseManager(String address) throws RemoteException;
}
