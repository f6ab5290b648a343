/*
 * Keeps the results of one run in memory. It holds a lazily created table of manager infos keyed
 * by manager id, an ExecutionSummary of reported task summaries, and a time slot model into which
 * each reported summary is also placed by slot index. executionStarted replaces the summary and
 * clears the slot model, so it has to be called before a run's summaries are stored. Readers get
 * copied task summary lists, and execution times worked out from the start and exec timestamps of
 * workers and threads, taking the maximum over workers and managers. Most public methods lock the
 * instance, but getTimeSlotModel hands out the live model.
 */
package com.brinoro.result.impl;

import com.brinoro.base.ManagerInfo;
import com.brinoro.base.ManagerSummary;
import com.brinoro.base.WorkerInfo;
import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.result.ResultAccess;
import com.brinoro.result.ResultStore;
import com.brinoro.result.TimeSlotModel;
import com.brinoro.session.Session;
import com.brinoro.task.result.TaskSummaryUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ResultCache implements ResultStore, ResultAccess {
	/**
	 * Stays null until the first storeManagerInfo, so every reader checks for null before using
	 * it.
	 */
	private Hashtable managerInfos;
	
	/**
	 * Created at construction so readers work before any run has started; executionStarted
	 * replaces it.
	 */
	ExecutionSummary executionSummary = new ExecutionSummary(System.currentTimeMillis());
	/**
	 * compactTimeSlots casts this to TimeSlotModelImpl, so it must stay that class.
	 */
	private TimeSlotModel timeSlotModel = new TimeSlotModelImpl();

	private final static boolean debug = false;

	public synchronized void executionStarted(long startTime) {
		// A fresh summary and an emptied slot model drop everything stored for the previous run.
		executionSummary = new ExecutionSummary(startTime);
		timeSlotModel.clear();
		timeSlotModel.setStartTime(startTime);
	}

	public void executionStopped() {
	}

	public synchronized void storeManagerInfo(ManagerInfo managerInfo) {
		if (managerInfos == null)
			managerInfos = new Hashtable();

		// Storing a second info with the same manager id replaces the earlier one.
		managerInfos.put(managerInfo.getManagerId(), managerInfo);

	}

	public synchronized void storeManagerSummary(String managerId, ManagerSummary managerSummary, int timeSlotIndex, boolean add) {
		// Updates the per-manager totals first, then records the same summary into the slot at
		// timeSlotIndex through the slot model.
		executionSummary.updateSummaryInfo(managerId, managerSummary, true);
		
		executionSummary.addTimeSlotInfo(timeSlotModel, managerSummary, timeSlotIndex);			
	}

	public synchronized void removeManagerInfo(String managerId) {
		if (managerInfos == null)
			return;
		managerInfos.remove(managerId);
	}

	/*
	 * Merges each pair of adjacent time slots into one slot using the new
	 * slot interval.
	 * 
	 * @param newSlotInterval the slot interval to use for the merged slots
	 * @return the index of the last merged slot
	 */
	public synchronized int compactTimeSlots(long newSlotInterval) {
		TimeSlotModelImpl timeSlotModelImpl = (TimeSlotModelImpl)timeSlotModel;
		// The slots are copied before the model is cleared, so the old slots can still be read
		// while the new ones are written.
		Vector slots = (Vector) timeSlotModelImpl.getSlots().clone();
		timeSlotModelImpl.clear();
		
		int size = slots.size();
		int oldSlotIndex = 0;
		int slotIndex = 0;
		// Trace with 5 slots: slots 0 and 1 become new slot 0, slots 2 and 3 become slot 1, and
		// slot 4 alone becomes slot 2; the method returns 2. With 4 slots it also returns 2, the
		// number of merged slots. With none it returns 0.
		while (oldSlotIndex < size) {
			boolean lastSlot = false;
			TaskSummarySlot slot1 = (TaskSummarySlot) slots.get(oldSlotIndex++);
			long slotTime = slot1.getTimeSinceStart();
			List taskSummaries = slot1.getTaskSummaries();
			
			if (oldSlotIndex < size) {
				TaskSummarySlot slot2 = (TaskSummarySlot) slots.get(oldSlotIndex++);
				List taskSummaries2 = slot2.getTaskSummaries();
				// The second slot's summaries are merged into the first slot's list, and the
				// merged slot keeps the first slot's time.
				TaskSummaryUtil.mergeLists(taskSummaries2, taskSummaries);
			} else {
				lastSlot = true;
			}
			// The index only advances after a merged pair, so a lone final slot's index is the
			// value returned.
			timeSlotModel.setSlot(slotIndex, slotTime, newSlotInterval, taskSummaries);
			if (lastSlot == false) {
				slotIndex++;
			}
		}	
		
		// Compacts the execution summary with the same interval so both stay in step with the
		// model.
		executionSummary.compactTimeSlots(newSlotInterval);
		
		return slotIndex;
	}

	public void clearAllManagerInfo() {
		doClearAllManagerInfo();
	}

	public synchronized Vector getManagerInfos() {
		// Returns a new Vector built from the table, or null when nothing is stored.
		return getCachedManagerInfosAsVector();
	}

	public synchronized ManagerInfo getManagerInfo(String managerId) {
		return getCachedManagerInfo(managerId);
	}

	public boolean hasAnyResultsReported() {
		// Not synchronized, so it reads whichever summary executionStarted last installed.
		return (executionSummary.hasAnyResults());
	}

	public synchronized List getTaskSummaries() {
		// Copies the list so callers can iterate it while new summaries arrive; a null list is
		// returned as null.
		return copyList(executionSummary.getTaskSummaries());
	}

	public synchronized List getTaskSummaries(String managerId) {
		return copyList(executionSummary.getTaskSummaries(managerId));
	}

	public synchronized List getTaskSummaries(String managerId, String workerId) {
		return copyList(executionSummary.getTaskSummaries(managerId, workerId));
	}

	public synchronized List getTaskSummaries(String managerId, String workerId, String threadId) {
		List list = executionSummary.getTaskSummaries(managerId, workerId, threadId);
		return copyList(list);
	}
	
	private List copyList(List list) {
		if (list == null)
			return null;
		return new ArrayList(list);
	}

	public TimeSlotModel getTimeSlotModel() {
		return timeSlotModel;
	}

	public long getStartTime() {
		return executionSummary.getStartTime();
	}

	public synchronized long getExecTime() {
		return doGetExecTime();
	}

	public synchronized long getExecTime(String managerId) {
		return doGetExecTime(managerId);
	}

	public synchronized long getExecTime(String managerId, String workerId) {
		return doGetExecTime(managerId, workerId);
	}

	public synchronized long getExecTime(String managerId, String workerId, String threadId) {
		return doGetExecTime(managerId, workerId, threadId);
	}

	// Interval between the first two slots, or the GUI update frequency
	// when fewer than two slots exist.
	public int getCurrentSlotIntervalTime() {
		int nSlots = getTimeSlotModel().getRowCount();
		int interval;
		// Example: slot times 10 and 15 give 1000 * 5 = 5000. The difference is cast to int before
		// it is multiplied.
		if (nSlots >= 2) {
			long time0 = getTimeSlotModel().getSlotTime(0);
			long time1 = getTimeSlotModel().getSlotTime(1);
			interval = 1000*(int)(time1 - time0);
		} else {
			// With fewer than two slots there is no spacing to measure, so the user's GUI update
			// frequency times 1000 is used.
			interval = 1000*Session.getSession().getUserProps().getUpdateGUIFrequency().intValue();
		}
		return interval;
	}

	private ManagerInfo getCachedManagerInfo(String managerId) {
		if (managerInfos == null)
			return null;
		return (ManagerInfo) managerInfos.get(managerId);
	}

	private synchronized Vector getCachedManagerInfosAsVector() {

		// An empty table also gives null, so callers cannot tell it apart from a table that was
		// never created.
		if (managerInfos == null || managerInfos.size() == 0)
			return null;
		Vector tmp = new Vector(managerInfos.size());
		Enumeration e = managerInfos.elements();
		for (; e.hasMoreElements();) {
			tmp.addElement(e.nextElement());
		}
		return tmp;
	}

	private void doClearAllManagerInfo() {
		// Only the snapshot of manager infos is taken under the lock; the worker and thread infos
		// are reset outside it.
		Vector managerInfos = getManagerInfos();
		if (managerInfos == null)
			return;
		Enumeration e = managerInfos.elements();
		for (; e.hasMoreElements();) {
			ManagerInfo managerInfo = (ManagerInfo) e.nextElement();
			doClearManagerInfo(managerInfo);
		}
	}

	private void doClearManagerInfo(ManagerInfo managerInfo) {

		Vector workerInfos = managerInfo.getWorkerInfo();
		if (workerInfos == null)
			return;
		Enumeration e = workerInfos.elements();
		for (; e.hasMoreElements();) {
			WorkerInfo workerInfo = (WorkerInfo) e.nextElement();
			doClearWorkerInfo(workerInfo);
		}
	}

	private void doClearWorkerInfo(WorkerInfo workerInfo) {

		// Start and exec time are set to the same moment, so their derived execution time becomes
		// 0 until the next update.
		workerInfo.setStarted(false);
		long time = System.currentTimeMillis();
		workerInfo.setStartTime(time);
		workerInfo.setExecTime(time);

		Vector threadInfos = workerInfo.getWorkerThreadInfo();
		if (threadInfos == null)
			return;
		Enumeration e = threadInfos.elements();
		for (; e.hasMoreElements();) {

			WorkerThreadInfo threadInfo = (WorkerThreadInfo) e.nextElement();
			threadInfo.setStartTime(time);
			threadInfo.setExecTime(time);
		}
	}

	private long doGetExecTime() {
		// The overall time is the largest manager time. For example, managers at 3000 and 5000
		// give 5000, and no managers give 0.
		Vector managerInfos = getManagerInfos();
		if (managerInfos == null)
			return 0;
		long execTime = 0;
		Enumeration e = managerInfos.elements();
		for (; e.hasMoreElements();) {
			ManagerInfo managerInfo = (ManagerInfo) e.nextElement();
			// this shouldn't be summed but the maximum

			long managerExecTime = doGetExecTime(managerInfo);
			execTime = Math.max(managerExecTime, execTime);
		}
		return execTime;
	}

	private long doGetExecTime(String managerId) {
		ManagerInfo managerInfo = getManagerInfo(managerId);
		if (managerInfo == null)
			return 0;
		return doGetExecTime(managerInfo);
	}

	private long doGetExecTime(String managerId, String workerId) {
		WorkerInfo workerInfo = getCachedWorkerInfo(managerId, workerId);
		if (workerInfo == null)
			return 0;
		return doGetExecTime(workerInfo);
	}

	private long doGetExecTime(String managerId, String workerId, String threadId) {

		WorkerInfo workerInfo = getCachedWorkerInfo(managerId, workerId);
		if (workerInfo == null)
			return 0;
		Vector threadInfos = workerInfo.getWorkerThreadInfo();
		if (threadInfos == null)
			return 0;
		Enumeration e = threadInfos.elements();
		for (; e.hasMoreElements();) {
			WorkerThreadInfo threadInfo = (WorkerThreadInfo) e.nextElement();
			// A null threadId throws NullPointerException here if the worker has any threads.
			if (threadId.equals(threadInfo.getThreadId()))
				return doGetExecTime(threadInfo);
		}
		return 0;
	}

	private long doGetExecTime(ManagerInfo managerInfo) {
		long execTime = 0;
		Vector workerInfos = managerInfo.getWorkerInfo();
		if (workerInfos == null)
			return 0;
		Enumeration e = workerInfos.elements();
		for (; e.hasMoreElements();) {
			WorkerInfo workerInfo = (WorkerInfo) e.nextElement();
			// this shouldn't be summed but the maximum

			long workerExecTime = doGetExecTime(workerInfo);
			execTime = Math.max(workerExecTime, execTime);
		}
		return execTime;
	}

	private long doGetExecTime(WorkerInfo workerInfo) {
		// Execution time is exec time minus start time, in the units these fields hold.
		return workerInfo.getExecTime() - workerInfo.getStartTime();
	}

	private long doGetExecTime(WorkerThreadInfo threadInfo) {
		return threadInfo.getExecTime() - threadInfo.getStartTime();
	}

	private WorkerInfo getCachedWorkerInfo(String managerId, String workerId) {
		ManagerInfo managerInfo = getManagerInfo(managerId);
		if (managerInfo == null){
			return null;
		}
		Vector workerInfos = managerInfo.getWorkerInfo();
		if (workerInfos == null){
			return null;
		}
		Enumeration e = workerInfos.elements();
		for (; e.hasMoreElements();) {
			WorkerInfo workerInfo = (WorkerInfo) e.nextElement();
			// The first worker with a matching id wins; a null workerId throws
			// NullPointerException once a worker is present.
			if (workerId.equals(workerInfo.getWorkerId()))
				return workerInfo;
		}
		return null;
	}
}
