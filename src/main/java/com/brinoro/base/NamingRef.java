package com.brinoro.base;

import com.brinoro.session.Session;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Properties;

import se.pureit.util.i18n.I18N;

/**
 * The NamingRef class implements a reference to a Naming Service. It maintains
 * a reference to the Naming Service, provides functions to connect/disconnect
 * to/from the naming, and to get a reference to the naming itself.
 */
public class NamingRef {
	// References to the naming service
	private NamingServer namingObject;

	/**
	 * This is null until the first connect. It stays set after disconnect, so reconnect reuses the
	 * same host, port and name.
	 */
	private NamingServerInfo serverInfo;	// Information about the server

	/**
	 * Connect to the naming service. Tries to load the naming address and port
	 * from system properties (naming.host, naming.port). If naming.host is not
	 * set, LocalHost is assumed. If port not set 1099 is assumed. An attempt
	 * will be made to connect to the naming. Throws NamingException if some
	 * unexpected error occurs.
	 */
	public void connect() throws NamingException {
		String host = System.getProperty("naming.host");
		// In a standalone session, host is passed on as null and naming.host is ignored.
		if (Session.IS_STANDALONE)
			host = null;
		else if (host == null)
			host = getLocalHost();

		int port = NamingServer.NAMING_PORT;
		String parm = System.getProperty("naming.port");
		if (parm != null) {
			try {
				// A naming.port that cannot be parsed silently keeps 1099.
				port = Integer.parseInt(parm);
			} catch (NumberFormatException e) {
			}
		}
		connect(host, port);
	}

	/**
	 * Connect to the naming service using the specified host and port. An
	 * attempt will be made to connect to the naming. Throws NamingException if
	 * some unexpected error occurs.
	 */
	public void connect(String host, int port) throws NamingException {
		connect(host, port, "NamingServer");
	}

	/**
	 * Connect to the naming service using the specified host, port, and object
	 * name. An attempt will be made to connect to the naming. Throws
	 * NamingException if some unexpected error occurs.
	 */
	public void connect(String host, int port, String objectName) throws NamingException {
		// Calling this while connected does nothing, and the old serverInfo is kept.
		if (!isConnected()) {
			try {
				serverInfo = new NamingServerInfo(host, port, objectName);
			} catch (UnknownHostException ex) {
				throw new NamingException(I18N.getString(getClass(), "namingHostUnknown", new Object[] { host }));
			}

			doConnect(true);
		}
	}

	public void disconnect() throws NamingException {
		doDisconnect(true);
	}

	/**
	 * Tries to disconnect/connect the naming object. If problems occur when
	 * disconnecting a NamingException is thrown. Another NamingException is
	 * thrown if problems occur when trying to reconnect.
	 *
	 */
	public void reconnect() throws NamingException {
		// No state events are fired. This needs an earlier connect(), because serverInfo must
		// already be set.
		if (isConnected()) {
			doDisconnect(false);
		}

		doConnect(false);
	}

	private void doDisconnect(boolean fireEvent) throws NamingException {
		if (isConnected()) {
			// Remove all remote references to force a new connect
			namingObject = null;
			if (fireEvent) {
				// State code 2 is the one fired on disconnect. Code 1 is fired on connect.
				Session.getSession().getEventManager().fireNamingStateChanged(this, 2);
			}
		} else {
			throw new NamingException(I18N.getString(getClass(), "namingAlreadyDisconnected"));
		}
	}

	private void doConnect(boolean fireEvent) throws NamingException {
		// getRemoteObject pings a cached stub and looks it up again if the ping fails. It throws
		// NamingException when the lookup fails.
		namingObject = (NamingServer) serverInfo.getRemoteObject();

		if (namingObject != null) {
			try {
				Properties props = namingObject.getServerProperties();
				// If fetching the properties fails, the error is ignored. serverInfo then keeps
				// the local system properties captured when it was built.
				serverInfo.setProperties(props);
			} catch (RemoteException ex) {
			}

			if (fireEvent) {
				Session.getSession().getEventManager().fireNamingStateChanged(this, 1);
			}
		} else {
			throw new NamingException(I18N.getString(getClass(), "namingBindFailed", new Object[] { serverInfo.getURL() }));
		}
	}

	public NamingServer getNaming() throws NamingException {
		if (isConnected()) {
			return namingObject;
		} else {
			throw new NamingException(I18N.getString(getClass(), "namingNotConnected"));
		}
	}

	public boolean isConnected() {
		return (serverInfo != null && namingObject != null);
	}

	public NamingServerInfo getServerInfo() {
		return serverInfo;
	}

	private String getLocalHost() {
		InetAddress addr;
		try {
			addr = InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			// Falls back to the loopback address when the local host cannot be resolved.
			return "127.0.0.1";
		}
		return addr.getHostAddress();
	}
}
