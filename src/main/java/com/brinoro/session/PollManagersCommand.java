/*
 * Reloads a fixed set of managers in parallel and reports when all have answered or time runs out.
 * execute starts a background worker that launches one SwingWorker per manager; each one's done
 * step removes its manager from waitForManagers and notifies, while the main worker waits until
 * the list is empty, stop clears isRunning, or twenty seconds pass. Observers are then notified,
 * or with none the runner checks its own state, and when the main worker is done a state change
 * for "all" managers is fired. The constructor taking a time range makes reloads read stored
 * results for that slice instead of cached live info.
 */
package com.brinoro.session;

import com.brinoro.base.ServerInfo;
import com.brinoro.base.WorkerManagerServerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.jdesktop.swingworker.SwingWorker;

public class PollManagersCommand extends Observable {
  private static final int MAX_WAIT_TIME = 20000;
  private static final int WAIT_TIME = 4000;

  private ManagerProxy managerProxy;
  private List<ServerInfo> waitForManagers;
  private boolean isRunning;
  private int timeSlotIndex;
  private boolean usePersistence = false;
  private long from;
  private long to;

  PollManagersCommand(ManagerProxy managerProxy, Vector<ServerInfo> managers, int timeSlotIndex, Observer observer) {
    this.managerProxy = managerProxy;
    this.timeSlotIndex = timeSlotIndex;
    // A copy, so removing answered managers leaves the caller's vector unchanged.
    waitForManagers = new ArrayList<ServerInfo>(managers.size());
    for (ServerInfo manager : managers) {
      waitForManagers.add(manager);
    }
    if (observer != null)
      addObserver(observer);
  }

  PollManagersCommand(ManagerProxy managerProxy, Vector<ServerInfo> managers, int timeSlotIndex, long from, long to, Observer observer) {
    this(managerProxy, managers, timeSlotIndex, observer);
    usePersistence = true;
    this.from = from;
    this.to = to;
  }

  void execute() {
    SwingWorker worker = new SwingWorker<Void, Void>() {
      protected Void doInBackground() throws Exception {
        reloadInformation();
        waitForeReloadCompleted();
        reloadCompleted();
        return null;
      }

      protected void done() {
        finished();
      }
    };
    worker.execute();
  }

  synchronized boolean isRunning() {
    return isRunning;
  }

  /**
   * Also notifies observers so a caller waiting on its update callback resumes.
   */
  synchronized void stop() {
    isRunning = false;
    super.notify();
    // Make sure that all hanging observers gets resumed.
    notifyMyObservers();
  }

  private synchronized void reloadInformation() {
    isRunning = true;
    for (ServerInfo manager : waitForManagers) {
      reloadManager((WorkerManagerServerInfo) manager);
    }
  }

  private void waitForeReloadCompleted() {
    long startTime = System.currentTimeMillis();
    synchronized(this) {
      while (waitingForManagers() && isRunning) {
        // Check if we have timed out
        if ((System.currentTimeMillis() - startTime) >= MAX_WAIT_TIME) {
          break;
        }
        try { super.wait(WAIT_TIME); }catch(InterruptedException ex) {}
      }
    }
  }

  private void reloadCompleted() {
    // With no observer nobody else drives the runner, so its state is checked here.
    if (countObservers() <= 0) {
      Session.getSession().getRunner().checkRunnerState();
    }
    notifyMyObservers();
    synchronized(this) {
      isRunning = false;
    }
  }

  private void finished() {
    managerProxy.fireManagerStateChanged("all", 0);
  }

  private void notifyMyObservers() {
    // Observable only notifies after setChanged, so this must come first.
    setChanged();
    if (countObservers() > 0) {
      notifyObservers();
    }
  }

  private boolean waitingForManagers() {
    return waitForManagers != null && waitForManagers.size() > 0 ? true : false;
  }

  void reloadManager(final ServerInfo serverInfo) {
    SwingWorker worker = new SwingWorker<Void, Void>() {
      protected Void doInBackground() throws Exception {
        doReloadManager((WorkerManagerServerInfo) serverInfo);
        return null;
      }

      protected void done() {
        managerReloaded(serverInfo);
      }
    };
    worker.execute();
  }

  private void doReloadManager(WorkerManagerServerInfo serverInfo) {
    // Persistence mode loads stored results for the from..to slice; otherwise cached live manager
    // info is refreshed.
    if (usePersistence) {
      managerProxy.doUpdateResultFromStorage(serverInfo, timeSlotIndex, from, to);
    } else {
      managerProxy.updateCachedManagerInfo(serverInfo, true, timeSlotIndex, true);
    }
  }

  /**
   * Runs in the per-manager done step; synchronized so the removal and notify pair with the wait
   * loop's checks.
   */
  private synchronized void managerReloaded(ServerInfo serverInfo) {
    waitForManagers.remove(serverInfo);
    notify();
  }
}
