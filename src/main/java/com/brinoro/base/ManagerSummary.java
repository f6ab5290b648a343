/*
 * Holds one manager's worker summaries in a Hashtable keyed by worker id, plus the slot start
 * time, and caches a merged list of all workers' task summaries. Setters either replace a worker's
 * summary or merge into it, by thread when the incoming summary uses thread summaries; each change
 * empties the cache. getTaskSummaries rebuilds the cache on demand with
 * TaskSummaryUtil.mergeLists. Only the id, start time and worker map are externalized, so after
 * readExternal the cache is empty and useThreadSummaries is back to true.
 */
package com.brinoro.base;

import com.brinoro.task.result.TaskSummaryUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ManagerSummary implements Externalizable {
	private String managerId; // node name / hostname
	protected Hashtable<String, WorkerSummary> workerSummaries; // keyed by worker id
	/**
	 * Stays -1 until setSlotStartTime is called.
	 */
	private long slotStartTime = -1;

	// cached merge of all worker task summaries
	private transient ArrayList taskSummaries;
	/**
	 * Decides whether a WorkerSummary created by setTaskSummaries keeps data per thread.
	 */
	private transient boolean useThreadSummaries = true;
	
	/**
	 * Leaves workerSummaries null until readExternal assigns it.
	 */
	public ManagerSummary() {}

	public ManagerSummary(String managerId) {
		this.managerId = managerId;
		workerSummaries = new Hashtable<String, WorkerSummary>();
	}
	public boolean isUseThreadSummaries() { return useThreadSummaries; }
	public void setUseThreadSummaries(boolean useThreadSummaries) { this.useThreadSummaries = useThreadSummaries; }
	
	public String getManagerId() { return managerId; }
	public long getSlotStartTime() { return slotStartTime; }
	public void setSlotStartTime(long time) {
		slotStartTime = time;
	}
	
	// not synchronized
	public List getTaskSummaries() {
		// An empty cache counts as stale, so a manager whose merge yields nothing rebuilds on
		// every call.
		if (taskSummaries == null || taskSummaries.size() == 0) {
			updateTaskSummaries(); // rebuild the cached merge
		}
		
		return taskSummaries;
	}
	
	public Enumeration<WorkerSummary> getWorkerSummaryElements() { return workerSummaries.elements(); }

	public void setWorkerSummaries(Enumeration<WorkerSummary> workerSummaries, boolean merge) {
		while (workerSummaries.hasMoreElements()) {
			WorkerSummary workerSummary = workerSummaries.nextElement();
			setWorkerSummary(workerSummary, merge);
		}
	}

	// when merging, summaries of a worker using thread summaries are merged per thread
	public void setWorkerSummary(WorkerSummary newWorkerSummary, boolean merge) {
		String workerId = newWorkerSummary.getWorkerId();

		if (!merge) {
			// Stores the incoming object itself, dropping any earlier data for this worker.
			workerSummaries.put(workerId, newWorkerSummary); // overwrite any current summary from this worker
		} else {
			// Each thread's summaries go through setTaskSummaries, which creates the worker entry
			// with this manager's thread setting if it is missing.
			if (newWorkerSummary.isUseThreadSummaries()) {
				Enumeration e = newWorkerSummary.getThreadSummaryElements();
				while (e.hasMoreElements()) {
					ThreadSummary threadSummary = (ThreadSummary) e.nextElement();
					setTaskSummaries(workerId, threadSummary.getThreadId(), threadSummary.getTaskSummaries(), merge);
				}
			} else {
				WorkerSummary workerSummary = workerSummaries.get(workerId);
				if (workerSummary == null) {
					workerSummary = new WorkerSummary(workerId, false); // don't use worker thread summaries so just merge this summary data
					workerSummaries.put(workerId, workerSummary);
				}
				workerSummary.setTaskSummaries("", newWorkerSummary.getTaskSummaries(), merge);
			}
		};
		
		clearTaskSummaries(); // invalidate the cached merge
	}

	/**
	 * Creates the worker entry on first use, then replaces or merges that thread's summaries and
	 * empties the cache.
	 */
	public void setTaskSummaries(String workerId, String threadId, List summaries, boolean merge) {
		WorkerSummary workerSummary = workerSummaries.get(workerId);
		if (workerSummary == null) {
			workerSummary = new WorkerSummary(workerId, useThreadSummaries);
			workerSummaries.put(workerId, workerSummary);
		}
		workerSummary.setTaskSummaries(threadId, summaries, merge);
		clearTaskSummaries();
	}

	/**
	 * Null when the worker id is unknown.
	 */
	public List getTaskSummaries(String workerId) {
		WorkerSummary workerSummary = workerSummaries.get(workerId);
		if (workerSummary == null) {
			return null;
		}
		return workerSummary.getTaskSummaries();
	}

	public List getTaskSummaries(String workerId, String threadId) {
		WorkerSummary workerSummary = workerSummaries.get(workerId);
		if (workerSummary == null) {
			return null;
		}
		return workerSummary.getTaskSummaries(threadId);
	}
	
	/**
	 * Reuses the same list object, so a list returned earlier by getTaskSummaries is emptied and
	 * refilled in place.
	 */
	private void updateTaskSummaries() {
		if (taskSummaries == null) {
			taskSummaries = new ArrayList();
		} else {
			clearTaskSummaries();
		}
		
		Enumeration<WorkerSummary> e = workerSummaries.elements();
		while(e.hasMoreElements()) {
			WorkerSummary ws = e.nextElement();
			TaskSummaryUtil.mergeLists(ws.getTaskSummaries(), taskSummaries);
		}
	}
	
	protected void clearTaskSummaries() {
		if (taskSummaries != null) {
			taskSummaries.clear();
		}
	}
	
	/**
	 * May rebuild the cached merge as a side effect.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		buf.append("ManagerSummary\n");
		buf.append("Task Summaries:\n");
		TaskSummaryUtil.trace(buf, getTaskSummaries());
		return buf.toString();
	}
	
    /**
     * Field order must match readExternal.
     */
    public void writeExternal(ObjectOutput s) throws IOException {
	     s.writeObject(managerId);
	     s.writeLong(slotStartTime);
	     s.writeObject(workerSummaries);
 
    }

    public void readExternal(ObjectInput s) throws ClassNotFoundException, IOException {
	     managerId = (String) s.readObject();
	     slotStartTime = s.readLong();
	     workerSummaries = (Hashtable<String, WorkerSummary>) s.readObject();
    }
}
