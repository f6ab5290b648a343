/*
 * Swing tree view over a MonitorTreeModel that forwards additions, removals and pastes to the
 * model and keeps the selection in step. Cut and copy only store the chosen nodes in the clipboard
 * field. Paste later hands them to the model, which inserts copies, so a cut node can still be
 * pasted after it has been removed. Only one path can be selected at a time.
 */
package com.brinoro.gui.monitor.tree;

import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.resource.Resource;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import se.pureit.swing.util.PureSwingUtil;

public class MonitorTree extends JTree {
	
	private final MonitorTreeModel model;
	private BaseTreeNode[] clipboard;
	
	public MonitorTree(MonitorTreeModel model) {
		super(model);
		this.model = model;
		putClientProperty("JTree.lineStyle", "Angled");
		setCellRenderer(new MonitorTreeNodeRenderer());
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	}
	
	public CollectorTreeNode addNode(RootTreeNode parent, CollectorModel collectorModel) {
		return model.addNode(parent, collectorModel);
	}

	/**
	 * Returns the node for the last resource, or null for an empty array; each add re-sorts the
	 * parent.
	 */
	public ResourceTreeNode addNodes(CollectorTreeNode parent, Resource[] resourceArray) {
		ResourceTreeNode newNode = null;
		for (Resource resource : resourceArray)
			newNode = model.addNode(parent, resource);
		return newNode;
	}
	
	public void selectNode(final BaseTreeNode node) {
		if (node != null) {
			TreePath path = new TreePath(node.getPath());
			setSelectionPath(path);
		}
	}
	
	public BaseTreeNode getSelectedNode() {
		BaseTreeNode selectedNode = null;
		if (getSelectionCount() > 0) {
			TreePath selPath = getSelectionPath();
			if (selPath != null)
				selectedNode = (BaseTreeNode) selPath.getLastPathComponent();
		}
		return selectedNode;
	}

	/**
	 * Returns null rather than an empty array when nothing is selected.
	 */
	public BaseTreeNode[] getSelectedNodes() {
		if (getSelectionCount() <= 0)
			return null;
		TreePath[] selPaths = getSelectionPaths();
		BaseTreeNode[] selNodes = new BaseTreeNode[selPaths.length];
		int i = 0;
		for (TreePath selPath : selPaths) {
			selNodes[i++] = (BaseTreeNode) selPath.getLastPathComponent();
		}
		return selNodes;
	}
	
	public ResourceTreeNode[] getResourceTreeNodes() {
		return model.getResourceTreeNodes();
	}

	public void cutNodes(final BaseTreeNode[] nodes) {
		clipboard = nodes;
		// Select next or previous
		TreePath pathToSelect = null;
		for (BaseTreeNode node : nodes) {
			if (node instanceof RootTreeNode)
				continue;
			// The suggested sibling is looked up before removal, while the node still has a
			// parent. When it is null, the visible row above is used: row 3 gives row 2, and row 0
			// keeps any earlier choice. The last node processed decides the selection.
			BaseTreeNode nodeToSelect = model.getSiblingIfDeleted(node);
			if (nodeToSelect == null) {
				// Select "one back" if any 
				TreePath currentPath = new TreePath(node.getPath());
				int row = getRowForPath(currentPath);
				if (row > 0) {
					row--;
					pathToSelect = getPathForRow(row);
				}
			} else
				pathToSelect = new TreePath(nodeToSelect.getPath());
			model.removeNode(node);
		}
		// Update selection
		if (pathToSelect != null)
			setSelectionPath(pathToSelect);
		else
			clearSelection();
	}

	public void copyNodes(final BaseTreeNode[] nodes) {
		clipboard = nodes;
	}
	
	/**
	 * Pastes relative to node and selects the node the model returns for the last clipboard entry;
	 * without a prior cut or copy nothing happens.
	 */
	public void pasteNodes(final BaseTreeNode node) {
		if (node != null && clipboard != null) {
			BaseTreeNode addedNode = model.pasteNodes(node, clipboard);
			selectNode(addedNode);
		}
	}
	
	public void expandAll() {
		PureSwingUtil.expandTree(this, (DefaultMutableTreeNode) model.getRoot());
	}
	
}
