/*
 * Shows the details for whichever node of the failed-task tree is selected, using a CardLayout
 * with three cards: an empty card, one task result card and a results-summary card. showInfo(node,
 * summary) checks the node's type, fills the matching child panel and then switches to that card.
 * createGUI runs in the constructor because every other method uses dataPanel, dataPanelCards and
 * the two child panels it builds. The summary card's table model and chart are passed on to
 * callers so they can be read from outside.
 */
package com.brinoro.gui.result.failed;

import com.brinoro.base.FailedTaskSummary;
import com.brinoro.base.FailedTaskSummaryResults;
import com.brinoro.gui.chart.LineChart;
import com.brinoro.gui.result.failed.tree.FailedRootTreeNode;
import com.brinoro.gui.result.failed.tree.FailedTaskResultNode;
import com.brinoro.gui.result.failed.tree.FailedTaskResultsSummaryNode;
import com.brinoro.gui.result.failed.tree.FailedTaskSummaryNode;
import com.brinoro.gui.result.failed.tree.FailedTaskTreeNode;
import com.brinoro.gui.result.failed.tree.FailedTreeNode;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.result.gui.BasicTaskResultPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;

class FailedInfoPanel extends JPanel
{
	private JPanel dataPanel;
	private CardLayout dataPanelCards;
	/**
	 * Each card name is used both when the card is added in createDataPanel and when it is shown,
	 * so the strings in the two places must stay the same.
	 */
	private static final String EMPTY_PANEL = "empty";
	private static final String TASK_RESULT_PANEL = "task-result";
	private static final String TASK_RESULT_SUMMARY_PANEL = "result-summary";

	private FailedSummaryPanel resultsSummaryPanel;
	private BasicTaskResultPanel taskResultObjectPanel;

	FailedInfoPanel()
	{
		createGUI();
	}

	void updateScenarioModel(ScenarioModel scenarioModel)
	{
		taskResultObjectPanel.setScenarioModel(scenarioModel);
	}

	/**
	 * The instanceof checks run in this order, so a node that matches an earlier type never
	 * reaches a later branch. A null node matches none of them and ends in showEmptyInfo.
	 */
	void showInfo(FailedTreeNode node, FailedTaskSummary summary)
	{
		if (node instanceof FailedRootTreeNode)
		{
			dataPanelCards.show(dataPanel, EMPTY_PANEL);
		}
		else if (node instanceof FailedTaskSummaryNode)
		{
			// For a summary node the node itself is ignored. All failed results of the given
			// summary are shown instead.
			showInfo(summary);
		}
		else if (node instanceof FailedTaskResultNode)
		{
			showInfo((FailedTaskResultNode) node);
		}
		else if (node instanceof FailedTaskResultsSummaryNode)
		{
			showInfo((FailedTaskResultsSummaryNode) node);
		}
		else if (node instanceof FailedTaskTreeNode)
		{
			showInfo((FailedTaskTreeNode) node, summary);
		}
		else
		{
			// null or unknown node type
			showEmptyInfo();
		}
	}

	AbstractTableModel getFailedTaskResultsTableModel()
	{
		return resultsSummaryPanel.getSummaryModel();
	}

    /*
        Shows information about a failed task summary.
     */
	private void showInfo(FailedTaskSummary summary)
	{
		// A null summary switches to the empty card, so the previous node's data does not stay on
		// screen.
		if (summary != null)
		{
			List<FailedTaskSummaryResults> list = summary.getAllFailedTaskResults();
			resultsSummaryPanel.setResultsList(list);
			dataPanelCards.show(dataPanel, TASK_RESULT_SUMMARY_PANEL);
		}
		else
		{
			dataPanelCards.show(dataPanel, EMPTY_PANEL);
		}
	}

    /*
        Shows information about a single failed task result (a BasicTaskResult).
     */
	private void showInfo(FailedTaskResultNode node)
	{
		BasicTaskResult btr = node.getBasicTaskResult();
		taskResultObjectPanel.setResultObject(btr);
		dataPanelCards.show(dataPanel, TASK_RESULT_PANEL);
	}

    /*
        Shows the results summary of a single failed task results node.
     */
	private void showInfo(FailedTaskResultsSummaryNode node)
	{
		FailedTaskSummaryResults ftr = node.getFailedTaskResults();
		resultsSummaryPanel.setResults(ftr);
		dataPanelCards.show(dataPanel, TASK_RESULT_SUMMARY_PANEL);
	}

	private void showInfo(FailedTaskTreeNode node, FailedTaskSummary summary)
	{
		if (summary != null)
		{
			// Unlike the summary-node case, only the results stored under this node's task path
			// are listed.
			List<FailedTaskSummaryResults> list = summary.getFailedTaskResults(node.getTaskPath());
			resultsSummaryPanel.setResultsList(list);
			dataPanelCards.show(dataPanel, TASK_RESULT_SUMMARY_PANEL);
		}
		else
		{
			dataPanelCards.show(dataPanel, EMPTY_PANEL);
		}
	}

	private void showEmptyInfo()
	{
		dataPanelCards.show(dataPanel, EMPTY_PANEL);
	}

    /*
        Create the data information panel from where other information panels (e.g. BasicTaskResultPanel,
        FailedSummaryPanel, are built).
     */
	private void createGUI()
	{
		setLayout(new BorderLayout());
		// The assignment happens inside the add call, so dataPanel is set before any show call
		// uses it as the parent of the cards.
		add(dataPanel = createDataPanel(), BorderLayout.CENTER);
	}

    /*
        The data panel provides information about a failed task. This panel is built using the CardLayout method.
     */
	private JPanel createDataPanel()
	{
		dataPanelCards = new CardLayout();
		JPanel panel = new JPanel(dataPanelCards);

		JPanel emptyPanel = new JPanel();
		panel.add(EMPTY_PANEL, emptyPanel);

		// The panel starts with no scenario model. updateScenarioModel supplies one later.
		taskResultObjectPanel = new BasicTaskResultPanel(null);
		// shows the original BasicTaskResult, so no debug mode
		taskResultObjectPanel.setDebugMode(false);
		panel.add(TASK_RESULT_PANEL, taskResultObjectPanel);

		resultsSummaryPanel = new FailedSummaryPanel();
		panel.add(TASK_RESULT_SUMMARY_PANEL, resultsSummaryPanel);

		return panel;
	}

	/**
	 * The chart belongs to the summary card's time-slot pane and is returned even while another
	 * card is showing.
	 */
	public LineChart getChart() {
		return resultsSummaryPanel.getChart();
	}
}
