/*
 * Tree model that builds task path branches under one summary node per added FailedTaskSummary and
 * fills in result nodes lazily as the tree asks for children. addNodes inserts the path nodes and
 * records which of them are task nodes. It then flags each task node whose summary reports failed
 * results, together with its task ancestors. A flagged task node gets its per-key results summary
 * children synchronously on its first count. Each results summary node then fetches its individual
 * results on a SwingWorker and shows a LoadingTreeNode in the meantime.
 */
package com.brinoro.gui.result.failed.tree;

import com.brinoro.base.FailedTaskSummary;
import com.brinoro.base.FailedTaskSummaryResults;
import com.brinoro.session.Session;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.result.TaskPath;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingworker.SwingWorker;

public class FailedScenarioTreeModel extends DefaultTreeModel 
{
	private static final int MAX_NODES_TO_LOAD_IN_THREAD = 20;
	
	/**
	 * Holds the results summary nodes whose fetch is running. Membership uses the nodes'
	 * name-based equals and hashCode, so two nodes with the same key count as one.
	 */
	private Set<FailedTreeNode> loading;

	private boolean comparerMode = false;
	
	public FailedScenarioTreeModel(boolean beComparer) 
	{
		super(new FailedRootTreeNode());
		
		this.comparerMode = beComparer;
		
		this.loading = new HashSet<FailedTreeNode>();
	}
	
	public void addNodes(TreePath[] paths, String name, FailedTaskSummary summary)
	{
		doAddNodes(paths, name, summary);
		// doAddNodes changes children directly without firing events, so the whole tree is
		// reloaded afterwards.
		reload((DefaultMutableTreeNode)root);
	}	

	public void clear() 
	{
	    // Clears each summary's data as well as removing its node, then reloads so the view drops
	    // them.
	    if (root.getChildCount() >= 0) {
	        Enumeration e = root.children();
	        while (e.hasMoreElements()) {
	        	Object node = e.nextElement();
	        	
	        	if (node instanceof FailedTaskSummaryNode) {
	        		FailedTaskSummary failedSummary = ((FailedTaskSummaryNode)node).getFailedTaskSummary();
	        		failedSummary.clear();
	        	}
	        }
	    }
	    ((DefaultMutableTreeNode)root).removeAllChildren();
	    reload((DefaultMutableTreeNode)root);
	}

	public FailedTaskSummary getFailedTaskSummary(FailedTreeNode selectedNode) 
	{
		// Climbs parents until it reaches a FailedTaskSummaryNode; the root or a null node gives
		// null.
		if (selectedNode == null)
			return null;
		else if (selectedNode instanceof FailedRootTreeNode)
			return null;
		else if (selectedNode instanceof FailedTaskSummaryNode)
			return ((FailedTaskSummaryNode)selectedNode).getFailedTaskSummary();
		else 
			return getFailedTaskSummary((FailedTreeNode) selectedNode.getParent());
	}


	@Override
	public int getChildCount(Object node) {
		// Taken before any load, so the +1 below stands for the LoadingTreeNode that getChild adds
		// on its first call.
		int nChildren = super.getChildCount(node);
		
		if (node instanceof FailedTaskResultsSummaryNode) {
			FailedTaskResultsSummaryNode ftrsn = (FailedTaskResultsSummaryNode) node;
			if (ftrsn.isResultsLoaded() == false) {
				// Reporting one extra child makes the tree call getChild, which inserts the
				// placeholder. If a fetch is already running, this falls through to the real
				// count.
				if (this.loadChildrenInThread(ftrsn))
					return nChildren + 1;
			}
		}
		else if (node instanceof FailedTaskTreeNode) {
			FailedTaskTreeNode fttn = (FailedTaskTreeNode) node;
			if (fttn.hasErrors()) {
				// A task node with errors gets its results summary children synchronously, once,
				// the first time it is counted.
				if (fttn.getChildCount() == 0) {
					this.loadChildren(fttn);	
				}
			}
		}
		
		return super.getChildCount(node);
	}

	@Override
	public Object getChild(Object parent, int index) 
	{
		if (parent instanceof FailedTaskResultsSummaryNode) {
			FailedTaskResultsSummaryNode ftrsn = (FailedTaskResultsSummaryNode) parent;
			if (ftrsn.isResultsLoaded() == false) {
				// Only an empty, unloaded node gets a placeholder here; a node that already has
				// children got one in loadChildrenInThread.
				if (ftrsn.getChildCount() == 0)
					((DefaultMutableTreeNode)parent).add(new LoadingTreeNode());
			}
		}
		
		return super.getChild(parent, index);
	}
	
	private void doAddNodes(TreePath[] paths, String name, FailedTaskSummary summary) 
	{
		if (paths == null || paths.length == 0)
			return;

		FailedTaskSummaryNode failedTaskSummaryNode = new FailedTaskSummaryNode(name, summary);
		((FailedTreeNode) root).add( failedTaskSummaryNode );
		
		for (TreePath path : paths) {
			doAddNodes(failedTaskSummaryNode, path);
		}
		
		// isTaskNode must be fixed while leaves are still decided by child count. checkErrors sets
		// errorsKnown, after which FailedTaskTreeNode.isLeaf depends on isTaskNode itself.
		checkTaskNode((FailedTreeNode)root);
		
		checkErrors((FailedTreeNode)root);
	}
	

	private void doAddNodes(FailedTreeNode parent, TreePath path) 
	{		
		// Component 0 is skipped, and a component that matches a child's toString moves down to
		// that child. An unmatched "All Tasks" adds nothing, so [X, All Tasks, Login] puts Login
		// straight under the summary node.
		for (int j = 1; j < path.getPathCount(); j++) {
			String pathName = path.getPathComponent(j).toString();
	
			boolean found = false;
			Enumeration e = parent.children();
			while ( e.hasMoreElements() ) {
				FailedTreeNode node = (FailedTreeNode) e.nextElement();
				if (node.toString().equals(pathName)) {
					parent = node;
					found = true;
				}
			}
	
			if (!found && !"All Tasks".equals(pathName)) {
				FailedTreeNode newNode = new FailedTaskTreeNode(pathName, comparerMode);
				parent.add(newNode);
				parent = newNode;
			}
		}
	}

	private void checkTaskNode(FailedTreeNode node) 
	{
		node.checkTaskNode();
		
		if (node.getChildCount() >= 0) {
		    Enumeration e = node.children();
		    while (e.hasMoreElements()) {
		    	checkTaskNode((FailedTreeNode) e.nextElement());
			}
		}
	}

	private void checkErrors(FailedTreeNode node) 
	{
		// Only task nodes are checked against the summary; their ancestors receive the flag
		// through hasErrors.
		if (node.isTaskNode()) {
			if (node instanceof FailedTaskTreeNode) {
				FailedTaskTreeNode taskTreeNode = (FailedTaskTreeNode)node;
				
				// get failed task summary
				FailedTaskSummary summary = this.getFailedTaskSummary(node);
	
				// get task path
				TaskPath taskPath = node.getTaskPath();
				
				// get failed results
				List<FailedTaskSummaryResults> resultsList = summary.getFailedTaskResults(taskPath);
				if (resultsList != null && resultsList.size() > 0)
					hasErrors(taskTreeNode);
			}
		}
		
		if (node.getChildCount() >= 0) {
		    Enumeration e = node.children();
		    while (e.hasMoreElements()) {
		    	checkErrors((FailedTreeNode) e.nextElement());
			}
		}
	}
	
	private void hasErrors(FailedTaskTreeNode node)
	{
		// Flags the node and walks up through FailedTaskTreeNode parents. It stops at the summary
		// node, or at a parent that is already flagged, because that parent's ancestors were
		// flagged along with it.
		node.setHasErrors();
		
		TreeNode parent = node.getParent();
		if (parent instanceof FailedTaskTreeNode) {
			FailedTaskTreeNode parentTaskNode = (FailedTaskTreeNode) parent;
			if (!parentTaskNode.hasErrors())
				hasErrors(parentTaskNode);
		}
		
	}
	
	
	private void loadChildren(FailedTaskTreeNode fttn)
	{		
		// Adds one FailedTaskResultsSummaryNode per results entry for the node's task path; a null
		// list adds none.
		FailedTaskSummary summary = getFailedTaskSummary(fttn);
		List<FailedTaskSummaryResults> resultsList = summary.getFailedTaskResults(fttn.getTaskPath());
		if (resultsList == null)
			return;

		for (FailedTaskSummaryResults failedResults : resultsList) {
			FailedTaskResultsSummaryNode summaryNode = new FailedTaskResultsSummaryNode(failedResults);
			fttn.add(summaryNode);
		}
	}

	
	private boolean loadChildrenInThread(FailedTaskResultsSummaryNode node)
	{
		if (loading.contains(node))
			return false;
		
		// Marked before the worker starts, so counts requested during the fetch do not start
		// another one.
		loading.add(node);
		
		// A node that already has children, as after FailedScenarioTree.reload, gets its
		// placeholder here and is reloaded so the placeholder shows. An empty node gets its
		// placeholder from getChild.
		if (node.getChildCount() > 0) {
			node.add(new LoadingTreeNode());
			this.reload(node);
		}
		
		SwingWorker<List<BasicTaskResult>, Void> worker = new SwingWorker<List<BasicTaskResult>, Void>() {

			@Override
			protected List<BasicTaskResult> doInBackground() throws Exception 
			{ 
				// Short pause before loading
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				
				// Runs on the worker thread and only fetches. The tree is changed in done.
				return getFailedTaskResults(((FailedTaskTreeNode)node.getParent()).getTaskPath(),
						node.getName());
			}
			
			protected void done() 
			{ 
				try {
					// done runs on the event dispatch thread, where populate can safely change
					// nodes.
					populate(node, get());
				} 
				catch (InterruptedException ie) { }
				catch (ExecutionException ee) 
				{ 
					Throwable ex = ee;
					if (ee.getCause() != null)
						ex = ee.getCause();
					
			        ex.printStackTrace();
					// Still marks the node loaded, so the structure change below does not start
					// the same load again; a reload does.
					populate(node, null);
					return; 
				} finally {
					
					// The finally block runs on every path, including the return after a failed
					// fetch. So listeners see the new structure and the node leaves the loading
					// set. After an interrupted get, the node stays unloaded and the next count
					// fetches again.
					fireTreeStructureChanged(this, node.getPath(), null, null);
					loading.remove(node);
				}
			}
			
		};
		worker.execute();		

		
		return true;
	}
	

	
	/**
	 * Removes only the first LoadingTreeNode. A null list, from a failed fetch or one without
	 * managers, loads the node empty.
	 */
	private void populate(FailedTreeNode node, List<BasicTaskResult> list)
	{
		
		int nChildren = node.getChildCount();
		for (int i = 0; i < nChildren; i++) {
			TreeNode child = node.getChildAt(i);
			if (child instanceof LoadingTreeNode)
			{
				node.remove(i);
				break;
			}
		}
		
		// Only a results summary node is filled and marked loaded; any other node just loses its
		// placeholder.
		if (node instanceof FailedTaskResultsSummaryNode) {
			FailedTaskResultsSummaryNode ftrsn = (FailedTaskResultsSummaryNode)node;
			ftrsn.populate(list != null ? list : Collections.<BasicTaskResult>emptyList());
		}
	}
	
	private List<BasicTaskResult> getFailedTaskResults(TaskPath path, String key)
	{
		// Asks the session's manager proxy with the task path, the results key and
		// MAX_NODES_TO_LOAD_IN_THREAD as the limit.
		return Session.getSession().getManagerProxy().getFailedTaskResults(path, key, MAX_NODES_TO_LOAD_IN_THREAD);
	}	

}
