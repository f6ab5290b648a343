/*
 * Groups failed task results into FailedTaskResults buckets held in a HashMap by key, creating a
 * bucket the first time a key is seen. addResult files one result. add(FailedTaskResultsMap) folds
 * another map in by appending each of its results to this map's bucket for the same key, so counts
 * add up. getFailedTaskResults() returns a new list of the buckets in HashMap order, which carries
 * no guaranteed sequence.
 */
package com.brinoro.base;

import com.brinoro.task.result.BasicTaskResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FailedTaskResultsMap implements Serializable {
	private Map<String, FailedTaskResults> failedTaskResultsMap;
	
	public FailedTaskResultsMap() {
		failedTaskResultsMap = new HashMap<String, FailedTaskResults>();
	}
	
	public List<FailedTaskResults> getFailedTaskResults() {
		List<FailedTaskResults> list = new ArrayList<FailedTaskResults>();
		Collection<FailedTaskResults> values = failedTaskResultsMap.values();
		for (FailedTaskResults results : values) {
			list.add(results);
		}
		return list;
	}
	
	public FailedTaskResults getFailedTaskResults(String key) {
		return failedTaskResultsMap.get(key);
	}
	
	public void addResult(String key, BasicTaskResult result ) {
		FailedTaskResults results;
		results = failedTaskResultsMap.get(key);
		// First result for this key creates its bucket, so a bucket is never empty once present.
		if (results == null) {
			results = new FailedTaskResults(key);
			failedTaskResultsMap.put(key, results);
		}
		results.addResult(result);
	}
	
	/**
	 * Appends rather than de-duplicates, so merging the same map twice files every result twice
	 * and doubles the counts.
	 */
	public void add(FailedTaskResultsMap copyMap) {
		List<FailedTaskResults> list = copyMap.getFailedTaskResults();
		for (FailedTaskResults failedTaskResults : list) {
			add(failedTaskResults);
		}
	}
	
	/**
	 * Results go through addResult so this bucket's count grows by the copy's size; the copy's own
	 * paging cursor is ignored.
	 */
	private void add(FailedTaskResults copyResults) {
		String key = copyResults.getKey();
		FailedTaskResults results = failedTaskResultsMap.get(key);
		if (results == null) {
			results = new FailedTaskResults(key);
			failedTaskResultsMap.put(key, results);
		}
		List<BasicTaskResult> basicTaskResults = copyResults.getResults();
		for (BasicTaskResult basicTaskResult : basicTaskResults) {
			results.addResult(basicTaskResult);
		}
	}
}
