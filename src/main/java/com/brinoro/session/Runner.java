package com.brinoro.session;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.jdesktop.swingworker.SwingWorker;

/**
 * The Runner is responsible to coordinate the updating the GUI with new information from the worker and
 * the stop of all worker when we are running enough time slots. It uses a polling thread to check the state
 * of the workers regularly and request new information from the worker, update the GUI and see if we need
 * to compact the time slots.
 */
public class Runner {

  protected Session session;
  private PollThread pollThread;
  protected boolean stoppedGracefully;

  public Runner(Session session) {
    this.session = session;
  }

  public void start() {
    stoppedGracefully = true;
    startRun();
  }

  public void stop() {
    stoppedGracefully = false;
    stopRun();
  }

  /**
   * Ends the run once no servers report running; otherwise it only asks the GUI to refresh. Not
   * before the poll thread has polled once: while the workers start, a reload may answer with
   * their state from before the start.
   */
  public void checkRunnerState() {
    if (session.isRunning() && getCurrentTimeSlotIndex() > 0) {
      if (session.checkIfServersRunning() == false) {
        // no longer any servers running
        stopRun();
      } else {
        fireStateChangeEvent(1);
      }
    }
  }

  public int getUpdateInterval() {
    if (pollThread != null) {
      return pollThread.getPollDelay();
    }

    // Without a poll thread, the user setting is used, converted from seconds to milliseconds.
    return 1000 * Session.getSession().getUserProps().getUpdateGUIFrequency().intValue();
  }

  public boolean isRunning() {
    return session.checkIfServersRunning();
  }

  /**
   * -1 means no poll thread is active.
   */
  protected int getCurrentTimeSlotIndex() {
    if (pollThread != null) {
      return pollThread.getTimeSlotIndex();
    }

    return -1;
  }

  protected void startRun() {
    Integer updateInt = session.getUserProps().getUpdateGUIFrequency();
    Integer maxSlots = session.getUserProps().getMaxTimeSlots();
    pollThread = new PollThread(updateInt.intValue(), maxSlots.intValue());
    pollThread.start();
  }

  /**
   * The poll thread ends with doneRun, which still needs its time slot index.
   */
  protected void stopRun() {
    if (pollThread != null) {
      pollThread.stop();
    }
  }

  /**
   * Reloads manager info for the final slot before stopping execution, then drops the thread
   * reference.
   */
  protected void doneRun() {
    session.getManagerProxy().reloadManager(getCurrentTimeSlotIndex(), null);
    session.stopExecution(!stoppedGracefully);
    pollThread = null;
  }

  /**
   * This thread takes care of requesting new information for each updateInt seconds from the workers.
   * It also compacts the number of time slots if we have specified a maximum number of time slots to load.
   */
  class PollThread implements Runnable, Observer {
    private long nextPollTime;
    private long lastPollTime;
    private int pollDelay;

    private int maxTimeSlots = 0;
    private int minTimeSlots = 40;
    private int timeSlotIndex = 0;
    private int compactSlotIndex = 0;

    private Thread myThread;
    Vector waitForManagers;

    PollThread(int delay, int maxTimeSlots) {
      // Converts seconds to milliseconds; 1 or less becomes one second.
      pollDelay = delay > 1 ? delay * 1000 : 1000;
      this.maxTimeSlots = maxTimeSlots;
      nextPollTime = System.currentTimeMillis() + pollDelay;
      myThread = new Thread(this, "PollThread");
      myThread.setPriority(Thread.NORM_PRIORITY - 1);
    }

    void start() {
      myThread.start();
    }

    synchronized int getPollDelay() {
      return pollDelay;
    }

    synchronized int getTimeSlotIndex() {
      return timeSlotIndex;
    }

    synchronized void stop() {
      if (myThread != null)
        myThread.interrupt();
      myThread = null;
      super.notify();
    }

    /**
     * Wait until the agents are started. Keep requesting for manager information
     * during this startup time.
     */
    boolean waitUntilStarted() {
      Thread thisThread = Thread.currentThread();
      while (myThread == thisThread) {
        // Sleeps at most 10 s per round and gives up after 60 s in total, or when stopped. For
        // example, a 4 s delay allows 15 rounds. The outer loop body runs at most once.
        long startSleepTime = pollDelay > 10000 ? 10000 : pollDelay;
        long maxWaitForStartTime = 60000;
        long waitForStartTime = 0;
        while (waitForStartTime < maxWaitForStartTime && myThread == thisThread) {
          try { Thread.sleep(startSleepTime); }catch(InterruptedException ex) {}
          session.getManagerProxy().reloadManagers(false);
          if (isWorkersStarted()) {
            return true;
          }
          waitForStartTime += startSleepTime;
        }
        return false;
      }
      // Thread stopped
      return false;
    }

    public void run() {
      Thread thisThread = Thread.currentThread();
      boolean isStarted = waitUntilStarted();
      if (!isStarted) {
        System.out.println("Warning: not all workers started?");
      }
      nextPollTime = System.currentTimeMillis();

      while (myThread == thisThread) {
        // fire event to force the GUI to use the new manager information
        fireStateChangeEvent(1);

        // Give the GUI a chance to run and use the current manager information
        Thread.yield();

        // reload managers for this current timeslot
        reloadAndWaitForManagerInformation();

        if (isRunning()) {
          if (compactIfNeeded()) {
            // If we needed to compact the number of time slots, lets increase the wait time
            // and use only the compacted time slots going forwards.
            pollDelay *= 2;
            System.out.println("New update interval: " + pollDelay/1000);
          } else {
            timeSlotIndex++;
          }

          // Wait until the next poll time
          long sleepTime = nextPollTime - System.currentTimeMillis();
          // If the reload overran the next poll time, it still pauses 100 ms before the next
          // round.
          if (sleepTime <= 0) {
            sleepTime = 100;
          }

          try { Thread.sleep(sleepTime); }catch(InterruptedException ex) {}
          if (isWorkersRunning()) {
            // Keep on looping
          } else {
            myThread = null;
          }
        } else {
          myThread = null;
        }
      }
      doneRun();
    }

    private void reloadAndWaitForManagerInformation() {
      // Wait until we have gotten new information from the managers
      synchronized(this) {
        lastPollTime = System.currentTimeMillis();

        reloadManagerInfo();

        nextPollTime = lastPollTime + pollDelay;

        long waitDelay = nextPollTime - lastPollTime;
        // waitDelay always equals pollDelay. The monitor is held from the reload request into
        // wait(), so update() cannot signal before the wait starts.
        try { super.wait(waitDelay); }catch(InterruptedException ex) {}
      }
    }

    private boolean compactIfNeeded() {
      boolean lowOnMemory = session.isLowOnMemory();
      // Compacts when slots exceed maxTimeSlots. When memory is low, it compacts once there are
      // over 40 slots and over 20 new since the last compaction. For example, with a max of 100,
      // slot 101 compacts.
      if (timeSlotIndex <= maxTimeSlots && (!lowOnMemory || (timeSlotIndex <= minTimeSlots || ((timeSlotIndex - compactSlotIndex) <= 20)))) {
        return false;
      }
      if (lowOnMemory) {
        System.out.println("Warning: low on memory. Compacting number time slots from: " + timeSlotIndex + " to: " + (timeSlotIndex/2));
      } else {
        System.out.println("Warning: Timeslot more than max time slots. Compacting number time slots from: " +
                timeSlotIndex + " to: " + (timeSlotIndex/2));
      }

      // The requested time slots is more than the maximum allowed, we will ask the manager to
      // compact the time slots we got to 1/2 of the time slots
      synchronized(this) {
        // The returned count replaces the slot index and becomes the baseline for the 20-slot
        // low-memory rule.
        timeSlotIndex = Session.getSession().getResultStore().compactTimeSlots(pollDelay * 2);
        compactSlotIndex = timeSlotIndex;

        if (lowOnMemory) {
          System.gc();
          session.resetLowOnMemory();
        }
      }
      return true;
    }

    private boolean isWorkersStarted() {
      return session.getManagerProxy().isWorkersStarted();
    }

    private boolean isWorkersRunning() {
      return session.getManagerProxy().isWorkersRunning();
    }

    private synchronized void reloadManagerInfo() {
      session.getManagerProxy().reloadManager(timeSlotIndex, this);
    }

    /**
     * Observers callback when reload from informed from managers is completed.
     */
    public synchronized void update(Observable o, Object arg) {
      super.notify();
    }
  }

  protected void fireStateChangeEvent(final int type) {
    SwingWorker worker = new SwingWorker<Void, Void>() {
      protected Void doInBackground() throws Exception {
        Session.getSession().getEventManager().fireExecutionStateChanged(Runner.this, type);
        return null;
      }
    };
    worker.execute();
  }
}
