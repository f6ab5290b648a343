/*
 * Holds a list of failed-task summaries as a two-column table of error key and total count; a null
 * list reads as an empty table.
 */
package com.brinoro.gui.result.failed.summary;

import com.brinoro.base.FailedTaskSummaryResults;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class FailedSummaryTableModel extends AbstractTableModel {

	private static final String columns[] = new String[] { "Error", "Count" };

	/**
	 * Kept by reference, not copied, and may be null until setResultsList is called.
	 */
	private List<FailedTaskSummaryResults> resultsList;

	public FailedSummaryTableModel() {
	}

	public FailedSummaryTableModel(List<FailedTaskSummaryResults> resultsList) {
		this.resultsList = resultsList;
	}

	public void setResultsList(List<FailedTaskSummaryResults> resultsList) {
		this.resultsList = resultsList;
		// Listening tables must re-read every row, because the row count can change.
		fireTableDataChanged();
	}

	/**
	 * Each index must be valid in the current list and is used as a model row as given; a repeated
	 * index gives a repeated entry.
	 */
	public List<FailedTaskSummaryResults> getResultsList(int[] rows) {
		List<FailedTaskSummaryResults> list = new ArrayList<FailedTaskSummaryResults>();
		for (int row : rows)
			list.add(resultsList.get(row));
		return list;
	}

	public String getColumnName(int col) {
		return columns[col];
	}

	public int getRowCount() {
		return resultsList != null ? resultsList.size() : 0;
	}

	public int getColumnCount() {
		return 2;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (resultsList == null)
			return null;
		FailedTaskSummaryResults results = resultsList.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return results.getKey();
		case 1:
			return results.getTotalCount();
		default:
			return null;
		}
	}
}
