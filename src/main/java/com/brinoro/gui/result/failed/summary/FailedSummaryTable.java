/*
 * Shows failed-task summaries in a table that allows multiple selections, one row per summary with
 * its key and total count, and returns the summaries behind selected rows. Every list call is
 * forwarded to the FailedSummaryTableModel created in the constructor.
 */
package com.brinoro.gui.result.failed.summary;

import com.brinoro.base.FailedTaskSummaryResults;
import com.brinoro.gui.BrinoRoCSVTableAdapter;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import se.pureit.swing.table.FitTable;
import se.pureit.swing.table.PureNumberCellRenderer;

public class FailedSummaryTable extends FitTable {

	private FailedSummaryTableModel model;

	public FailedSummaryTable() {
		super(new FailedSummaryTableModel());
		// The model passed to super is read back and cast here, so the list methods can reach it
		// later.
		model = (FailedSummaryTableModel)getModel();
		PureNumberCellRenderer.setPureNumberCellRenderer(this, false);
		BrinoRoCSVTableAdapter.installAdapter(this);
		setResizeColumn(0);
		// Keeps the default viewport width and sets the visible height to five rows.
		setPreferredScrollableViewportSize(new Dimension(getPreferredScrollableViewportSize().width, 5 * getRowHeight()));
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}

	public void setResultsList(List<FailedTaskSummaryResults> resultsList) {
		model.setResultsList(resultsList);
	}

	public List<FailedTaskSummaryResults> getResultsList(int[] rows) {
		return model.getResultsList(rows);
	}

	public JScrollPane createJScrollPane() {
		JScrollPane scroll = new JScrollPane(this);
		return scroll;
	}
}
