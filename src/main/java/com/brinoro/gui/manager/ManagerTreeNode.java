/*
 * Shows one manager in the management tree and keeps its worker children in step with the
 * session's manager proxy. loadChildren fetches fresh ManagerInfo by this node's id and tags every
 * child for removal. It then reuses or creates a WorkerTreeNode for each reported worker, clears
 * that node's tag and lets it load its own children, so only workers missing from the latest info
 * are swept away. reload, createChild and remove pass this node's id to the proxy, and the status
 * text and colour come from the manager's server info.
 */
package com.brinoro.gui.manager;

import com.brinoro.base.ManagerInfo;
import com.brinoro.base.WorkerInfo;
import com.brinoro.base.WorkerManagerServerInfo;
import com.brinoro.gui.props.ObjectPropsIconHandler;
import com.brinoro.session.Session;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;

public class ManagerTreeNode extends BasicTreeNode {
	
	public ManagerTreeNode(ManagerInfo object) {
		super(object);
	}
	
	public void reload() {
		Session.getSession().getManagerProxy().reloadManager(getId());
	}
	
	public void loadChildren() {
		// If the proxy returns null, the node keeps its old info and children untouched.
		ManagerInfo managerInfo = Session.getSession().getManagerProxy().getManagerInfo(getId());
		if(managerInfo != null){
			// The user object is replaced first so that getManagerInfo below reads the fresh
			// worker list.
			setUserObject(managerInfo);		
			
			tagChildrenToBeRemoved();
			
			Vector workerInfos = getManagerInfo().getWorkerInfo();		
			if(workerInfos != null) {
				Enumeration e = workerInfos.elements();
				while(e.hasMoreElements()) {
					WorkerInfo info = (WorkerInfo)e.nextElement();
					
					// Matching by worker id lets an existing node keep its place in the tree; only
					// its info is swapped and the model told to repaint it.
					BasicTreeNode node = findChild(info.getWorkerId());
					if(node == null) {
						node = new WorkerTreeNode(info);
						node.setModel(getModel());
						add(node);
					}
					else {
						node.setUserObject(info);
						getModel().nodeChanged(node);
					}
					// Each worker loads its own threads before its tag is cleared.
					node.loadChildren();
					node.tagToBeRemoved(false);
				}
			}
			
			removeTaggedChildren();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.gui.manager.BasicTreeNode#createChild()
	 */
	public void createChild(int noOfChildren, int noGrandChildren) {
		Session.getSession().getManagerProxy().createWorkers(getId(), noOfChildren, noGrandChildren);
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.gui.manager.BasicTreeNode#remove()
	 */
	public void remove() {
		Session.getSession().getManagerProxy().killManager(getId());
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.gui.manager.BasicTreeNode#getIcon()
	 */
	public Icon getIcon() {
		return ObjectPropsIconHandler.getIcon((short) 1, true);
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.gui.manager.BasicTreeNode#getId()
	 */
	public String getId() {
		ManagerInfo mi = getManagerInfo();
		if(mi != null){
			 return mi.getManagerId(); 
		}
		// With no info attached the id is an empty string, which toString also shows as the label.
		return "";
	}
	
	public String toString() {
		return getId();
	}
	
	protected ManagerInfo getManagerInfo() {
		return (ManagerInfo)getUserObject();
	}

	/* (non-Javadoc)
	 * @see com.brinoro.gui.manager.BasicTreeNode#getStatusAsString()
	 */
	public String getStatusAsString() {
		ManagerInfo mi = getManagerInfo();
		if(mi != null){
			WorkerManagerServerInfo serverInfo = mi.getServerInfo();
			if (serverInfo != null) {
				// Only a status other than STATUS_OK yields text, and for a null result the
				// renderer appends nothing.
				if (serverInfo.getStatus() != WorkerManagerServerInfo.STATUS_OK){
					return serverInfo.getStatusAsString();
				}			
			}			
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.gui.manager.BasicTreeNode#getStatusColor()
	 */
	public Color getStatusColor() {
		ManagerInfo mi = getManagerInfo();
		if(mi != null){
			WorkerManagerServerInfo serverInfo = mi.getServerInfo();
			if(serverInfo != null) {
				// Status 1 or 2 gives red, while 0 and any other value end in null, which leaves
				// the default colour.
				switch (serverInfo.getStatus()) {
					case 0 :
						return null;
					case 1 :
						return Color.red;
					case 2 :
						return Color.red;
				}
			}			
		}
		return null;
	}
	
}
