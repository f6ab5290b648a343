/*
 * Table view of failed-task counts per time slot; setResultsList forwards to a
 * FailedSlotTableModel, which rebuilds its columns on each call.
 */
package com.brinoro.gui.result.failed.timeslot;

import com.brinoro.base.FailedTaskSummaryResults;
import com.brinoro.gui.BrinoRoCSVTableAdapter;
import com.brinoro.gui.result.failed.timeslot.model.FailedSlotTableModel;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JScrollPane;

import se.pureit.swing.table.FitTable;
import se.pureit.swing.table.PureNumberCellRenderer;

public class FailedTimeSlotTable extends FitTable {

	private FailedSlotTableModel model;

	public FailedTimeSlotTable() {
		super(new FailedSlotTableModel());
		// Reads back the model handed to super, so setResultsList can reach it.
		model = (FailedSlotTableModel)getModel();
		PureNumberCellRenderer.setPureNumberCellRenderer(this, false);
		BrinoRoCSVTableAdapter.installAdapter(this);
	}

	public void setResultsList(List<FailedTaskSummaryResults> resultsList, long startTime, int nSlots, int interval) {
		model.setResultsList(resultsList, startTime, nSlots, interval);
	}

	public JScrollPane createJScrollPane() {
		JScrollPane scroll = new JScrollPane(this);
		// The scroll pane asks for 160 by 100 pixels and has a minimum of 100 by 100, which
		// layouts that honor minimum sizes respect.
		scroll.setPreferredSize(new Dimension(160, 100));
		scroll.setMinimumSize(new Dimension(100, 100));
		return scroll;
	}
}
