/*
 * Wraps a tree whose root is the naming node, where a null node argument means the root. Loading,
 * creating, removing and finding are forwarded to the nodes themselves.
 */
package com.brinoro.gui.manager;

import javax.swing.tree.DefaultTreeModel;

public class ManagerTreeModel extends DefaultTreeModel
{
	public ManagerTreeModel(NamingTreeNode root)
	{
		super(root);
		// Gives the root a back-reference to this model.
		root.setModel(this);
	}

	public void reloadFromSesssion(BasicTreeNode node)
	{
		if (node == null) node = (BasicTreeNode) getRoot();
		node.reload();
	}

	public void loadChildren(BasicTreeNode node)
	{
		if (node == null) node = (BasicTreeNode) getRoot();
		node.loadChildren();
		nodeChanged(node);
	}
	
	protected void createChildNodes(BasicTreeNode node, int noOfWorkers, int noOfThreads)
	{
		if (node instanceof ManagerTreeNode) {
			node.createChild(noOfWorkers, noOfThreads);
		} else {
			// For a non-manager node the thread count is passed first and the second count is
			// zero.
			node.createChild(noOfThreads, 0);
		}
	}
	
	protected void removeNode(BasicTreeNode node)
	{
		if (node != null) {
			node.remove();
		}
	}
	
	protected BasicTreeNode findManagerNode(String id)
	{
		BasicTreeNode node = (BasicTreeNode) getRoot();
		if (node == null) return null;
		return node.findChild(id);
	}	
}
