/*
 * Swing tree that shows failed task summaries. Each summary added with at least one path becomes a
 * top-level branch over its task path nodes. The tree owns one FailedScenarioTreeModel, built in
 * the constructor, and passes adding, clearing, reloading and summary lookups to it. The model
 * fills in result nodes lazily as the tree asks for children. The other methods read or set the
 * selection, which createTree limits to one path, or walk up from a node to its
 * FailedTaskSummaryNode.
 */
package com.brinoro.gui.result.failed.tree;

import com.brinoro.base.FailedTaskSummary;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import se.pureit.swing.util.PureSwingUtil;

public class FailedScenarioTree extends JTree
{
	private final FailedScenarioTreeModel treeModel;
    
	public FailedScenarioTree(boolean beComparer)
	{
		super();
		// The model must exist before createTree installs it, so it is built first.
		treeModel = new FailedScenarioTreeModel(beComparer);
		createTree();
	}
	
	public void addFailedTaskNodes(TreePath[] paths, String name, FailedTaskSummary failedTaskSummary)
    {
		this.treeModel.addNodes(paths, name, failedTaskSummary);
    }	
	
	public void expandIfRequired() 
	{
		boolean doExpand = true;
		
		DefaultMutableTreeNode root =  (DefaultMutableTreeNode) this.treeModel.getRoot();
		// Expands two levels only when the root has at most two summary children; with three or
		// more, the tree stays collapsed.
		int childCount = root.getChildCount();
		if (childCount > 2)
			doExpand = false;
		
		if (doExpand)
			PureSwingUtil.expandTree(this, root, 2);
	}    
	
	public FailedTaskSummary getFailedTaskSummary(FailedTreeNode selectedNode) {
		return this.treeModel.getFailedTaskSummary(selectedNode);
	}
	
	public synchronized void clear()
	{
		this.treeModel.clear();
	}    
	
	public void reload(FailedTaskResultsSummaryNode ftrsn)
	{
		// Clearing the flag and then asking the model for the child count makes the model start a
		// background fetch of this node's results.
		ftrsn.setResultsLoaded(false);
		this.treeModel.getChildCount(ftrsn);
	}
	
	public JScrollPane createJScrollPane()
	{
		JScrollPane scroll = new JScrollPane(this);
		scroll.setPreferredSize(new Dimension(160, 100));
		scroll.setMinimumSize(new Dimension(100, 100));		
		return scroll;
	}

	public DefaultMutableTreeNode[] getSelectedRootNodes() 
	{
		// Collects the selected direct children of the hidden root, which are the summary nodes;
		// returns an empty array, not null, when none is selected.
		List<DefaultMutableTreeNode> tmp = new ArrayList<DefaultMutableTreeNode>();
		
		DefaultMutableTreeNode root =  (DefaultMutableTreeNode) this.treeModel.getRoot();
		Enumeration e = root.children();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (this.isPathSelected(new TreePath(node.getPath()))) {
				tmp.add(node);
			}
		}
		
		return tmp.toArray(new DefaultMutableTreeNode[tmp.size()]);
	}	
	
	public FailedTreeNode[] getSelectedNodes() 
	{
		TreePath[] selPaths = this.getSelectionPaths();
		// Returns null when nothing is selected; under single selection the array holds at most
		// one node.
		if (selPaths == null)
			return null;
		
		FailedTreeNode[] nodes = new FailedTreeNode[selPaths.length];
		for (int i = 0; i < selPaths.length; i++) {
			TreePath selPath = selPaths[i];

			FailedTreeNode selectedNode = (FailedTreeNode) selPath.getLastPathComponent();
			nodes[i] = selectedNode;
		}
			
		return nodes;
	}
	
	
	public FailedTreeNode getSelectedNode() 
	{
		FailedTreeNode selectedNode = null;
		
		if (this.getSelectionCount() > 0) {
			TreePath selPath = this.getSelectionPath();
			if (selPath != null) {
				selectedNode = (FailedTreeNode) selPath.getLastPathComponent();
			}
		}
		
		return selectedNode;
	}

	public void setSelectedNode(FailedTreeNode coverTreeNode) 
	{
    	TreeNode[] treeNodes = coverTreeNode.getPath();
    	
		// Under the single selection mode set in createTree, addSelectionPath replaces the current
		// selection instead of adding to it.
		this.addSelectionPath( new TreePath(treeNodes) );
	}
	
	public void selectTopNode()
	{
		// Selects the first FailedTaskSummaryNode under the root and stops; with no such child,
		// the selection is left unchanged.
		FailedTreeNode node =  (FailedTreeNode) this.treeModel.getRoot();
		
		if (node.getChildCount() >= 0) {
		    Enumeration enm = node.children();
		    while (enm.hasMoreElements()) {
		    	FailedTreeNode child = (FailedTreeNode) enm.nextElement();
		    	if (child instanceof FailedTaskSummaryNode) {
		        	TreeNode[] treeNodes = child.getPath();
		        	this.addSelectionPath( new TreePath(treeNodes) );
		        	return;
		    	}
			}
		}
    }

	public FailedTaskSummaryNode getParentFailedTaskSummaryNode(FailedTreeNode selectedNode)
	{
		// Starts at the node itself, so a summary node returns itself; a null node, or one with no
		// summary ancestor, gives null.
		FailedTreeNode tmpNode = selectedNode;
		while (tmpNode != null) {
			if (tmpNode instanceof FailedTaskSummaryNode) {				
				return (FailedTaskSummaryNode) tmpNode;
			}
			tmpNode = (FailedTreeNode) tmpNode.getParent();
		}
		
		return null;
	}

	private void createTree() 
	{
		this.setModel(treeModel);
		this.setCellRenderer(new FailedTreeNodeRenderer());
		this.putClientProperty("JTree.lineStyle", "Angled");
		// Hiding the root makes the summary nodes the visible top level, and root handles keep
		// them expandable.
		this.setRootVisible(false);
		this.setShowsRootHandles(true);
		this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);		
	}	
	
}
