package com.brinoro.result;

import com.brinoro.base.ManagerInfo;
import com.brinoro.base.ManagerSummary;

/**
 * Interface for classes implementing a result store.
 */
public interface ResultStore {

  /**
   * compactTimeSlots locates intervals by its callTime, so that value must be on the same time
   * scale as the start time passed here.
   */
  public void executionStarted(long startTime);

  public void executionStopped();

  public void storeManagerInfo(ManagerInfo mInfo);

  /**
   * Store a new Task summary in the store.
   *
   * @param mName   The manager name
   * @param ts      The task summary
   * @param slot    The timeSlot within the Mgr Info
   * @param storeTS If true store timeslot summary for the Task.
   */
  public void storeManagerSummary(String mName, ManagerSummary ts, int slot,
      boolean storeTS);

  public void removeManagerInfo(String mInfoName);

  /**
   * Compact all time slot info before and including the interval that given call
   * time falls into. If allocated storage for summaries are used, only the dats
   * from deepest level in the task tree will be updated with global. Lower
   * values will be merged as local timeSlots.
   *
   * @param callTime the time for timeslot compacting
   */
  public int compactTimeSlots(long callTime);
}
