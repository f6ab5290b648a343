/*
 * Tree node for one worker under a ManagerTreeNode, which can show the worker's threads as
 * WorkerThreadTreeNode children. Whether threads appear follows the session's user property for
 * worker thread reporting. That property is read again by reload and loadChildren and kept in
 * showThreadInfo, which also decides isLeaf. Commands that change the worker go to the manager
 * proxy with the parent manager's id plus this worker's id, and they do nothing when the node has
 * no parent.
 */
package com.brinoro.gui.manager;

import com.brinoro.base.WorkerInfo;
import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.gui.props.ObjectPropsIconHandler;
import com.brinoro.session.Session;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;

public class WorkerTreeNode extends BasicTreeNode {
	
	/**
	 * Starts as true, so the node counts as expandable until reload or loadChildren reads the
	 * property.
	 */
	private boolean showThreadInfo = true;
	
	
	public WorkerTreeNode(WorkerInfo object) {
		super(object);
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.gui.manager.BasicTreeNode#reload()
	 */
	public void reload() {
		boolean newShowThreadInfo = Session.getSession().getUserProps().getWorkerReportThreads();
		if(newShowThreadInfo != showThreadInfo ) {
			// Switching the property off drops every thread child at once by tagging them all and
			// sweeping; switching it on adds nothing here.
			if(!newShowThreadInfo) {
				tagChildrenToBeRemoved();
				removeTaggedChildren();
			}
		}
		showThreadInfo = newShowThreadInfo;
		
		// The refresh itself is a reload of the whole parent manager through the proxy.
		ManagerTreeNode parent = (ManagerTreeNode)getParent();
		if(parent != null) {
			parent.reload();
		}
		else {
			System.out.println("WorkerTreeNode: no parent?");
		}
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.gui.manager.BasicTreeNode#isLeaf()
	 */
	public boolean isLeaf() {
		return !showThreadInfo;
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.gui.manager.BasicTreeNode#loadChildren()
	 */
	public void loadChildren() {
		// thread nodes are only shown when the user props ask for worker threads
		showThreadInfo = Session.getSession().getUserProps().getWorkerReportThreads();
		
		// Every child is tagged first, so when threads are hidden the sweep empties the node, and
		// when they are shown only threads missing from the latest info are removed.
		tagChildrenToBeRemoved();
		if(showThreadInfo) {
			Vector threadInfo = getWorkerInfo().getWorkerThreadInfo();
			if(threadInfo != null) {
				Enumeration e = threadInfo.elements();
				while(e.hasMoreElements()) {
					WorkerThreadInfo info = (WorkerThreadInfo)e.nextElement();
					
					// Children are reused by thread id, and no recursion follows because thread
					// nodes are leaves.
					BasicTreeNode node = findChild(info.getThreadId());
					if(node == null) {
						node = new WorkerThreadTreeNode(info);
						node.setModel(getModel());
						add(node);
					}
					else {
						node.setUserObject(info);
						getModel().nodeChanged(node);
					}
					node.tagToBeRemoved(false);
				}
			}
		}
		removeTaggedChildren();
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.gui.manager.BasicTreeNode#createChild()
	 */
	public void createChild(int noOfChildren, int noGrandChildren) {
		ManagerTreeNode parent = (ManagerTreeNode)getParent();
		if(parent != null) {
			Session.getSession().getManagerProxy().createWorkerThreads(parent.getId(), getId(), noOfChildren);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.gui.manager.BasicTreeNode#remove()
	 */
	public void remove() {
		ManagerTreeNode parent = (ManagerTreeNode)getParent();
		if(parent != null) {
			Session.getSession().getManagerProxy().removeWorker(parent.getId(), getId());
		}
	}
	
	
	public void nodeChanged() {
		ManagerTreeNode parent = (ManagerTreeNode)getParent();
		if(parent != null) {
			Session.getSession().getManagerProxy().workerInfoChanged(parent.getId(), getWorkerInfo());
		}
	}
	
	/**
	 * A child WorkerThreadTreeNode calls this to remove one of this worker's threads.
	 */
	protected void remove(String threadId) {
		ManagerTreeNode parent = (ManagerTreeNode)getParent();
		if(parent != null) {
			Session.getSession().getManagerProxy().removeWorker(parent.getId(), getId(), threadId);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.gui.manager.BasicTreeNode#getIcon()
	 */
	public Icon getIcon() {
		return ObjectPropsIconHandler.getIcon((short) 2, true);
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.gui.manager.BasicTreeNode#getId()
	 */
	public String getId() {
		return getWorkerInfo().getWorkerId();
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.gui.manager.BasicTreeNode#getStatusAsString()
	 */
	public String getStatusAsString() {
		return getWorkerInfo().getStatusAsString();
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.gui.manager.BasicTreeNode#getStatusColor()
	 */
	public Color getStatusColor() {
		// Only the ERROR status turns the label red; every other status keeps the default colour.
		if(getWorkerInfo().getStatus() == WorkerInfo.ERROR) {
			return Color.red;
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.tree.DefaultMutableTreeNode#toString()
	 */
	public String toString() {
		return getId();
	}
	
	private WorkerInfo getWorkerInfo() {
		return (WorkerInfo)getUserObject();
	}
	
}
