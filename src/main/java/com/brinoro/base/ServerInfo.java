package com.brinoro.base;

import com.brinoro.session.Session;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

import se.pureit.util.InetUtil;
import se.pureit.util.i18n.I18N;

/**
 * This is an abstract class which represnts information about a server. There
 * are currently three types of servers in the BrinoRo load test environment.
 * The NamingServer, the ManagerServer, and the TaskSpaceServer. Information
 * about each server is stored using a class derives from ServerInfo. Contains
 * information about a server (host, port, name, server start time, etc).
 *
 */
public abstract class ServerInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances compatible between builds while the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 4525859995695119734L;

	private InetAddress inetAddress; // Where is the server running

	/**
	 * When set, this replaces inetAddress in getHost, getHostAdress, getURL, equals and hashCode.
	 */
	private InetAddress externalInetAddress; // Where the server may be available (NAT)

	private int port;				// The port where the server listen

	/**
	 * 0 means unset, and toString then omits it.
	 */
	private int servicePort;	// Dedicated port when several sockets needed

	private String objectName; // The name of the remote service interface

	private Properties serverProperties; // Startup properties of the server

	private long serverStartTime; // The time the server was started

	private Remote remoteObject; // Remote object for the service

	// This is the fully qualified host name of the server, obtained from
	// inetAddress
	// We cache it otherwise if it is called twice, DNS lookup may occur twice.
	// This can be slow
	private String hostName;
	// This is the hostAddress of the server, obtained from inetAddress
	// We cache it otherwise if it is called twice, DNS lookup may occur twice.
	// This can be slow
	private String hostAddr;

	// Server type constants
	public static final int MANAGER_SERVER = 1;
	/**
	 * The type strings are resolved once, when the class loads, in the locale current at that
	 * time.
	 */
	public static final String MANAGER_SERVER_STRING = I18N.getString(ServerInfo.class,
			"managerServerString");
	public static final int TASKSPACE_SERVER = 2;
	public static final String TASKSPACE_SERVER_STRING = I18N.getString(ServerInfo.class,
			"taskSpaceServerString");
	public static final int NAMING_SERVER = 4;
	public static final String NAMING_SERVER_STRING = I18N.getString(ServerInfo.class,
			"namingServerString");


	/**
	 * Constructs a server information object using only a port. The inet
	 * address of the object becomes the local host.
	 */
	public ServerInfo(int rmiPort, String objectName) throws UnknownHostException {
		this(InetUtil.getMyInetAddress(10), rmiPort, objectName);
	}

	/**
	 * Constructs a server information object using the specified host name and
	 * port. Throws UnknownHostException if not able to resolve the host.
	 */
	public ServerInfo(String hostName, int rmiPort, String objectName)
			throws UnknownHostException {
		this(InetUtil.getInetAddressByName(hostName, 10), rmiPort, objectName);
	}

	/**
	 * Constructs a server information object using the specified inet address
	 * and port.
	 */
	private ServerInfo(InetAddress inetAddress, int rmiPort, String objectName)
			throws UnknownHostException {
		// Construction ends by calling getHost(), so the host name lookup happens here rather than
		// at first use.
		this.inetAddress = inetAddress;
		this.port = rmiPort;
		this.objectName = objectName;
		// Defaults to this JVM's own system Properties object, not a copy.
		this.serverProperties = System.getProperties();
		this.serverStartTime = System.currentTimeMillis();

		// Fill the cached variables
		getHost();
	}

	/**
	 * When connecting outside a Firewall it may not be sufficient to just use
	 * the internal IP or hostname to connect to a Naming, if the Naming or
	 * objects are behind a NAT. Then a special external hostname must be used.
	 */
	public void setExternalHost(String hostName) throws UnknownHostException {
		externalInetAddress = InetUtil.getInetAddressByName(hostName, 10);
		// reset the cache
		this.hostName = null;
		// Clearing both caches makes the next getHost and getHostAdress use the external address.
		// This also changes equals and hashCode, so do not call it while the object is a key in a
		// hash collection.
		this.hostAddr = null;
	}

	/**
	 * Returns the full host name of the server. The call may cause a DNS lookup
	 * if the host is only an IP number.
	 */
	public String getHost() {
		if (hostName == null) {
			InetAddress addr = inetAddress;
			if (externalInetAddress != null)
				addr = externalInetAddress;
			// Cached after the first successful call.
			hostName = InetUtil.getHostName(addr, 5);
		}
		return hostName;
	}

	/**
	 * Returns the host name IP number of the sever. The call is cached
	 */
	public String getHostAdress() {
		if (hostAddr == null) {
			InetAddress addr = inetAddress;
			if (externalInetAddress != null)
				addr = externalInetAddress;
			hostAddr = addr.getHostAddress();
		}
		return hostAddr;
	}

	/**
	 * Returns the port of the server.
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Returns the service port of the server for server-to-server
	 * communications.
	 */
	public int getServicePort() {
		return servicePort;
	}

	/**
	 * Set the service port of the server for server-to-server communication.
	 */
	public void setServicePort(int servicePort) {
		this.servicePort = servicePort;
	}

	/**
	 * Returns the name of the server.
	 */
	public String getObjectName() {
		return objectName;
	}

	/**
	 * Return the full URL for the server.
	 */
	public String getURL() {
		return "//" + getHostAdress() + ":" + getPort() + "/" + getObjectName();
	}

	public String getLocalURL() {
		// Always uses the internal address, even when an external one is set.
		return "//" + inetAddress.getHostAddress() + ":" + getPort() + "/" + getObjectName();
	}

	/**
	 * Returns the startup properties of server.
	 */
	public Properties getProperties() {
		return serverProperties;
	}

	/**
	 * Sets the startup properties of the server.
	 */
	public void setProperties(Properties props) {
		serverProperties = props;
	}

	/**
	 * Returns the server startup time of the server.
	 */
	public long getServerStartTime() {
		return serverStartTime;
	}

	/**
	 * Abstract function for returning an integer representing the server type
	 */
	public abstract int getServerType();

	/**
	 * Abstract function for returning a string representing the server.
	 */
	public abstract String getServerTypeAsString();

	/**
	 * Return a remote reference to the object
	 */
	public Remote getRemoteObject() throws NamingException {
		if (remoteObject == null) {
			remoteObject = lookupRemoteObject();
		}

		// Every call pings a cached stub, which costs a remote round trip. Objects that are not a
		// PureRemoteServer are never pinged.
		if (remoteObject instanceof PureRemoteServer) {
			try {
				PureRemoteServer prs = (PureRemoteServer) remoteObject;
				prs.ping();
			} catch (RemoteException rex) {
				remoteObject = null;
			}
		}

		// This is reached after a failed ping. One more lookup is tried, and a failure there
		// throws NamingException.
		if (remoteObject == null) {
			remoteObject = lookupRemoteObject();
		}
		return remoteObject;
	}

	private Remote lookupRemoteObject() throws NamingException {
		try {
			// Any exception, such as a malformed URL, a name that is not bound or a remote
			// failure, is wrapped with the URL into a NamingException.
			Remote remoteObj = Naming.lookup(getURL());
			return remoteObj;
		} catch (Exception ex) {
			throw new NamingException(I18N.getString(getClass(), "getRemoteURLFailed", new Object[] {
					getURL(), ex }));
		}
	}

	/**
	 * Returns true if the input object is equal to the current object. Uses
	 * host address, server type and port to distinguish between the servers.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof ServerInfo) {
			ServerInfo siObj = (ServerInfo) obj;
			// Equality uses the effective host address, the server type and the RMI port.
			// objectName and servicePort are ignored.
			return (getHostAdress().equals(siObj.getHostAdress()))
					&& siObj.getServerType() == getServerType() && siObj.port == port;
		}
		return false;
	}

	/**
	 * Returns the hashcode of the object.
	 */
	@Override
	public int hashCode() {
		return (getHostAdress() + getServerType() + port).hashCode();
	}

	/**
	 * Returns the full description of the server info object formatted as a
	 * string.
	 */
	@Override
	public String toString() {
		Session.getSession();
		StringBuffer buf = new StringBuffer();
		buf.append("        Type: ").append(getServerTypeAsString()).append("\n");
		// The version is read from the system properties of the local JVM.
		buf.append("     Version: ").append(System.getProperty("application.title")).append(" ").append(System.getProperty("application.version")).append("\n");
		buf.append("        Host: ").append(getHost()).append("\n");
		buf.append("  IP Address: ").append(getHostAdress()).append("\n");
		if (externalInetAddress != null) {
			// This line is only shown when an external address replaces inetAddress in the "IP
			// Address" line.
			buf.append("Local Address: ").append(inetAddress.getHostAddress()).append("\n");
		}
		buf.append("    RMI Port: ").append(port).append("\n");
		if (servicePort != 0) {
			buf.append("Service Port: ").append(servicePort).append("\n");
		}
		
		return buf.toString();
	}
}
