/*
 * Leaf node for one worker thread, labelled and identified by the thread id of its
 * WorkerThreadInfo. Removing it asks the parent WorkerTreeNode to remove that thread id, so this
 * node never calls the manager proxy itself.
 */
package com.brinoro.gui.manager;

import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.gui.props.ObjectPropsIconHandler;

import javax.swing.Icon;

public class WorkerThreadTreeNode extends BasicTreeNode {
	
	
	public WorkerThreadTreeNode(WorkerThreadInfo object) {
		super(object);
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.gui.manager.BasicTreeNode#remove()
	 */
	public void remove() {
		// The parent is cast to WorkerTreeNode, and a node without a parent does nothing.
		WorkerTreeNode parent = (WorkerTreeNode)getParent();
		if(parent != null) {
			parent.remove(getId());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.gui.manager.BasicTreeNode#isLeaf()
	 */
	public boolean isLeaf() {
		// This is always true, so the tree never offers to expand a thread.
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.gui.manager.BasicTreeNode#getIcon()
	 */
	public Icon getIcon() {
		return ObjectPropsIconHandler.getIcon((short) 3, true);
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.gui.manager.BasicTreeNode#getId()
	 */
	public String getId() {
		return getThreadInfo().getThreadId();
	}
	
	/* (non-Javadoc)
	 * @see com.brinoro.gui.manager.BasicTreeNode#getStatusAsString()
	 */
	public String getStatusAsString() {
		// The status text comes straight from the thread info, and the colour is left to the base
		// class.
		return getThreadInfo().getStatusAsString();
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.tree.DefaultMutableTreeNode#toString()
	 */
	public String toString() {
		return getId();
	}
	
	private WorkerThreadInfo getThreadInfo() {
		return (WorkerThreadInfo)getUserObject();
	}
	
}
