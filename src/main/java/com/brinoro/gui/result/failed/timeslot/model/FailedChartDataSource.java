package com.brinoro.gui.result.failed.timeslot.model;

import com.klg.jclass.chart.data.BaseDataSource;
import com.brinoro.base.FailedTaskSummaryResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Chart data source holding one XY series per error key. The x and y arrays are built lazily and
 * cached per series.
 */
public class FailedChartDataSource extends BaseDataSource {

	private List<XYSerie> xySeries = new ArrayList<XYSerie>();

	private List<double[]> xSeriesList = new ArrayList<double[]>();

	private List<double[]> ySeriesList = new ArrayList<double[]>();

	private long minX;

	public FailedChartDataSource() {
		this.name = "";
	}
	/**
	 * The old series and cached arrays are dropped first so that no stale array survives.
	 * Listeners are then notified once the new series exist.
	 */
	public void setResultsList(List<FailedTaskSummaryResults> resultsList, long startTime, int nSlots, int interval) {
		clear();
		minX = Long.MAX_VALUE;
		addSeries(resultsList, startTime, nSlots, interval);
		fireChartDataEvent(12, 0, 0);
	}


	public void clear() {
		xySeries.clear();
		xSeriesList.clear();
		ySeriesList.clear();
	}

	public long getMinX() {
		return minX;
	}

	/**
	 * Returns the array of x values for the series at *index*.
	 * @param index index of the BaseDataSource series
	 * @return the array of x values
	 */
	public double[] getXSeries(int index) {
		// Null means not built yet. The array is made from the series and cached until the next
		// clear().
		double[] xSeries = (double[])xSeriesList.get(index);
		if (xSeries == null)
			xSeriesList.set(index, xSeries = generateXSeriesArray(index));
		return xSeries;
	}

	/**
	 * Returns the array of y values for the series at *index*.
	 * @param index index of the BaseDataSource series
	 * @return the array of y values
	 */
	public double[] getYSeries(int index) {
		double[] ySeries = (double[])ySeriesList.get(index);
		if (ySeries == null) {
			ySeriesList.set(index, ySeries = generateYSeriesArray(index));
		}
		return ySeries;
	}

	/**
	 * Returns the labels for the series.
	 */
	public String[] getSeriesLabels() {
		int nSeries = getNumSeries();
		String[] labels = new String[nSeries];
		for (int i = 0; i < nSeries; i++) {
			XYSerie xySeries = (XYSerie) this.xySeries.get(i);
			labels[i] = xySeries.getName();
		}
		return labels;
	}

	/**
	 * Returns the number of series in the BaseDataSource.
	 */
	public int getNumSeries() {
		return xySeries.size();
	}

	/**
	 * Creates the x series for series at *index*.
	 * @param index index of the series
	 * @return the array of x values
	 */
	protected double[] generateXSeriesArray(int index) {
		XYSerie xySeries = (XYSerie) this.xySeries.get(index);
		return xySeries.getXDataArray();
	}

	/**
	 * Creates the y series for series at *index*.
	 * @param index index of the series
	 * @return the array of y values
	 */
	protected double[] generateYSeriesArray(int index) {
		XYSerie xySeries = (XYSerie) this.xySeries.get(index);
		return xySeries.getYDataArray();
	}

	private void addSeries(List<FailedTaskSummaryResults> resultsList, long startTime, int nSlots, int interval) {
		// More than MAX_SLOTS slots are capped, and the interval is widened to span all entries.
		// When there are no entries, nothing is added. Zero slots becomes one slot.
		if (nSlots > FailedModelUtil.MAX_SLOTS) {
			nSlots  = FailedModelUtil.MAX_SLOTS;
			interval = FailedModelUtil.getAdjustedInterval(resultsList, nSlots);
			if (interval == -1)
				return;
		} else if (nSlots == 0)
			nSlots = 1;

		// A zero start time means start at the earliest entry. With no entries at all, no series
		// is added.
		if (startTime == 0) {
			startTime = FailedModelUtil.getMinStartTime(resultsList);
			if (startTime == -1)
				return;
		}

		// Slot end times in seconds relative to the start time
		long slotTimes[] = new long[nSlots];
		long time = startTime + interval;
		for (int i = 0; i < nSlots; i++) {
			slotTimes[i] = (time - startTime) / 1000;
			time += interval;
		}

		for (FailedTaskSummaryResults failedTaskSummaryResults: resultsList) {
			XYSerie xySerie = new XYSerie(failedTaskSummaryResults.getKey());
			addSerie(failedTaskSummaryResults, xySerie, slotTimes, startTime);
			xySeries.add(xySerie);
			// Prime the series
			xSeriesList.add(null);
			ySeriesList.add(null);
		}
	}

	private void addSerie(FailedTaskSummaryResults failedTaskSummaryResults, XYSerie xySerie, long[] slotTimes, long adjustedStartTime) {
		// Every slot starts at zero, so slots without entries still plot as points.
		for (long slotTime: slotTimes)
			xySerie.add(slotTime, 0.0);

		Object[] entries = failedTaskSummaryResults.getEntries();
		int size = entries.length;
		if (size <= 0)
			return;

		for (Object entry: entries) {
			long entryTime = ((Map.Entry<Long, Integer>)entry).getKey();
			long time = (entryTime -adjustedStartTime) / 1000;
			int y = ((Map.Entry<Long, Integer>)entry).getValue();
			addEntry(xySerie, slotTimes, time, y);
		}
	}

	/**
	 * The entry goes in the first slot whose end is past entryTime. Entries at or beyond the last
	 * slot end go to the last slot. Example: 7 s with ends {5, 10, 15} goes to slot 1.
	 */
	private void addEntry(XYSerie xySerie, long[] slotTimes, long entryTime, int entryValue)	{
		int index = slotTimes.length - 1;
		for (int i = 0; i < slotTimes.length; i++) {
			if (entryTime < slotTimes[i]) {
				index = i;
				break;
			}
		}
		double y = xySerie.getY(index);
		xySerie.setY(index, y + entryValue);
	}
}
