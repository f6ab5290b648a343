/*
 * Turns a TimeSlotModel into line-chart series, with one series per task column starting at model
 * column 1. A row becomes a point only if its total count is positive and its value under the
 * selected view is a Number. The point's x is the row's slot time and its y is that value.
 * getXSeries and getYSeries use the same filter, so their arrays line up point by point. The x
 * range runs from the first row's slot time to the last row's.
 */
package com.brinoro.gui.result.chart;

import com.klg.jclass.chart.data.JCChartSwingDataSource;
import com.brinoro.result.TimeSlotModel;
import com.brinoro.result.ViewInfo;

public class TimeSlotTableModelDataSource extends JCChartSwingDataSource {

	private TimeSlotModel timeSlotModel;
	/**
	 * View type passed to getSlotValueAt for the y values; starts as TASK_SEC.
	 */
	private int dataView;
	private double holeValue;
	
	public TimeSlotTableModelDataSource(TimeSlotModel timeSlotModel) {
		super(timeSlotModel);
		
		this.timeSlotModel = timeSlotModel;
		setDataSourceName("");
		setDataView(ViewInfo.TASK_SEC.getType());
	}

	public void setHoleValue(double val) {
		holeValue = val;
	}
	
	public void setDataView(int view) {
		this.dataView = view;
	}

	public double[] getXSeries(int serieIndex) {
		if (timeSlotModel == null) {
			return null;
		}
		
		int rowCount = timeSlotModel.getRowCount();
		// An empty model gives no series data at all rather than empty arrays.
		if (rowCount == 0)
			return null;
	
		// skip first colum
		serieIndex++;
		
		// Sized for every row, then trimmed; for example 5 rows with positive counts only at rows
		// 1 and 3 give an array of the two slot times of those rows.
		double[] xValues = new double[rowCount];
		int slots = 0;
		for (int i = 0; i < rowCount; i++) {
			// The total count view must yield a Long or null here, or the cast fails.
			Long total = (Long)timeSlotModel.getSlotValueAt(i, serieIndex, ViewInfo.TOTAL_COUNT.getType());
			if (total != null && total.longValue() > 0) {
				Object slotValue = timeSlotModel.getSlotValueAt(i, serieIndex, dataView);
				// A row with a positive count but no numeric value is skipped, just as in
				// getYSeries, so x and y stay paired.
				if (slotValue != null && slotValue instanceof Number) {
					xValues[slots++] = timeSlotModel.getSlotTime(i);
				}
			}
		}
		
		double[] ret = new double[slots];
		// make a compress array
		System.arraycopy(xValues, 0, ret, 0, slots);
		
		return ret;
	}

	public double getMaxXValue() {
		if (timeSlotModel == null) {
			return 0;
		}
		
		int rowCount = timeSlotModel.getRowCount();
		// The maximum is the last row's slot time; 0 for an empty model.
		if (rowCount > 0)
			return timeSlotModel.getSlotTime(rowCount-1);
		return 0;
	}

	public double getMinXValue() {
		if (timeSlotModel == null) {
			return 0;
		}

		int rowCount = timeSlotModel.getRowCount();
		// The minimum is the first row's slot time; 0 for an empty model.
		if (rowCount > 0)
			return timeSlotModel.getSlotTime(0);
		return 0;
	}

	public double[] getYSeries(int serieIndex) {

		if (timeSlotModel == null) {
			return null;
		}

		int rowCount = timeSlotModel.getRowCount();
		if (rowCount == 0)
			return null;

		// skip first colum
		serieIndex++;

		double[] yValues = new double[rowCount];
		int slots = 0;
		for (int i = 0; i < rowCount; i++) {
			Long total = (Long)timeSlotModel.getSlotValueAt(i, serieIndex, ViewInfo.TOTAL_COUNT.getType());

			// Same filter as getXSeries, so yValues[k] belongs to the k-th x value.
			if (total != null && total.longValue() > 0) {
				Object slotValue = timeSlotModel.getSlotValueAt(i, serieIndex, dataView);
				if (slotValue != null && slotValue instanceof Number) {
					double value = ((Number)slotValue).doubleValue();
					yValues[slots++] = value;
				}
			}
		}
		
		double[] ret = new double[slots];
		// make a compress array
		System.arraycopy(yValues, 0, ret, 0, slots);

		return ret;
	}

	public int getNumSeries() {
		if (timeSlotModel == null)
			return 0;
		
		// No model gives zero series; otherwise one per task column.
		return timeSlotModel.getTaskColumns().length;
	}

	public String[] getSeriesLabels() {
		return timeSlotModel.getTaskColumns();
	}
	
	
	/** returns how many initial empty slots are  
	 */
	private int getInitialNoOfEmptySlots(int col) {
		// Counts leading rows whose total count is null or not positive, stopping at the first
		// positive one; for example totals null, 0, 3 give 2, and a column with no positive total
		// gives the row count.
		int count = 0;
		int rowCount = timeSlotModel.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			Long total = (Long)timeSlotModel.getSlotValueAt(i, col, ViewInfo.TOTAL_COUNT.getType());
			if (total != null && total.longValue() > 0) {
				return count;
			}
			count++;
		}
		return count;
	}
}
