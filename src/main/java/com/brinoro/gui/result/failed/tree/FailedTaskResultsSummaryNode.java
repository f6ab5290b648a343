/*
 * Node for one FailedTaskSummaryResults, named by its key; populate adds its individual results
 * after they are fetched.
 */
package com.brinoro.gui.result.failed.tree;

import com.brinoro.base.FailedTaskSummaryResults;
import com.brinoro.task.result.BasicTaskResult;

import java.util.List;

import javax.swing.Icon;

import se.pureit.swing.icons.StdIconFactory;

public class FailedTaskResultsSummaryNode extends FailedTreeNode
{

	/**
	 * False until populate runs. The model starts a fetch whenever it counts children of a node
	 * with this flag false, and FailedScenarioTree.reload sets it back to false.
	 */
	boolean resultsLoaded = false;
	
	FailedTaskResultsSummaryNode(FailedTaskSummaryResults results) 
	{
		super(results);
		this.name = results.getKey();
	}

	public Icon getIcon()
	{
		return StdIconFactory.getIconFromCollection("FailedSummary");
	}
	
	@Override
	public boolean isLeaf()
	{
		// Never a leaf, so the tree offers to expand the node before any results exist, and
		// expanding it triggers the fetch.
		return false;
	}

	public FailedTaskSummaryResults getFailedTaskResults() 
	{
		return (FailedTaskSummaryResults) getUserObject();
	}

	public boolean isResultsLoaded()
	{
		return resultsLoaded;
	}

	public void setResultsLoaded(boolean loaded)
	{
		this.resultsLoaded = loaded ;
	}

	void populate(List<BasicTaskResult> list)
	{
		for (BasicTaskResult result : list) {
			add( new FailedTaskResultNode(result) );
		}
		
		// Set even for an empty list, so an empty fetch is not repeated on the next count.
		setResultsLoaded(true);
	}
	

	public int hashCode() 
	{		
		return getName().hashCode();
	}

	
}
