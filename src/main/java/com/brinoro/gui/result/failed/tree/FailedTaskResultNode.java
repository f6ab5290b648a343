/*
 * Leaf node holding one failed BasicTaskResult and always labelled "Error";
 * FailedTaskResultsSummaryNode.populate adds one for each fetched result.
 */
package com.brinoro.gui.result.failed.tree;

import com.brinoro.task.result.BasicTaskResult;

import javax.swing.Icon;

import se.pureit.swing.icons.StdIconFactory;

public class FailedTaskResultNode extends FailedTreeNode 
{

	FailedTaskResultNode(BasicTaskResult taskResult) 
	{
		super(taskResult);
		this.name = "Error";
	}

	public Icon getIcon() 
	{
		// Looks up the icon on each call instead of caching it.
		return StdIconFactory.getIconFromCollection("FailedResult");
	}
	
	@Override
	public boolean isLeaf()
	{
		return true;
	}
	
	public BasicTaskResult getBasicTaskResult()
	{
		return (BasicTaskResult) getUserObject();
	}

}
