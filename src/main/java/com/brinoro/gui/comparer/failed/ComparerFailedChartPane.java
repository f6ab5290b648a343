package com.brinoro.gui.comparer.failed;

import com.brinoro.base.FailedTaskSummaryResults;
import com.brinoro.gui.chart.LineChart;
import com.brinoro.gui.comparer.AbstractComparerPane;
import com.brinoro.gui.result.failed.timeslot.FailedTimeSlotLineChart;

import java.awt.Dimension;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;

/**
 * Show the failures in a chart. The chart is updated when the user selects nodes
 * in the failed scenario tree.
 */

public class ComparerFailedChartPane extends AbstractComparerPane
{
	private ComparerFailedTimeSlotLineChart chart;

	/**
	 * A null or empty list shows the empty view and leaves the chart untouched, so the chart keeps
	 * whatever results it was last given.
	 */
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

	protected void doSetResultsList(List<FailedTaskSummaryResults> list, long startTime, int nSlots, int interval)
	{
		chart.setResultsList(list, startTime, nSlots, interval);
	}

	LineChart getChart()
	{
		return chart;
	}

	protected JComponent createDataPane()
	{
		// The chart exists only after this runs. setResultsList, setStartTime and getChart all
		// rely on it having run first.
		chart = new ComparerFailedTimeSlotLineChart();
		// set minimum size to 300x200
		chart.setMinimumSize(new Dimension(300, 200));
		return chart;
	}

	void setStartTime(long startTime)
	{
		chart.setStartTime(startTime);
	}

	class ComparerFailedTimeSlotLineChart extends FailedTimeSlotLineChart
	{
		private Date startTime;

		void setStartTime(long startTime)
		{
			if (startTime == 0)
			{
				// No start time given: use a fixed base time as start time
				this.startTime = ComparerFailedChartPane.getDate1970();
			}
			else
			{
				this.startTime = new Date(startTime);
			}
		}

		/**
		 * Returns null until setStartTime has been called at least once.
		 */
		protected Date getCurrentStartTime()
		{
			return startTime;
		}
	}
}
