package com.brinoro.gui.export.wizard.tasktree;

import com.brinoro.gui.result.TaskTreeNode;
import com.brinoro.task.result.TaskSummary;

import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import se.pureit.swing.treetable.AbstractTreeTableModel;
import se.pureit.swing.treetable.TreeTableModel;

/**
 * A TreeTableModel to be used for selecting a task.
 *  
 */
public class TaskSelectTreeTableModel extends AbstractTreeTableModel

{

	/**
	 * Column 0 holds the tree and column 1 the Export check box; both arrays are indexed by the
	 * same column, so they must keep the same length and order.
	 */
	private static String[] cNames =
		{"", "Export"};

	private static Class[] cTypes = { TreeTableModel.class, Boolean.class };

	/**
	 * Constructor.
	 */
	public TaskSelectTreeTableModel() {
		// The root uses type 1, the type addNode treats as holding children.
		super(new TaskSelectTreeNode("Root", 1));
	}

	/**
	 * Rebuild the tree.
	 * 
	 * @param newTaskSummaries
	 */
	public void rebuildTree(List newTaskSummaries) {
		((DefaultMutableTreeNode) root).removeAllChildren();
		// Old children are dropped first, so nothing from the previous tree survives.
		addNodes(newTaskSummaries);
		fireDataChanged();
	}

	/**
	 * Tell any listeners that nodes has changed.
	 */
	public void fireDataChanged() {
		TreeNode[] path = ((DefaultMutableTreeNode) root).getPath();
		// Null child indices and children report a change to the whole structure below the root.
		fireTreeStructureChanged(this, path, null, null);
	}

	private void addNodes(List taskSummaries) {
		if (taskSummaries == null)
			return;
		Iterator it = taskSummaries.iterator();
		while (it.hasNext())
			addNode((DefaultMutableTreeNode) root, (TaskSummary) it.next());
	}

	/**
	 * Summaries are merged by name: one whose name matches an existing child reuses that node and
	 * its type, so same-named summaries share one subtree. With several matches the last one is
	 * used.
	 */
	private void addNode(DefaultMutableTreeNode parentNode, TaskSummary ts) {
		TaskTreeNode taskNode = null;
		int nNodes = parentNode.getChildCount();
		for (int i = 0; i < nNodes; i++) {
			TaskTreeNode node = (TaskTreeNode) parentNode.getChildAt(i);
			if (node.toString().equals(ts.getName()))
				taskNode = node;
		}

		// The node wasn't present, create a new node and add it.
		if (taskNode == null) {
			taskNode = new TaskSelectTreeNode(ts.getName(), ts.getType());
			parentNode.add(taskNode);
		}
		// Type 1 summaries hold child summaries.
		if (ts.getType() == 1) {
			Iterator it = ts.getIterator();
			while (it.hasNext())
				addNode(taskNode, (TaskSummary) it.next());
		}
	}

	// =-=-=-=-=-=-=-=-
	// =  TreeModel  =
	// =-=-=-=-=-=-=-=-

	/**
	* Returns the number of columns for this model.
	*/
	public int getColumnCount() {
		return cNames.length;
	}

	/**
	* Returns the name of the column at columnIndex.   
	*/
	public String getColumnName(int column) {
		return cNames[column];
	}

	/**
	 * Returns the Class for all <code>Nodes</code> at <code>column</code>.
	 */
	public Class getColumnClass(int column) {
		return cTypes[column];
	}

	/**
	 * Returns the value to be displayed for
	 * node <code>node</code>, at column number <code>column</code>.
	 */
	public Object getValueAt(Object node, int column) {
		TaskSelectTreeNode tstNode = (TaskSelectTreeNode) node;
		switch (column) {
			case 0 :
				return node.toString();
			case 1 :
				return new Boolean(tstNode.isSelected());
			default :
				return null;
		}
	}

	/**
	* Sets the value for node <code>node</code>,
    * at column number <code>column</code>.
	*/
	public void setValueAt(Object aValue, Object node, int column) {
		TaskSelectTreeNode tstNode = (TaskSelectTreeNode) node;
		switch (column) {
			case 1 :
				// Only column 1 accepts values; edits to other columns are ignored.
				boolean selected = ((Boolean) aValue).booleanValue();
				tstNode.setSelected(selected);
		}
	}

	/**
	* Returns the number of children of <code>node</code>.
	*/
	public int getChildCount(Object node) {
		DefaultMutableTreeNode cnNode = (DefaultMutableTreeNode) node;
		return cnNode.getChildCount();
	}

	/**
	* Returns the child of <I>parent</I> at index <I>index</I> in the parent's
	* child array.  <I>parent</I> must be a node previously obtained from
	* this data source. This should not return null if <i>index</i>
	* is a valid index for <i>parent</i> (that is <i>index</i> >= 0 &&
	* <i>index</i> < getChildCount(<i>parent</i>)).
	*/
	public Object getChild(Object node, int i) {
		DefaultMutableTreeNode cnNode = (DefaultMutableTreeNode) node;
		return cnNode.getChildAt(i);
	}

	/*
	Returns true if the node reports itself as a leaf.
	*/
	public boolean isLeaf(Object node) {
		// A node with no children is a leaf, so an empty type 1 summary shows as a leaf.
		TaskSelectTreeNode cnNode = (TaskSelectTreeNode) node;
		return cnNode.isLeaf();
	}

	/**
	* Returns <code>true</code> if the value for node <code>node</code>,
	* at column number <code>column</code>, is editable.
	*/
	public boolean isCellEditable(Object node, int column) {
		if (column == 1)
			return true;
		else
			return super.isCellEditable(node, column);
	}

}
