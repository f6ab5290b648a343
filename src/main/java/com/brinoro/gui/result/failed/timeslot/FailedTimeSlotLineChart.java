/*
 * Line chart of failed-task counts per time slot. It is fed by a FailedChartDataSource that sorts
 * each summary's entries into slots and fires a chart event when its data is replaced.
 */
package com.brinoro.gui.result.failed.timeslot;

import com.brinoro.base.FailedTaskSummaryResults;
import com.brinoro.gui.chart.LineChart;
import com.brinoro.gui.result.failed.timeslot.model.FailedChartDataSource;
import com.brinoro.session.Session;

import java.util.Date;
import java.util.List;

public class FailedTimeSlotLineChart extends LineChart {

	FailedChartDataSource fsDataSource;

	public FailedTimeSlotLineChart() {
		super(false);
		setDataSource(fsDataSource = new FailedChartDataSource());
	}

	public void setResultsList(List<FailedTaskSummaryResults> resultsList, long startTime, int nSlots, int interval) {
		fsDataSource.setResultsList(resultsList, startTime, nSlots, interval);
	}

	/**
	 * The chart's start time comes from the session's result access, not from the startTime passed
	 * to setResultsList.
	 */
	@Override
	protected Date getCurrentStartTime() {
		return new Date(Session.getSession().getResultAccess().getStartTime());
	}
}
