/*
 * Replays stored worker history as a timed run. startRun merges the storage info of every worker
 * with storage available into one time range and slot count, then starts a StoragePollThread that
 * walks equal-width time slices. Each step fires a GUI refresh, asks the manager proxy to reload
 * manager state from storage for that slice, and waits until the reload's observer callback or the
 * delay wakes it. When the thread ends, after the last slot or via stopRun, it records the reached
 * slot in lastTimeSlotIndex and calls doneRun, which ends execution and reloads the manager at
 * that slot.
 */
package com.brinoro.session;

import com.brinoro.base.WorkerStorageInfo;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class PersistentStorageRunner extends Runner {
  private StoragePollThread storagePollThread;
  private int noOfSlots;
  private int lastTimeSlotIndex = -1;

  public PersistentStorageRunner(Session session) {
    super(session);
  }

  public void checkRunnerState() {
    // State is driven by the storage poll thread
  }

  public boolean isRunning() {
    return storagePollThread == null ? false : storagePollThread.isRunning();
  }

  /**
   * Integer percent of slots replayed, e.g. slot 50 of 200 gives 0.25 and returns 25; gives 0
   * while the index is 0, or -1 with no thread.
   */
  public int getPrecentageDone() {
    int slotIndex = getCurrentTimeSlotIndex();
    if (slotIndex > 0 && noOfSlots > 0) {
      float percentage = slotIndex;
      percentage = percentage / noOfSlots;
      return (int) (percentage * 100f);
    }

    return 0;
  }

  protected int getCurrentTimeSlotIndex() {
    return (storagePollThread != null ? storagePollThread.getTimeSlotIndex() : -1);
  }

  protected void startRun() {
    // Find the max time period for the storage and set up a timer to go through the time steps
    // and load information from storage. Reload the manager based on the manager state at different point
    // during the timeline.
    List<WorkerStorageInfo> list = Session.getSession().getManagerProxy().getStorageInfo();
    if (list == null || list.size() == 0) {
      return;
    }

    WorkerStorageInfo totalWSI = new WorkerStorageInfo();
    // Starting at Long.MAX_VALUE lets the first Math.min take the first worker's start time.
    totalWSI.setStartTime(Long.MAX_VALUE);
    for (WorkerStorageInfo wsi : list) {
      if (wsi != null && wsi.isStorageAvailable()) {
        // We use the max no of slots
        totalWSI.setNoOfSlots(Math.max(totalWSI.getNoOfSlots(), wsi.getNoOfSlots()));
        totalWSI.setStartTime(Math.min(totalWSI.getStartTime(), wsi.getStartTime()));
        totalWSI.setEndTime(Math.max(totalWSI.getEndTime(), wsi.getEndTime()));
      }
    }
    // Nothing is replayed unless the merged slot count is positive, which also keeps the later
    // division by noOfSlots from being by zero.
    if (totalWSI.getNoOfSlots() <= 0) {
      return;
    }
    session.setServersRunning(true);
    fireStateChangeEvent(0);
    session.getResultStore().executionStarted(totalWSI.getStartTime());

    // Capped at 200 slots, e.g. a range of 1,000,000 ms with 500 stored slots gives 200 slots of
    // 5000 ms each; integer division drops any remainder.
    noOfSlots = Math.min(totalWSI.getNoOfSlots(), 200);
    long execTime = totalWSI.getEndTime() - totalWSI.getStartTime();
    long slotInterval = (execTime / noOfSlots);

    // A delay of 10 means each slot waits at most 10,000 ms for its reload to answer.
    storagePollThread = new StoragePollThread(10, noOfSlots, totalWSI.getStartTime(), slotInterval);
    storagePollThread.start();
  }

  protected void stopRun() {
    if (storagePollThread != null) {
      storagePollThread.stop();
    }
    storagePollThread = null;
  }

  protected void doneRun() {
    session.stopExecution(!stoppedGracefully);
    // Uses the slot the poll thread reached, stored just before it called doneRun.
    session.getManagerProxy().reloadManager(lastTimeSlotIndex, null);
    storagePollThread = null;
  }

  class StoragePollThread implements Runnable, Observer {
    private int waitDelay = 10000;
    private int timeSlotIndex = 0;

    private int noOfSlots;
    private long startTime;
    private long slotInterval;

    private Thread myThread;
    Vector waitForManagers;

    StoragePollThread(int delay, int noOfSlots, long startTime, long slotInterval) {
      this.noOfSlots = noOfSlots;
      this.startTime = startTime;
      this.slotInterval = slotInterval;
      // Delays of 1 or less fall back to 1000 ms.
      waitDelay = delay > 1 ? delay * 1000 : 1000;
      myThread = new Thread(this, "StoragePollThread");
      myThread.setPriority(Thread.NORM_PRIORITY - 1);
    }

    void start() {
      myThread.start();
    }

    boolean isRunning() {
      return myThread != null;
    }

    synchronized int getTimeSlotIndex() {
      return timeSlotIndex;
    }

    /**
     * Clearing myThread makes the run loop exit at its next check; notify ends a pending wait
     * early.
     */
    synchronized void stop() {
      if (myThread != null)
        myThread.interrupt();
      myThread = null;
      super.notify();
    }

    public void run() {
      long from = startTime;
      Thread thisThread = Thread.currentThread();
      while (myThread == thisThread) {
        // Wait until Swing thread can handle it
        try { Thread.sleep(50); }catch(InterruptedException ex) {}

        // fire event to force the GUI to be updated
        fireStateChangeEvent(1);

        Thread.yield();
        synchronized(this) {
          // Slot k covers startTime plus k to k+1 intervals, since from advances by one interval
          // per step.
          long to = from + slotInterval;
          reloadManagerInfo(from, to);
          timeSlotIndex++;
          from += slotInterval;
          // Wakes early when update reports the reload finished or stop is called; otherwise after
          // waitDelay.
          try { super.wait(waitDelay); }catch(InterruptedException ex) {}

          // Check if we are done
          if (timeSlotIndex >= noOfSlots) {
            myThread = null;
          }
        }
      }
      lastTimeSlotIndex = timeSlotIndex;
      doneRun();
    }

    /**
     * Passes this thread as observer so the reload's completion calls update.
     */
    private synchronized void reloadManagerInfo(long from, long to) {
      session.getManagerProxy().reloadManagerFromStorage(timeSlotIndex, from, to, this);
    }

    // Observers callback when reload from informed from managers is completed.
    public synchronized void update(Observable o, Object arg) {
      super.notify();
    }
  }
}
