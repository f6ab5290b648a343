package com.brinoro.base;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Histogram of failure times for one key: a TreeMap from time to count, sorted by time, plus
 * totalCount, which grows by every count added. addResult adds one failure at a time, add(results)
 * folds another histogram in, and add(results, interval) rounds the other histogram's times down
 * to interval multiples before folding.
 */
public class FailedTaskSummaryResults implements Serializable {
	private String key;
	private int totalCount = 0;
	private Map<Long, Integer> timeMap;	
	
	public FailedTaskSummaryResults(String key) {
		this.key = key;
		timeMap = new TreeMap<Long, Integer>();
	}
	
	/**
	 * Empties the time map but leaves totalCount as it was.
	 */
	void clear() {
		timeMap.clear();
	}

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public Iterator<Map.Entry<Long, Integer>> getEntryIterator() {
		return timeMap.entrySet().iterator();
	}
	
	/**
	 * Map.Entry objects in ascending time order.
	 */
	public Object[] getEntries() {
		Set<Map.Entry<Long, Integer>> set = timeMap.entrySet();
		return set.toArray();
	}
	
	public void addResult(long time) {
		add( Long.valueOf(time), Integer.valueOf(1));
	}	
	
	void add(FailedTaskSummaryResults results) {
		Iterator<Map.Entry<Long, Integer>> it = results.getEntryIterator();
		while (it.hasNext()) {
			Map.Entry<Long, Integer> entry = it.next();
			add(entry.getKey(), entry.getValue());
		}
	}
	
	void add(FailedTaskSummaryResults results, int interval) {
		Iterator<Map.Entry<Long, Integer>> it = results.getEntryIterator();
		while (it.hasNext()) {
			Map.Entry<Long, Integer> entry = it.next();
			// Integer division floors positive times to the interval: interval 1000 and time 12345
			// give 12345 / 1000 = 12, then 12 * 1000 = 12000, so all times from 12000 to 12999
			// share one bucket.
			long time = entry.getKey().longValue() / interval * interval;
			add( Long.valueOf(time), entry.getValue());
		}
	}
	
	/**
	 * Adds count to any existing bucket: 3 at this time plus 2 gives 5, and totalCount rises by 2.
	 */
	private void add(Long time, Integer count) {
		Integer oldCount = timeMap.get(time);
		if (oldCount != null) {
			timeMap.put(time, Integer.valueOf(oldCount.intValue() + count.intValue()));
		} else {
			timeMap.put(time, count);
		}
		totalCount += count.intValue();
	}

	


}
