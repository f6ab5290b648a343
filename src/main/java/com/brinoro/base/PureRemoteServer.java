package com.brinoro.base;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Base server interface class for all remote server implementation classes.
 */
public interface PureRemoteServer extends Remote {
	/**
	 * Return static server information about the server (startup time, host,
	 * port, etc) Throws RemoteException.
	 */
	ServerInfo getServerInfo() throws RemoteException;

	/**
	 * Pings the server Throws RemoteException.
	 */
	void ping() throws RemoteException;

	/**
	 * Returns the version of the server
	 */
	String getVersion() throws RemoteException;

	/**
	 * Called to rebind an interface to the service to a new Naming server
	 * (remote server then bind itself to the naming).
	 */
	void rebindToNaming(String hostName, int namingPort) throws RemoteException;
}
