/*
 * Pairs a task summary with its row list, and returns the summary's name from toString so that any
 * view rendering the node by toString shows that name.
 */
package com.brinoro.gui.result;

import com.brinoro.task.result.TaskSummary;

import java.util.List;

public class TreeNodeInfo {
	

	/** Task summary */
	TaskSummary ts;
	/** Row belonging to the node */
	List row;

	public TreeNodeInfo(TaskSummary ts, List row) {
		this.ts = ts;
		this.row = row;
	}
	
	public List getRow() {
		return row;
	}
	
	public TaskSummary getTaskSummary() {
		return ts;
	}
	
	public String toString() {
		return ts.getName();
	}
}
