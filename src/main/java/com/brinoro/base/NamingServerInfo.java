package com.brinoro.base;

import java.io.Serializable;
import java.net.UnknownHostException;

/**
 * Contains information about a naming server (host, port, name, server start
 * time, etc).
 */
public class NamingServerInfo extends ServerInfo implements Serializable {
	/**
	 * Master constructor to create a naming server information object. Takes
	 * the name of the host and the port where the naming server listens.
	 */
	public NamingServerInfo(String hostName, int port, String objectName)
			throws UnknownHostException {
		// The host is resolved by ServerInfo, and UnknownHostException is thrown if that fails.
		super(hostName, port, objectName);
	}

	/**
	 * Creates a naming server information object based on the specified port.
	 */
	public NamingServerInfo(int port, String objectName) throws UnknownHostException {
		// The address becomes the local host.
		super(port, objectName);
	}

	/**
	 * Returns an integer representing the naming server type
	 */
	@Override
	public int getServerType() {
		// The type codes are 1, 2 and 4, one per server kind.
		return ServerInfo.NAMING_SERVER;
	}

	/**
	 * Returns a string representing the naming server
	 */
	@Override
	public String getServerTypeAsString() {
		return ServerInfo.NAMING_SERVER_STRING;
	}
}
