/*
 * Read-side contract over stored results. It covers manager infos by name, a time slot model, and
 * task summaries and execution times narrowed step by step by manager, task and session names. It
 * also gives the run start time, the current slot interval and whether anything was reported.
 */
package com.brinoro.result;

import com.brinoro.base.ManagerInfo;

import java.util.List;
import java.util.Vector;

/**
 * Interface for classes implementing access to results.
 */
public interface ResultAccess {

  public Vector<ManagerInfo> getManagerInfos();

  public ManagerInfo getManagerInfo(String mName);

  public void clearAllManagerInfo();

  public TimeSlotModel getTimeSlotModel();

  public List getTaskSummaries();

  public List getTaskSummaries(String mName);

  public List getTaskSummaries(String mName, String taskName);

  public List getTaskSummaries(String mName, String taskName, String sessionName);

  public long getStartTime();

  public int getCurrentSlotIntervalTime();

  public long getExecTime();

  public long getExecTime(String mName);

  public long getExecTime(String mName, String sessionName);

  public long getExecTime(String mName, String sessionName, String taskName);

  public boolean hasAnyResultsReported();
}
