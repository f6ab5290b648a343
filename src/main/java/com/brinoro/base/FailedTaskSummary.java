/*
 * Builds a tree of failure summaries keyed by task path: each node keeps per-key
 * FailedTaskSummaryResults (time-to-count histograms) and a TreeMap of child nodes named by path
 * element. addResult records a failure at every node along the path, the root included, so each
 * node totals its whole subtree. Lookups walk the same path and create any missing nodes on the
 * way. merge folds another tree in node by node, optionally rounding times down to an interval,
 * and copy is a merge into a fresh node.
 */
package com.brinoro.base;

import com.brinoro.task.result.TaskPath;
import com.brinoro.task.result.TaskPathElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The methods in this class are not synchronized; callers should control their access with the
 * appropriate locks.
 */
public class FailedTaskSummary implements Serializable  {
	private String name;
	/**
	 * Created lazily by getSummary and set back to null by clear, so a leaf has no child map.
	 */
	private Map<String, FailedTaskSummary> summaries; // sub-summaries
	/**
	 * TreeMap keeps the results returned by getFailedTaskResults in key order.
	 */
	private Map<String, FailedTaskSummaryResults> failedTaskResultsMap;
	
	public FailedTaskSummary() {
		this("Root");
	}
	FailedTaskSummary(String name) {
		failedTaskResultsMap = new TreeMap<String, FailedTaskSummaryResults>();
		this.name = name;
	}
	
	/**
	 * The copy gets fresh result objects and child nodes filled by adding counts, so later changes
	 * to either tree do not show in the other.
	 */
	public FailedTaskSummary copy() {
		FailedTaskSummary summaryCopy = new FailedTaskSummary(name);
		summaryCopy.merge(this);
		return summaryCopy;
	}

	public List<FailedTaskSummaryResults> getAllFailedTaskResults() {
		return getFailedTaskResults();
	}
	
	/**
	 * Querying a path that was never recorded creates empty nodes for it and returns an empty
	 * list.
	 */
	public List<FailedTaskSummaryResults> getFailedTaskResults(TaskPath path) {
		TaskPathElement[] pathArray = path.getPath();
		return getFailedTaskResults(pathArray, 0);
	}
	
	/**
	 * For path [A, B], key k and time t, the root, node A and node A/B each gain one count for k
	 * at time t.
	 */
	public void addResult(TaskPath path, String key, long time) {
		TaskPathElement[] pathArray = path.getPath();
		addResult(pathArray, 0, key, time);
	}
	
	/**
	 * Counts are added, not replaced, so merging the same tree twice doubles every count; matching
	 * child nodes are created as needed.
	 */
	public void merge(FailedTaskSummary copy) {
		if (copy == null) {
			return;
		}
		merge(copy.getFailedTaskResults());
		if (copy.summaries != null) {
			Collection<FailedTaskSummary> values = copy.summaries.values();
			for (FailedTaskSummary copySummary : values) {
				FailedTaskSummary mySummary = getSummary(copySummary.name);
				mySummary.merge(copySummary);
			}
		}
	}
	
	/**
	 * Same walk as merge(FailedTaskSummary), but every time is rounded down to a multiple of
	 * interval; an interval of zero makes that division throw ArithmeticException.
	 */
	public void merge(FailedTaskSummary copy, int interval) {
		if (copy == null) {
			return;
		}
		merge(copy.getFailedTaskResults(), interval);
		if (copy.summaries != null) {
			Collection<FailedTaskSummary> values = copy.summaries.values();
			for (FailedTaskSummary copySummary : values) {
				FailedTaskSummary mySummary = getSummary(copySummary.name);
				mySummary.merge(copySummary, interval);
			}
		}
	}
	
	private void merge(List<FailedTaskSummaryResults> failedResultsList) {
		for (FailedTaskSummaryResults failedResults : failedResultsList) {
			merge(failedResults);
		}
	}
	
	private void merge(List<FailedTaskSummaryResults> failedResultsList, int interval) {
		for (FailedTaskSummaryResults failedResults : failedResultsList) {
			merge(failedResults, interval);
		}
	}
	
	/**
	 * Each result's time map is emptied before being dropped, so lists returned earlier by
	 * getFailedTaskResults still hold those objects but now see no entries.
	 */
	public void clear() {
		Collection<FailedTaskSummaryResults> summaryResultsCollection = failedTaskResultsMap.values();
		for (FailedTaskSummaryResults results : summaryResultsCollection) {
			results.clear();
		}
		failedTaskResultsMap.clear();
		if (summaries != null) {
			Collection<FailedTaskSummary> summaryCollection = summaries.values();
			for (FailedTaskSummary summary : summaryCollection) {
				summary.clear();
			}
			summaries.clear();
		}
		summaries = null;
	}	
	
	/**
	 * Recurses one path element per call; once index passes the end, the node reached returns its
	 * own results.
	 */
	private List<FailedTaskSummaryResults> getFailedTaskResults(TaskPathElement[] pathArray, int index) {
		if ( index >= pathArray.length ) {
			return getFailedTaskResults();
		}
		
		FailedTaskSummary fts = getSummary(pathArray[index].getName());
		return fts.getFailedTaskResults(pathArray, index+1);
	}
	
	/**
	 * New list of the live result objects, in key order.
	 */
	private List<FailedTaskSummaryResults> getFailedTaskResults() {
		List<FailedTaskSummaryResults> list = new ArrayList<FailedTaskSummaryResults>();
		Collection<FailedTaskSummaryResults> values = failedTaskResultsMap.values();
		for (FailedTaskSummaryResults results : values) {
			list.add(results);
		}
		return list;
	}
	
	private void addResult(TaskPathElement[] pathArray, int index, String key, long time) {
		// Recording happens before the bounds check so that every node on the path, including the
		// last one, receives the result.
		addResultData(key, time);
		if ( index >= pathArray.length ) {
			return;
		}
		
		FailedTaskSummary fts = getSummary(pathArray[index].getName());
		fts.addResult(pathArray, index+1, key, time);
	}
	
	/**
	 * Returns the child with this name, creating and storing it if absent.
	 */
	private FailedTaskSummary getSummary(String name) {
		if (summaries == null) {
			summaries = new TreeMap<String, FailedTaskSummary>();
		}
		FailedTaskSummary fts = summaries.get(name);
		if (fts == null) {
			fts = new FailedTaskSummary(name);
		}
		summaries.put(name, fts);
		return fts;
	}
	
	private void addResultData(String key, long time) {
		FailedTaskSummaryResults results;
		results = failedTaskResultsMap.get(key);
		if (results == null) {
			results = new FailedTaskSummaryResults(key);
			failedTaskResultsMap.put(key, results);
		}
		results.addResult(time);
	}
	
	private void merge(FailedTaskSummaryResults failedResults) {
		FailedTaskSummaryResults results;
		results = failedTaskResultsMap.get(failedResults.getKey());
		if (results == null) {
			results = new FailedTaskSummaryResults(failedResults.getKey());
			failedTaskResultsMap.put(failedResults.getKey(), results);
		}
		results.add(failedResults);
	}

	private void merge(FailedTaskSummaryResults failedResults, int interval) {
		FailedTaskSummaryResults results;
		results = failedTaskResultsMap.get(failedResults.getKey());
		if (results == null) {
			results = new FailedTaskSummaryResults(failedResults.getKey());
			failedTaskResultsMap.put(failedResults.getKey(), results);
		}
		results.add(failedResults, interval);
	}

}
