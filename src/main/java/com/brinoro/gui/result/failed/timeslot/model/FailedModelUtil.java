package com.brinoro.gui.result.failed.timeslot.model;

import com.brinoro.base.FailedTaskSummaryResults;

import java.util.List;
import java.util.Map;

/**
 * Time helpers shared by the chart and table models. They assume each result's entries are sorted
 * by time.
 */
public class FailedModelUtil {

	static final int MAX_SLOTS = 80; // Let's have at most 80 slots

	/**
	 * Returns the earliest first-entry time over all results, or -1 when every result is empty.
	 */
	static long getMinStartTime(List<FailedTaskSummaryResults> resultsList) {
		long minStartTime = Long.MAX_VALUE;
		for (FailedTaskSummaryResults failedTaskSummaryResults: resultsList) {
			Object[] entries = failedTaskSummaryResults.getEntries();
			int size = entries.length;
			if (size > 0) {
				long resultsStartTime = ((Map.Entry<Long, Integer>)entries[0]).getKey();
				minStartTime = Math.min(minStartTime, resultsStartTime);
			}
		}
		if (minStartTime == Long.MAX_VALUE)
			return -1;
		return minStartTime;
	}

	/**
	 * Returns an adjusted interval between slots, spreading the results over nSlots slots.
	 *
	 * @param resultsList the results
	 * @param nSlots the number of slots
	 * @return the adjusted interval between slots, or -1 if there are no entries
	 */
	static int getAdjustedInterval(List<FailedTaskSummaryResults> resultsList, int nSlots) {
		long minStartTime = Long.MAX_VALUE;
		long maxEndTime = 0;
		for (FailedTaskSummaryResults failedTaskSummaryResults: resultsList) {
			Object[] entries = failedTaskSummaryResults.getEntries();
			int size = entries.length;
			if (size > 0) {
				long resultsStartTime = ((Map.Entry<Long, Integer>)entries[0]).getKey();
				long resultsEndTime = ((Map.Entry<Long, Integer>)entries[size -1]).getKey();
				minStartTime = Math.min(minStartTime, resultsStartTime);
				maxEndTime = Math.max(maxEndTime, resultsEndTime);
			}
		}
		if (minStartTime == Long.MAX_VALUE)
			return -1;
		// Example: entries spanning 0 to 800000 ms over 80 slots give 10000 ms. A span shorter
		// than nSlots gives 0.
		return (int)((maxEndTime - minStartTime) / nSlots);
	}
}
