/*
 * Node for one scenario, sequence or task in a path, using the component name as both user object
 * and name. Its leaf state and icon depend on whether errors are known, on comparer mode and on
 * its depth in the tree.
 */
package com.brinoro.gui.result.failed.tree;

import javax.swing.Icon;

import se.pureit.swing.icons.StdIconFactory;

public class FailedTaskTreeNode extends FailedTreeNode 
{

	private static final Icon SCENARIO_ICON = StdIconFactory.getIconFromCollection("Scenario");
	private static final Icon SEQUENCE_ICON = StdIconFactory.getIconFromCollection("TaskSequence");
	private static final Icon TASK_ICON = StdIconFactory.getIconFromCollection("Task");
	private static final Icon ALL_TASK_ICON = StdIconFactory.getIconFromCollection("Tasks");

	/**
	 * Set only through setHasErrors; until then, isLeaf falls back to whether the node has
	 * children.
	 */
	private boolean errorsKnown = false;

	private boolean comparerMode;

	FailedTaskTreeNode(String name, boolean comparerMode) 
	{
		super(name);
		this.name = name;
		this.comparerMode = comparerMode;
	}

	public void setHasErrors() 
	{
		super.setHasErrors();
		this.errorsKnown = true;
	}

	/**
	 * Level 2 sits directly under a summary node, because the root is at level 0.
	 */
	public Icon getIcon() 
	{
		// "All Tasks" is checked inside the task-node branch, so it keeps its own icon.
		if (isTaskNode()) {
			if (this.name.equals("All Tasks"))
				return ALL_TASK_ICON;
			else
				return TASK_ICON;
		}
		else if (this.getLevel() == 2)
			return SCENARIO_ICON;
		else 
			return SEQUENCE_ICON;		
	}

	
	@Override
	public boolean isLeaf() 
	{
		// Before any error flag, a childless node is a leaf, which checkTaskNode records as a task
		// node. Once flagged outside comparer mode, a task node with errors stops being a leaf so
		// its results can load. In comparer mode, task nodes always stay leaves.
		if (!errorsKnown)
			return getChildCount() == 0; // only leafs are known
		else if (!comparerMode)
			return (isTaskNode() && !hasErrors());
		else
			return isTaskNode();
	}

	
	public int hashCode() 
	{		
		return getName().hashCode(); 
	}


}
