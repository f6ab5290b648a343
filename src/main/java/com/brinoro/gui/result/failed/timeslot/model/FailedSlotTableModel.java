/*
 * Lays out failed-task summaries as one row per time slot and one column per summary, after a
 * leading time column. setResultsList replaces all series with one XYSerie per summary, holding a
 * point at each slot end and counts summed from that summary's entries. Every series shares the
 * same slot x values.
 */
package com.brinoro.gui.result.failed.timeslot.model;

import com.brinoro.base.FailedTaskSummaryResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class FailedSlotTableModel extends AbstractTableModel {

	private static final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");

	private final List<XYSerie> xySeries = new ArrayList<XYSerie>();

	public void setResultsList(List<FailedTaskSummaryResults> resultsList, long startTime, int nSlots, int interval) {
		xySeries.clear();
		addSeries(resultsList, startTime, nSlots, interval);
		// Both the column count and the column names depend on the number of summaries, so a
		// structure event is fired as well as the data event.
		fireTableStructureChanged();
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		if (xySeries.size() > 0) {
			XYSerie serie = xySeries.get(0);
			// Every series has one point per slot, so the size of the first series is the slot
			// count.
			return serie.getSize();
		}
		return 0;
	}

	@Override
	public int getColumnCount() {
		return xySeries.size() + 1;
	}

	@Override
	public String getColumnName(int column) {
		if (column == 0) {
			return "Time";
		}
		if (column > xySeries.size())
			return "";
		XYSerie serie = xySeries.get(column - 1);
		return serie.getName();
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == 0)
			return String.class;
		return Long.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			XYSerie serie = xySeries.get(columnIndex); // Any of them
			return timeFormatter.format(new Date((long)serie.getX(rowIndex)));
		}
		if (columnIndex > xySeries.size())
			return null;
		XYSerie serie = xySeries.get(columnIndex - 1);
		return (long)serie.getY(rowIndex);
	}

	private void addSeries(List<FailedTaskSummaryResults> resultsList, long startTime, int nSlots, int interval) {
		// Above 80 slots, the interval becomes the span from the earliest first entry to the
		// latest last entry divided by 80; a span of 160000 ms gives 2000. If no summary has
		// entries, no series are built. Zero slots becomes one.
		if (nSlots > FailedModelUtil.MAX_SLOTS) {
			nSlots  = FailedModelUtil.MAX_SLOTS;
			interval = FailedModelUtil.getAdjustedInterval(resultsList, nSlots);
			if (interval == -1)
				return;
		} else if (nSlots == 0)
			nSlots = 1;

		long slotTimes[] = new long[nSlots];
		long time = startTime + interval;
		for (int i = 0; i < nSlots; i++) {
			slotTimes[i] = time;
			time += interval;
		}

		// With startTime 0, entry times are shifted back by the earliest first-entry time to match
		// slot ends counted from zero. Otherwise, both entry times and slot ends stay absolute.
		long adjustTime = 0;
		if (startTime == 0)
			adjustTime = FailedModelUtil.getMinStartTime(resultsList);

		for (FailedTaskSummaryResults failedTaskSummaryResults: resultsList) {
			XYSerie xySerie = new XYSerie(failedTaskSummaryResults.getKey());
			addSerie(failedTaskSummaryResults, xySerie, slotTimes, adjustTime);
			xySeries.add(xySerie);
		}
	}

	private void addSerie(FailedTaskSummaryResults failedTaskSummaryResults, XYSerie xySerie, long[] slotTimes, long adjustedStartTime) {
		for (long slotTime: slotTimes)
			xySerie.add(slotTime, 0.0);

		Object[] entries = failedTaskSummaryResults.getEntries();
		int size = entries.length;
		if (size <= 0)
			return;

		for (Object entry: entries) {
			long entryTime = ((Map.Entry<Long, Integer>)entry).getKey();
			entryTime -= adjustedStartTime;
			int y = ((Map.Entry<Long, Integer>)entry).getValue();
			addEntry(xySerie, slotTimes, entryTime, y);
		}
	}

	private void addEntry(XYSerie xySerie, long[] slotTimes, long entryTime, int entryValue)	{
		int index = slotTimes.length - 1;
		for (int i = 0; i < slotTimes.length; i++) {
			// The first slot whose end is past the entry wins, and times at or beyond the last end
			// go to the last slot. With ends {1000, 2000, 3000}, both 2500 and 5000 go to slot 2.
			if (entryTime < slotTimes[i]) {
				index = i;
				break;
			}
		}
		double y = xySerie.getY(index);
		xySerie.setY(index, y + entryValue);
	}
}
