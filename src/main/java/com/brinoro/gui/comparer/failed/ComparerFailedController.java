/*
 * Coordinates a failed-scenario tree with a table pane and a chart pane so failures from several
 * loaded result sets can be compared. reload clears all three views and fills the tree with a copy
 * of each set's failed-task summary. Each tree selection then runs selectionChanged, which derives
 * start time, slot count and slot interval from the owner's compound model, collects the failure
 * results under the selected nodes, prefixes their keys with the scenario name and passes the list
 * to both panes. The owner supplies the compound model, the loading flag and enableControls.
 */
package com.brinoro.gui.comparer.failed;

import com.brinoro.base.FailedTaskSummary;
import com.brinoro.base.FailedTaskSummaryResults;
import com.brinoro.gui.chart.LineChart;
import com.brinoro.gui.comparer.PureResultComparer;
import com.brinoro.gui.comparer.model.ComparerResultSet;
import com.brinoro.gui.comparer.model.ComparerTimeSlotModel;
import com.brinoro.gui.result.failed.tree.FailedScenarioTree;
import com.brinoro.gui.result.failed.tree.FailedTaskSummaryNode;
import com.brinoro.gui.result.failed.tree.FailedTaskTreeNode;
import com.brinoro.gui.result.failed.tree.FailedTreeNode;
import com.brinoro.session.Session;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * Controller that manages the tree, chart and table for failures
 * of several scenarios
 */

public class ComparerFailedController
{
	private final PureResultComparer owner;

	private FailedScenarioTree failedTree;
	private ComparerFailedTablePane failedTablePane;
	private ComparerFailedChartPane failedChartPane;

	public ComparerFailedController(PureResultComparer owner)
	{
		this.owner = owner;
		// The three components are built here, so reload and the getters can use them as soon as
		// the constructor returns.
		creatComponents();
	}

	/**
	 * Returns true if at least one result set had a failed-task summary. Otherwise it returns
	 * false and the tree, table and chart are left empty.
	 */
	public boolean reload()
	{
		boolean dataAdded = false;

		failedTree.clear();
		failedTablePane.showEmpty();
		failedChartPane.showEmpty();

		List<ComparerResultSet> sets = owner.getCompoundModel().getResultSets();
		for(ComparerResultSet rs : sets)
		{
			FailedTaskSummary summary = rs.getFailedTaskSummary();
			if (summary != null)
			{
				FailedTaskSummary copy = summary.copy();
				failedTree.addFailedTaskNodes(rs.getTaskColumnPaths(), rs.getName(), copy);
				dataAdded = true;
			}
		}

		return dataAdded;
	}

	public JComponent createTreePane()
	{
		return failedTree.createJScrollPane();
	}

	public DefaultMutableTreeNode[] getSelectedRootNodes()
	{
		return failedTree.getSelectedRootNodes();
	}

	public ComparerFailedTablePane getTablePane()
	{
		return failedTablePane;
	}

	public ComparerFailedChartPane getChartPane()
	{
		return failedChartPane;
	}

	public LineChart getChart()
	{
		return failedChartPane.getChart();
	}

	public TableModel getTableModel()
	{
		return failedTablePane.getTableModel();
	}

	private void creatComponents()
	{
		createFailedScenarioTree();
		failedTablePane = new ComparerFailedTablePane();
		failedChartPane = new ComparerFailedChartPane();
	}

	private void createFailedScenarioTree()
	{
		failedTree = new FailedScenarioTree(true);
		TreeSelectionModel selectModel = failedTree.getSelectionModel();
		// Discontiguous selection lets the user pick nodes under several scenarios at once, and
		// their failures are then shown together.
		selectModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		selectModel.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent evt)
			{
				selectionChanged();
				// enableControls runs on every selection event, including those fired while data
				// is loading, when selectionChanged itself does nothing.
				owner.enableControls();
			}
		});
	}

	private void selectionChanged()
	{
		// Selection events that arrive while the owner is loading data are ignored, and the panes
		// keep what they were showing.
		if (!owner.isLoadingData())
		{
			ComparerTimeSlotModel compoundModel = owner.getCompoundModel();

			// A start time of 0 means the model supplies none; it is passed to the table as 0.
			long startTime = 0;
			if (compoundModel.isStartTimeFromModel())
			{
				startTime = compoundModel.getStartTime();
			}

			// The slot count is the number of distinct slot times merged from all result sets.
			int nSlots = compoundModel.getRowCount();

			int interval;
			// The gap between the first two slot times is multiplied by 1000. For example, slot
			// times 10 and 15 give 1000 * 5 = 5000. With fewer than two slots, the user's GUI
			// update frequency times 1000 is used instead.
			if (nSlots >= 2)
			{
				long time0 = compoundModel.getSlotTime(0);
				long time1 = compoundModel.getSlotTime(1);
				interval = 1000 * (int) (time1 - time0);
			}
			else
			{
				interval = 1000 * Session.getSession().getUserProps().getUpdateGUIFrequency().intValue();
			}

			// The selected nodes are in the failed tree for all selected scenarios
			FailedTreeNode[] selectedNodes = failedTree.getSelectedNodes();
			List<FailedTaskSummaryResults> resultsList = getFailedResults(selectedNodes);
			setFailedResults(resultsList, startTime, nSlots, interval);
		}
	}

	/**
	 * A scenario summary node contributes all of its failed-task results, and a task node only the
	 * results for its own task path. Other node types, and task nodes without a summary, add
	 * nothing.
	 */
	private List<FailedTaskSummaryResults> getFailedResults(FailedTreeNode[] selectedNodes)
	{
		List<FailedTaskSummaryResults> resultsList = new ArrayList<FailedTaskSummaryResults>();
		for (FailedTreeNode node : selectedNodes)
		{
			if (node instanceof FailedTaskSummaryNode)
			{
				FailedTaskSummary failedTasksSummary = failedTree.getFailedTaskSummary(node);
				List<FailedTaskSummaryResults> sub = failedTasksSummary.getAllFailedTaskResults();
				fixFailedResutsKey(node, sub);
				resultsList.addAll(sub);
			}
			else if (node instanceof FailedTaskTreeNode)
			{
				FailedTaskSummary failedTasksSummary = failedTree.getFailedTaskSummary(node);
				if (failedTasksSummary != null)
				{
					List<FailedTaskSummaryResults> sub = failedTasksSummary.getFailedTaskResults(node.getTaskPath());
					fixFailedResutsKey(node, sub);
					resultsList.addAll(sub);
				}
			}
		}

		return resultsList;
	}

	/**
	 * Each key is prefixed with the name of its scenario node, so equal task keys from different
	 * scenarios stay apart. For example, "setA" and "task1" give "setA/task1". A key that already
	 * starts with the name and '/' is left as is, so reselecting a node does not prefix it twice.
	 */
	private void fixFailedResutsKey(FailedTreeNode node, List<FailedTaskSummaryResults> sub)
	{
		FailedTaskSummaryNode parent = failedTree.getParentFailedTaskSummaryNode(node);
		String startPath = parent.getName();
		for(FailedTaskSummaryResults results : sub)
		{
			String key = results.getKey();
			if (!key.startsWith(startPath + '/'))
			{
				results.setKey(startPath + '/' + key);
			}
		}
	}

	/**
	 * The table gets the computed start time directly. The chart's start time is set before its
	 * results are passed in: the model start time, or 0, which the chart turns into its fixed base
	 * time.
	 */
	private void setFailedResults(List<FailedTaskSummaryResults> results, long startTime, int nSlots, int interval)
	{
		failedTablePane.setResultsList(results, startTime, nSlots, interval);

		if (owner.getCompoundModel().isStartTimeFromModel())
		{
			failedChartPane.setStartTime(owner.getCompoundModel().getStartTime());
		}
		else
		{
			failedChartPane.setStartTime(0);
		}
		failedChartPane.setResultsList(results, startTime, nSlots, interval);
	}
}
