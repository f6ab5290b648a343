/*
 * Describes one worker manager: its id (defaulted to the server host), the server info used to
 * reach it remotely, and a vector of its workers' info. Externalization writes the id, server info
 * and worker info in that order, and readExternal must read them in the same order.
 */
package com.brinoro.base;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

public class ManagerInfo implements Externalizable {
	WorkerManagerServerInfo serverInfo;
	String managerId; // node name / hostname
	Vector<WorkerInfo> workerInfo;

	/**
	 * Public no-argument constructor needed by Externalizable to rebuild the object before
	 * readExternal.
	 */
	public ManagerInfo() {
	}
	public ManagerInfo(WorkerManagerServerInfo serverInfo) {
		this.serverInfo = serverInfo;
		managerId = serverInfo.getHost();
	}

	public WorkerManagerServerInfo getServerInfo() {
		return serverInfo;
	}
	/**
	 * Returns null when there is no server info, as after setManagerId; otherwise casts the
	 * server's remote object.
	 */
	public WorkerManager getManager() throws NamingException {
		return serverInfo != null ? (WorkerManager) serverInfo.getRemoteObject() : null;
	}
	/**
	 * Renaming detaches the server info, so getManager returns null afterwards.
	 */
	public void setManagerId(String name) {
		managerId = name;
		serverInfo = null;
	}
	public String getManagerId() {
		return managerId;
	}

	public Vector<WorkerInfo> getWorkerInfo() {
		return workerInfo;
	}
	public void setWorkerInfo(Vector<WorkerInfo> workerInfo) {
		this.workerInfo = workerInfo;
	}

	public void writeExternal(ObjectOutput s) throws IOException {
		s.writeObject(managerId);
		s.writeObject(serverInfo);
		s.writeObject(workerInfo);
	}

	public void readExternal(ObjectInput s) throws ClassNotFoundException, IOException {
		managerId = (String) s.readObject();
		serverInfo = (WorkerManagerServerInfo) s.readObject();
		workerInfo = (Vector) s.readObject();
	}
}
