/*
 * Base node for the failed-results tree, holding a name, an optional label shown by toString, a
 * cached task path, and task and error flags. Equality is by name, except that comparing with a
 * FailedTaskResultNode uses DefaultMutableTreeNode's identity equals.
 */
package com.brinoro.gui.result.failed.tree;

import com.brinoro.task.result.TaskPath;
import com.brinoro.task.result.TaskPathElement;

import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class FailedTreeNode extends DefaultMutableTreeNode 
{
	String label;
	String name = "Root";
	TaskPath taskPath;
	/**
	 * Filled by checkTaskNode from isLeaf, so it reflects the tree as it was when that call ran.
	 */
	boolean isTaskNode = false;
	private boolean hasErrors = false;
	
	FailedTreeNode(Object userObj) 
	{
		super(userObj);
	}

	public String getName() 
	{
		return name;
	}
	
	public Icon getIcon() 
	{
		return null;
	}
	
	public void checkTaskNode()
	{
		isTaskNode = isLeaf();
	}
	
	public boolean isTaskNode()
	{
		return isTaskNode;
	}

	public boolean hasErrors() 
	{
		return hasErrors;
	}

	public void setHasErrors() 
	{
		hasErrors = true;
	}

	@Override
	public boolean isLeaf() 
	{
		return false;
	}

	
	public TaskPath getTaskPath()
	{
		// Computed once and cached. The root and the summary node are skipped: for Root > Run >
		// ScenA > Seq1 > TaskB, pathCount is 5 and the path is ScenA, Seq1, TaskB, each with 0.
		// The node must be at least one level below the root.
		if (taskPath == null) {
			TreePath path = new TreePath(this.getPath());
			int pathCount = path.getPathCount();
			TaskPathElement[] taskPathArr = new TaskPathElement[pathCount-2];
			for (int i = 2; i < pathCount; i++) {
				FailedTreeNode tnode =  (FailedTreeNode) path.getPathComponent(i);
				taskPathArr[i-2] = new TaskPathElement(tnode.getName(), 0);
			}

			taskPath = new TaskPath(taskPathArr);
		}
		
		return taskPath;
	}


	public FailedTreeNode getChild(String name)
	{
		Enumeration childs = this.children();
		while (childs.hasMoreElements()) {
			FailedTreeNode node = (FailedTreeNode) childs.nextElement();
			if (name.equals(node.getName()))
				return node;
		}
		
		return null;
	}
	
	public String toString()
	{
		// Once setLabel has run, the label wins over the name, for example "Login (3)"; path
		// matching in the model compares against this value.
		return label != null ? label : name;
	}

	public boolean equals(Object o) 
	{
		if (o instanceof FailedTaskResultNode)
			return super.equals(o);
		
		if (!(o instanceof FailedTreeNode))
			return false;
		
		FailedTreeNode oTaskTreeNode = (FailedTreeNode) o;
		String oName = oTaskTreeNode.getName();
		
		return getName().equals(oName);
	}
	
	protected void setLabel(String name, int nFailed)
	{
		this.label = name + " (" + nFailed + ')';
	}

}
