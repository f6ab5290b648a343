/*
 * Holds the failed-tasks view: a tree of failed tasks on the left and a FailedInfoPanel on the
 * right. When the panel is added to a shown hierarchy, updateModel loads a FailedTaskSummary from
 * the manager proxy on a SwingWorker. It then rebuilds the tree from the result panel's tree
 * paths, restores the saved expansion and selection and shows the details. loadingSummary blocks
 * overlapping loads and mutes tree selection events during the rebuild. completeSummaryLoaded
 * stops further loads once one has been started while the session was not running.
 */
package com.brinoro.gui.result.failed;

import com.brinoro.base.FailedTaskSummary;
import com.brinoro.gui.BrinoRo;
import com.brinoro.gui.chart.LineChart;
import com.brinoro.gui.result.ResultPanel;
import com.brinoro.gui.result.failed.tree.FailedScenarioTree;
import com.brinoro.gui.result.failed.tree.FailedTaskResultsSummaryNode;
import com.brinoro.gui.result.failed.tree.FailedTreeNode;
import com.brinoro.session.Session;
import com.brinoro.task.result.TaskSummary;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingworker.SwingWorker;

import se.pureit.swing.util.JTreeStateHandler;
import se.pureit.swing.util.WaitIndicator;

public class FailedTasksPanel extends JPanel
{
	protected FailedScenarioTree tree;
	private FailedInfoPanel infoPanel;
	/**
	 * Only goes from false to true in doWeHaveAnyFailedTasks. clear resets it.
	 */
	protected boolean hasFailedTasks = false;
	private JTreeStateHandler treeStateHandler;
	/**
	 * Set when a load starts and cleared in the worker's done(). While it is true, load requests
	 * and tree selection events are ignored.
	 */
	private boolean loadingSummary;
	/**
	 * Cleared by clear and by a failed load, so the next updateModel fetches again.
	 */
	private boolean completeSummaryLoaded;
	
	public FailedTasksPanel()
	{
		init();
		addAncestorListener(new AncestorListener(){

			public void ancestorAdded(AncestorEvent event)
			{
				// Fires when this panel or one of its ancestors is added or shown. This makes
				// showing the panel the trigger for loading the summary.
				updateModel();
			}

			public void ancestorMoved(AncestorEvent event)
			{
			}

			public void ancestorRemoved(AncestorEvent event)
			{
			}
			
		});
	}

	public AbstractTableModel getFailedTaskResultsTableModel()
	{
		return infoPanel.getFailedTaskResultsTableModel();
	}

	public void encodeGraph(String path) throws IOException {
		LineChart chart = infoPanel.getChart();
		chart.encodeGraph(path);
	}
	
	public void clear()
	{
		tree.clear();
    	// Resetting both flags makes the next hasFailedTasks rescan and lets the next updateModel
    	// load again.
    	hasFailedTasks = false;
    	completeSummaryLoaded = false;

		infoPanel.updateScenarioModel(Session.getSession().getScenarioModel());
	}
	
	public boolean hasFailedTasks()
	{
		return doWeHaveAnyFailedTasks();
	}
	
	protected void setFailedTaskSummary(TreePath[] paths, FailedTaskSummary summary)
	{
		tree.clear();
		// Clears the tree first so the nodes are rebuilt from scratch and not added to the old
		// ones.
		tree.addFailedTaskNodes(paths, "Root", summary);
	}

	private void init() 
	{
		setLayout(new BorderLayout());
		JComponent treePane = createTreePane();
		JComponent infoPane = createInfoPane();

		JSplitPane hSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane, infoPane);
		add(BorderLayout.CENTER, hSplit);
	}

    /*
        Scenario tree with all the test results.
     */
	private JComponent createTreePane()
	{
		tree = new FailedScenarioTree(false);
		tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener(){
			public void valueChanged(TreeSelectionEvent e) 
			{
				// ignore selection changes while the summary is loading
				if (!loadingSummary)
				{
					selectionChanged();
				}
			}
		});
		return tree.createJScrollPane();
	}

    /*
        When an element is selected in the scenario tree.
     */
	private void selectionChanged()
	{
		showInfo(getSelectedNode());
	}
	
	protected FailedTreeNode getSelectedNode()
	{
		return tree.getSelectedNode();
	}

    /*
        Displays information panel with all the information about the selected task/metric.
        This method is called every time the tree selection changes.
        @param node: representing the selected item.
     */
	private void showInfo(FailedTreeNode node)
	{
		// The summary comes from the tree for this node. If it is null, the summary and task nodes
		// show the empty card.
		infoPanel.showInfo(node, tree.getFailedTaskSummary(node));
	}
	
	private JComponent createInfoPane() 
	{
		infoPanel = new FailedInfoPanel();

		// The split pane respects this minimum size, so the divider cannot shrink the details side
		// below 300 by 500.
		infoPanel.setMinimumSize(new Dimension(300, 500));
		infoPanel.updateScenarioModel(Session.getSession().getScenarioModel());
		return infoPanel;
	}
	
	/** 
	 * Loads the complete summary once the test has ended but it also controls that is not called twice
	 * per result table.
	 */
    protected void updateModel()
    {
    	// The flag is set right after the asynchronous load starts, not when it finishes. A failed
    	// load resets it in done().
    	if (!completeSummaryLoaded)
    	{
           	loadFailedTaskSummary();
    		if (!Session.getSession().isRunning()) 
    		{
    			completeSummaryLoaded = true;
    		}
    	}
    }

	public void reload()
	{
		boolean reloadAll = true;
		FailedTreeNode selectedNode = getSelectedNode();
		// A selected results-summary node refreshes only itself. Any other selection, including
		// none, reloads the whole summary.
		if (selectedNode instanceof FailedTaskResultsSummaryNode)
		{
			reloadAll = false;
			tree.reload((FailedTaskResultsSummaryNode) selectedNode);
		}
		if (reloadAll)
		{
	       	loadFailedTaskSummary();
    		if (!Session.getSession().isRunning()) 
    		{
    			completeSummaryLoaded = true;
    		}
		}
	}
	
	private void loadFailedTaskSummary()
	{
		if (!loadingSummary)
		{
			loadingSummary = true;
			// Created once and reused, so expansion and selection are saved before each clear and
			// restored after each rebuild.
			if (treeStateHandler == null)
			{
				treeStateHandler = new JTreeStateHandler(tree, true);
			}
			// Must run before tree.clear, or there would be no expansion state left to save.
			treeStateHandler.save();

			tree.clear();

			// Covers this panel while the worker runs. It is disposed in done()'s finally on every
			// outcome.
			final WaitIndicator waiter = new WaitIndicator(this);
			SwingWorker<FailedTaskSummary, Void> worker = new SwingWorker<FailedTaskSummary, Void>() 
			{

				protected FailedTaskSummary doInBackground() throws Exception 
				{
					FailedTaskSummary summary = doGetFailedTaskSummary();
					System.gc();	// try to get rid of old stuff
					try 
					{
						// Delays the return, and so done() and the tree rebuild, by about half a
						// second after the fetch. An interrupt only cuts the pause short.
						Thread.sleep(500);
					}
					catch (InterruptedException e) { /* do nothing */ }
					return summary;
				}

				// done() runs on the event thread, so it can update the tree and show dialogs. A
				// null summary leaves the tree empty, and an interrupted get is ignored.
				protected void done() 
				{
					try 
					{
						FailedTaskSummary summary = get();
						if (summary != null)
						{
							failedTaskSummaryLoaded(summary);
						}
					} 
					catch (InterruptedException ie) 
					{
					} 
					catch (ExecutionException ee) 
					{
						// Unwraps the ExecutionException so the stack trace and dialog show the
						// real failure, using the exception's string form.
						Throwable ex = ee;
						if (ee.getCause() != null) 
						{
							ex = ee.getCause();
						}
						ex.printStackTrace();
						// Allows the next updateModel to load the summary again.
						completeSummaryLoaded = false;
						JOptionPane.showMessageDialog(FailedTasksPanel.this, String.valueOf(ex),
								"Failed tasks", JOptionPane.ERROR_MESSAGE);
					}
					finally
					{
						waiter.dispose();
						loadingSummary = false;
					}
				}
			};
			worker.execute();
		}
    }
    

	private FailedTaskSummary doGetFailedTaskSummary()
	{
        return Session.getSession().getManagerProxy().getFailedTaskSummary();
	}


	private void failedTaskSummaryLoaded(FailedTaskSummary summary)
	{
        ResultPanel resultPanel = BrinoRo.getInstance().getResultPanel();
        setFailedTaskSummary(resultPanel.getTreePath(), summary);
        // Runs only after setFailedTaskSummary has rebuilt the nodes, so the saved state is
        // applied to the new tree.
        treeStateHandler.restore();
		FailedTreeNode selNode = tree.getSelectedNode();
        tree.expandIfRequired();
        if (selNode != null)
        {
        	// Clearing the selection and then setting the same row indices again makes the tree
        	// fire a selection change for the restored rows.
        	int[] selRows = tree.getSelectionRows(); 
        	tree.clearSelection();
        	tree.setSelectionRows(selRows);
        }
        else
        {
        	tree.selectTopNode();
        }
        // Shows the details directly, because loadingSummary is still true and the selection
        // listener skipped the reselection above.
        showInfo(getSelectedNode());
        loadingSummary = false;
	}
	
	private boolean doWeHaveAnyFailedTasks()
	{
		// Scans only while the flag is false. Once a failure has been found, later calls return
		// true without scanning until clear.
		if (!hasFailedTasks)
		{
			if (hasAnyTasksFailed())
			{
				hasFailedTasks = true;
			}
		}
		return hasFailedTasks;
	}
	
	private boolean hasAnyTasksFailed()
	{
		return hasAnyTasksFailed(Session.getSession().getResultAccess().getTaskSummaries());
	}

	private boolean hasAnyTasksFailed(List summaries)
	{
		for (Object summary : summaries)
		{
			TaskSummary taskSummary = (TaskSummary) summary;
			// For example, a top-level summary with zero failures but of type 1 with a nested
			// summary counting 2 failures leads to the recursive call, which returns true.
			if (taskSummary.getTasksFailedCount() > 0)
			{
				return true;
			}
			else
			{
				// type 1: summary with nested summaries
				if (taskSummary.getType() == 1 && taskSummary.getSummaries() != null)
				{
					// The recursive result is true when any nested summary, at any depth, has
					// failures.
					boolean allOk = hasAnyTasksFailed(taskSummary.getSummaries());
					if (allOk)
					{
						return true;
					}
				}
			}
 		}
		return false;
	}
}
