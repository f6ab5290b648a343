/*
 * Collects the failed task results filed under one key, with a count of how many were added
 * through addResult. getResults(int) pages through the list using a transient cursor that
 * resetNext rewinds, so a deserialized copy starts paging from the first result.
 */
package com.brinoro.base;

import com.brinoro.task.result.BasicTaskResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FailedTaskResults implements Serializable {
	private String key;
	private int count = 0;
	private List<BasicTaskResult> results;
	/**
	 * Index of the next result getResults(int) will return; it is not serialized.
	 */
	private transient int next = 0; 
	
	public FailedTaskResults(String key) {
		this.key = key;
		results = new ArrayList<BasicTaskResult>();
	}
	public String getKey() { return key; }
	public int getCount() { return count; }
	
	public List<BasicTaskResult> getResults() { return results; }
	
	public void resetNext() {next = 0;}

	/**
	 * Returns up to max results starting at the cursor and moves the cursor past them. With 5
	 * results, next 3 and max 4, toIndex is min(5, 7) = 5, so results 3 and 4 are returned and
	 * next becomes 5; later calls return an empty list until resetNext.
	 */
	public List<BasicTaskResult> getResults(int max) {
		int toIndex = Math.min(results.size(), next + max);
		List<BasicTaskResult> subList = new ArrayList<BasicTaskResult>();
		for (int i=next; i<toIndex; i++) {
			subList.add(results.get(i));
		}
		next += subList.size();
		return subList;
	}

	public void addResult(BasicTaskResult result ) {
		results.add(result);
		count++;
	}
}
