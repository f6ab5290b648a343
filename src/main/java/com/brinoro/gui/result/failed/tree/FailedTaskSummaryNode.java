/*
 * Top-level node under the root for one added FailedTaskSummary, named by the caller. It is
 * flagged as having errors at construction when the summary has any failed results, and its
 * hashCode follows the name, like equals.
 */
package com.brinoro.gui.result.failed.tree;

import com.brinoro.base.FailedTaskSummary;
import com.brinoro.base.FailedTaskSummaryResults;

import java.util.List;

import javax.swing.Icon;

import se.pureit.swing.icons.StdIconFactory;

public class FailedTaskSummaryNode extends FailedTreeNode
{

	private static final Icon ICON = StdIconFactory.getIconFromCollection("ComparerFile");
	
	FailedTaskSummaryNode(String name, FailedTaskSummary failedTaskSummary) 
	{
		super(failedTaskSummary);
		this.name = name;
		
		List<FailedTaskSummaryResults> resultsList = failedTaskSummary.getAllFailedTaskResults();
		if (resultsList != null && resultsList.size() > 0)
			setHasErrors();
	}

	public Icon getIcon() 
	{
		return ICON;
	}

	public FailedTaskSummary getFailedTaskSummary() 
	{
		return (FailedTaskSummary) getUserObject();
	}


	public int hashCode() 
	{		
		return getName().hashCode();
	}

}
