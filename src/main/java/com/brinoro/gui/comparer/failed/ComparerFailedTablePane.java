/*
 * Wraps a failed time-slot table in a comparer pane. A non-empty results list is handed to the
 * table and the data view is shown, while a null or empty list switches the pane to its empty
 * view. The table field is assigned only in createDataPane, so that must run before setResultsList
 * or getTableModel.
 */
package com.brinoro.gui.comparer.failed;

import com.brinoro.base.FailedTaskSummaryResults;
import com.brinoro.gui.comparer.AbstractComparerPane;
import com.brinoro.gui.result.failed.timeslot.FailedTimeSlotTable;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.table.TableModel;

/**
 * Show the failures in a table. The table is updated when the user selects nodes
 * in the failed scenario tree.
 */

public class ComparerFailedTablePane extends AbstractComparerPane
{
	private FailedTimeSlotTable table;

	void setResultsList(List<FailedTaskSummaryResults> list, long startTime, int nSlots, int interval)
	{
		if (list != null && list.size() > 0)
		{
			doSetResultsList(list, startTime, nSlots, interval);
			showData();
		}
		else
		{
			showEmpty();
		}
	}

	void doSetResultsList(List<FailedTaskSummaryResults> list, long startTime, int nSlots, int interval)
	{
		table.setResultsList(list, startTime, nSlots, interval);
	}

	TableModel getTableModel()
	{
		return table.getModel();
	}

	protected JComponent createDataPane()
	{
		table = new FailedTimeSlotTable();
		// The pane shows the table inside its scroll pane rather than the bare table.
		return table.getScrollPane();
	}
}
