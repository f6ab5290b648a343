/*
 * Splits its area vertically: a FailedSummaryTable of failed task results on top and a
 * FailedTimeSlotPane that plots them over time slots below. setResultsList fills both halves.
 * Selecting rows in the table then replots only the selected rows in the lower pane and leaves the
 * table as it is. The start time, slot count and slot interval are read from the session's result
 * access on every update.
 */
package com.brinoro.gui.result.failed;

import com.brinoro.base.FailedTaskSummaryResults;
import com.brinoro.gui.chart.LineChart;
import com.brinoro.gui.result.failed.summary.FailedSummaryTable;
import com.brinoro.gui.result.failed.timeslot.FailedTimeSlotPane;
import com.brinoro.session.Session;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import se.pureit.util.i18n.I18N;

public class FailedSummaryPanel extends JPanel
{
	FailedSummaryTable summaryTable;
	FailedTimeSlotPane timeSlotPane;

	FailedSummaryPanel()
	{
		super(new BorderLayout());
		initGUI();
	}

	AbstractTableModel getSummaryModel()
	{
		return (AbstractTableModel) summaryTable.getModel();
	}

	void setResultsList(List<FailedTaskSummaryResults> list)
	{
		summaryTable.setResultsList(list);
		// These values are read again on each call rather than kept, so the plot follows the
		// current time-slot settings. The slot count is the row count of the time-slot model.
		long startTime = Session.getSession().getResultAccess().getStartTime();
		int nSlots = Session.getSession().getResultAccess().getTimeSlotModel().getRowCount();
		int interval = Session.getSession().getResultAccess().getCurrentSlotIntervalTime();
		timeSlotPane.setResultsList(list, startTime, nSlots, interval);
	}

	void setResults(FailedTaskSummaryResults results)
	{
		// Wraps a single result in a one-element list so that it goes through the same path as a
		// full list.
		List<FailedTaskSummaryResults> list = new ArrayList<FailedTaskSummaryResults>(1);
		list.add(results);
		setResultsList(list);
	}
	
	/**
	 * Only the time-slot pane changes here. Resetting the table would clear the selection that
	 * triggered this call.
	 */
	private void rowSelected(int[] rows)
	{
		List<FailedTaskSummaryResults> list = summaryTable.getResultsList(rows);
		long startTime = Session.getSession().getResultAccess().getStartTime();
		int nSlots = Session.getSession().getResultAccess().getTimeSlotModel().getRowCount();
		int interval = Session.getSession().getResultAccess().getCurrentSlotIntervalTime();
		timeSlotPane.setResultsList(list, startTime, nSlots, interval);
	}
	
	private void initGUI()
	{
		summaryTable = new FailedSummaryTable();
		summaryTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e)
			{
				// Events fired while a selection is still changing are skipped, so a drag
				// selection replots once, when it ends.
				if (!e.getValueIsAdjusting())
				{
					int[] rowIndices = summaryTable.getSelectedRows();
					rowSelected(rowIndices);
				}
			}
		});
		JScrollPane scrollPane = summaryTable.createJScrollPane();
		scrollPane.setBorder(BorderFactory.createTitledBorder(getText("summary.title")));

		timeSlotPane = new FailedTimeSlotPane();
		JSplitPane vpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollPane, timeSlotPane);
		add(vpane, BorderLayout.CENTER);
	}
	
	private static String getText(String key) 
	{
		// Adds a fixed prefix to the key. For example, "summary.title" is looked up as
		// "FailedTaskResultsSummaryPanel.summary.title" for this class.
		return I18N.getString(FailedSummaryPanel.class, "FailedTaskResultsSummaryPanel." + key);
	}

	public LineChart getChart() {
		return timeSlotPane.getChart();
	}
}
