/*
 * Keeps per-manager run summaries for one execution and derives merged task totals and slot timing
 * from them. updateSummaryInfo and removeManagerInfo change the manager table and empty the cached
 * merged list. getTaskSummaries rebuilds that list on its next call by merging every manager's
 * task summaries. addTimeSlotInfo gives each slot index a time relative to startTime, recorded in
 * timeSlots the first time the index is seen, and hands it with the slot interval to a
 * TimeSlotModel. compactTimeSlots merges neighbouring entries under a new interval.
 */
package com.brinoro.result.impl;

import com.brinoro.base.ManagerSummary;
import com.brinoro.result.TimeSlotModel;
import com.brinoro.session.Session;
import com.brinoro.task.result.TaskSummary;
import com.brinoro.task.result.TaskSummaryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * This class is used to keep summary information for one execution. It uses
 * ManagerSummaries to store run information and merges their task summaries.
 */
public class ExecutionSummary {

    /**
     * Keyed by manager id; one ManagerSummary is created per id on its first update.
     */
    private Hashtable managerSummaries;

    /**
     * Merged cache, not serialized; an empty list is treated as stale.
     */
    private transient List taskSummaries;

    private long startTime;

    /**
     * Slot times in milliseconds relative to startTime, stored at each slot's index.
     */
    private Vector timeSlots;

    private static final boolean debug = false;

    private boolean handleThreadSummary;

    private long slotIntervalTime;

    /**
     * Becomes true at the first slot with tasks and is never reset.
     */
    private boolean hasResults = false;

    protected ExecutionSummary(long startTime) {

        managerSummaries = new Hashtable();

        timeSlots = new Vector();

        this.startTime = startTime;

        this.handleThreadSummary = Session.getSession().getUserProps().getWorkerReportThreads();

        // The runner's update interval is used as is; without a runner, the GUI frequency is
        // multiplied by 1000, so 5 gives 5000.
        this.slotIntervalTime = (Session.getSession().getRunner() != null) ? (long) Session.getSession().getRunner().getUpdateInterval() : 1000 * Session.getSession().getUserProps().getUpdateGUIFrequency().intValue();
    }

    protected long getStartTime() {
        return startTime;
    }

    protected boolean hasAnyResults() {
        return hasResults;
    }

    protected void updateSummaryInfo(String managerId, ManagerSummary managerSummary, boolean merge) {

        ManagerSummary ms = (ManagerSummary) managerSummaries.get(managerId);
        if (ms == null) {
            ms = new ManagerSummary(managerId);
            // A new manager entry takes the thread-summary setting read at construction.
            ms.setUseThreadSummaries(this.handleThreadSummary);
            managerSummaries.put(managerId, ms);
        }

        ms.setWorkerSummaries(managerSummary.getWorkerSummaryElements(), merge);

        // Emptying the merged list makes the next getTaskSummaries rebuild it with this manager's
        // data.
        clearTaskSummaries();
    }

    protected void addTimeSlotInfo(TimeSlotModel timeSlotModel, ManagerSummary managerSummary, int timeSlotIndex) {

        TaskSummary total = TaskSummaryUtil.totalSummary(managerSummary.getTaskSummaries());

        if (!hasResults && total.getTasksCount() > 0)
            hasResults = true;

        // The time is fetched before the early return, so the index still gets a recorded time
        // when the slot is skipped.
        long slotTime = getTimeForTimeSlot(timeSlotIndex, managerSummary);

        // Empty slots are dropped once the session has stopped.
        if (total.getTasksCount() == 0 && !Session.getSession().isRunning())
            return;

        // Each slot is credited with one full interval.
        long realExecTime = this.slotIntervalTime;

        timeSlotModel.setSlot(timeSlotIndex, slotTime, realExecTime, managerSummary.getTaskSummaries());
    }

    void compactTimeSlots(long newSlotInterval) {

        Vector newTimeSlots = new Vector();

        int size = timeSlots.size();
        int oldSlotIndex = 0;
        // Pairs are folded into the later time: [0,1000,2000,3000,4000] becomes [1000,3000,4000],
        // with an odd last entry kept alone.
        while (oldSlotIndex < size) {

            long time = ((Long) timeSlots.elementAt(oldSlotIndex++)).longValue();

            if (oldSlotIndex < size)
                time = ((Long) timeSlots.elementAt(oldSlotIndex++)).longValue();

            newTimeSlots.addElement(new Long(time));
        }

        timeSlots = newTimeSlots;

        slotIntervalTime = newSlotInterval;
    }

    private long getTimeForTimeSlot(int index, ManagerSummary managerSummary) {

        long time;

        if (index >= timeSlots.size()) {

            // The manager's slot start is preferred over the clock; with startTime 10000 and slot
            // start 15000, the stored time is 5000.
            if (managerSummary.getSlotStartTime() > 0)
                time = managerSummary.getSlotStartTime() - this.startTime;
            else
                time = System.currentTimeMillis() - this.startTime;

            timeSlots.addElement(new Long(time));

        } else
            time = ((Long) timeSlots.elementAt(index)).longValue();

        return time;
    }

    protected void removeManagerInfo(String managerId) {
        managerSummaries.remove(managerId);
        clearTaskSummaries();
    }

    protected ManagerSummary getManagerSummary(String managerId) {
        return (ManagerSummary) managerSummaries.get(managerId);
    }

    protected List getTaskSummaries() {

        // An empty list counts as unbuilt, so it is rebuilt on every call while no manager has
        // task summaries.
        if (taskSummaries == null || taskSummaries.size() == 0) {

            updateTaskSummaries();
        }

        // Returns the shared cached list itself, not a copy.
        return taskSummaries;
    }

    protected List getTaskSummaries(String managerId) {

        ManagerSummary managerSummary = (ManagerSummary) managerSummaries.get(managerId);

        // Unknown managers give null rather than an empty list.
        if (managerSummary == null)
            return null;

        return managerSummary.getTaskSummaries();
    }

    protected List getTaskSummaries(String managerId, String workerId) {

        ManagerSummary managerSummary = (ManagerSummary) managerSummaries.get(managerId);

        if (managerSummary == null)
            return null;

        return managerSummary.getTaskSummaries(workerId);
    }

    protected List getTaskSummaries(String managerId, String workerId, String threadId) {

        ManagerSummary managerSummary = (ManagerSummary) managerSummaries.get(managerId);

        if (managerSummary == null)
            return null;

        return managerSummary.getTaskSummaries(workerId, threadId);
    }

    private void updateTaskSummaries() {

        // The synchronized list is created once and later emptied and refilled in place, so
        // existing holders see the new contents.
        if (taskSummaries == null)
            taskSummaries = Collections.synchronizedList(new ArrayList());
        else
            clearTaskSummaries();

        for (Enumeration e = managerSummaries.elements(); e.hasMoreElements();) {

            ManagerSummary ms = (ManagerSummary) e.nextElement();

            // Each manager's summaries are merged into the one shared list.
            TaskSummaryUtil.mergeLists(ms.getTaskSummaries(), taskSummaries);
        }
    }

    private void clearTaskSummaries() {
        if (taskSummaries != null)
            taskSummaries.clear();
    }

}
