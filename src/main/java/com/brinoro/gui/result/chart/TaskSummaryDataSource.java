/*
 * Feeds the bar chart one bar per task column: every series has a single point at x 0.5 on a 0 to
 * 1 range. Its height is the model's value in row -1 for that column under the selected view.
 * update first loads the session's execution time and task summaries into the model through
 * setTotal, then fires a chart data event so the chart reads the new totals. Series count and
 * labels both come from the model's task columns.
 */
package com.brinoro.gui.result.chart;

import com.klg.jclass.chart.data.JCChartSwingDataSource;
import com.brinoro.result.ResultAccess;
import com.brinoro.result.TimeSlotModel;
import com.brinoro.result.ViewInfo;
import com.brinoro.session.Session;

public class TaskSummaryDataSource extends JCChartSwingDataSource {

	private TimeSlotModel timeSlotModel;
	/**
	 * View type passed to getSlotValueAt; starts as TASK_SEC.
	 */
	private int dataView;
	
	
	public TaskSummaryDataSource(TimeSlotModel timeSlotModel) {
		super(timeSlotModel);
		
		this.timeSlotModel = timeSlotModel;
		setDataSourceName("");
		setDataView(ViewInfo.TASK_SEC.getType());
	}
	
	public void update() {
		ResultAccess resultAccess = Session.getSession().getResultAccess();
		// Loads current totals into the model so the row -1 reads in getYSeries return fresh
		// values.
		timeSlotModel.setTotal(resultAccess.getExecTime(), resultAccess.getTaskSummaries());
		fireChartDataEvent(12, 0, 0);
	}

	public void setDataView(int view) {
		this.dataView = view;
	}
	
	public double getMaxXValue() {
		return 1;
	}

	public double getMinXValue() {
		return 0;
	}

	public double[] getXSeries(int index) {
		if (timeSlotModel == null) {
			return null;
		}
		
		double[] values = new double[1];
		// 0.5 is the middle of the 0 to 1 range reported by getMinXValue and getMaxXValue, so each
		// bar is centred.
		values[0] = 0.5;
		return values;
	}

	public double[] getYSeries(int serieIndex) {
		if (timeSlotModel == null)
			return null;

		double[] values = new double[1];
		values[0] = 0;
		
		// row -1 holds the totals
		Object slotValue = timeSlotModel.getSlotValueAt(-1, serieIndex+1, dataView); 
		
		double value = Double.NaN;
		// Anything but a Number, or a NaN number, leaves the bar at 0; for example a null total
		// gives NaN and so 0.
		if (slotValue instanceof Number)
			value = ((Number)slotValue).doubleValue();
		if (!Double.isNaN(value))
			values[0] = value;
		return values;
	}

	public int getNumSeries() {
		if (timeSlotModel == null)
			return 0;
		
		return timeSlotModel.getTaskColumns().length;
	}

	public String[] getSeriesLabels() {
		return timeSlotModel.getTaskColumns();
	}
}
