/*
 * Acts as the client side of remote WorkerManager objects listed by the session's naming server,
 * keeping a cache of their ManagerInfo snapshots that is written through the ResultStore and read
 * back through ResultAccess. Public calls mostly read that cache or hand remote work to a
 * SwingWorker, whose done() or a later event through the session's event manager tells listeners
 * that manager state changed. Refreshes go through a single PollManagersCommand held in a field,
 * and each new refresh stops and replaces it. Creating, restarting and loading workers normally
 * end in waitForWorkerNodes, which polls the cache until the new workers report ready, with
 * state-change events switched off through a shared flag meanwhile. Starting an execution clears
 * cached manager info, records the start time, and clears results and logs for every manager
 * before any manager's workers are started.
 */
package com.brinoro.session;

import com.brinoro.base.FailedTaskResultsMap;
import com.brinoro.base.FailedTaskSummary;
import com.brinoro.base.ManagerInfo;
import com.brinoro.base.ManagerResult;
import com.brinoro.base.ManagerSummary;
import com.brinoro.base.NamingException;
import com.brinoro.base.NamingServer;
import com.brinoro.base.ServerInfo;
import com.brinoro.base.WorkerInfo;
import com.brinoro.base.WorkerManager;
import com.brinoro.base.WorkerManagerServerInfo;
import com.brinoro.base.WorkerStorageInfo;
import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.result.ResultAccess;
import com.brinoro.result.ResultStore;
import com.brinoro.session.event.ProxyExceptionEvent;
import com.brinoro.task.log.LogRecord;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.result.TaskPath;
import com.brinoro.worker.WorkerSettings;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Vector;

import org.jdesktop.swingworker.SwingWorker;

import se.pureit.util.i18n.I18N;

/**
 * Several public entry points and the cache-status helpers are synchronized on this instance; the
 * remote work those entry points start often runs later on SwingWorker threads, which take the
 * lock only when they call back into a synchronized helper.
 */
public class ManagerProxy {

    /**
     * Supplies the result store and access, the naming server, user properties, the scenario model
     * and the running flag; events are instead fired through the static Session.getSession().
     */
    Session session;
    /**
     * Last manager server list fetched from naming. getManagerServers reuses it unless asked to
     * fetch again, and a failed fetch leaves the previous list in place, or null if no fetch has
     * ever succeeded.
     */
    Vector<ServerInfo> currentManagerServers;
    /**
     * Milliseconds added to the current time in waitForWorkerNodes to form its deadline, so new
     * workers are awaited for about 30 s plus at most one 2000 ms poll.
     */
    private static final int workerCreateWaitTime = 30000;

    /**
     * The one poll this proxy tracks; doUpdateAllManagers and doUpdateAllManagersFromStorage stop
     * a running poll before replacing it, and doStopAllWorkers reads it so as not to replace one
     * that is still running.
     */
    private PollManagersCommand pollManagersCommand;
    /**
     * Gate read by fireManagerStateChanged and fireBusyStateChanged. It is off while
     * doLoadManagers waits for old workers and while waitForWorkerNodes polls, and back on at
     * their ends. Several done() methods and doStart call the event manager directly, so their
     * events are not gated.
     */
    private boolean doFireManagerStateChangedEvent = true;

    /**
     * Write side of the manager cache: stores ManagerInfo and per-slot ManagerSummary values,
     * records the execution start, and removes managers that naming no longer lists.
     */
    private ResultStore resultStoreImpl;
    /**
     * Read side of the same cache; the bulk operations here enumerate its getManagerInfos()
     * vector, and a null vector makes them return early.
     */
    private ResultAccess resultAccessImpl;

    /**
     * Locally edited worker settings keyed by WorkerInfo.getId(). updateLogicalNames lays them
     * over each ManagerInfo fetched in updateCachedManagerInfo, so a refresh keeps the local edits
     * instead of the values the manager reports; entries stay until clearWorkerSettingsMap.
     */
    private Map<String, WorkerSettings> workerSettingsMap = new HashMap<String, WorkerSettings>();

    /**
     * When true, printError also prints the exception's stack trace after its message.
     */
    private static boolean PRINT_STACK_TRACE = false;
    /**
     * Read once at class load: true if the system property brinoro.scenario.byvalue is set to any
     * value. Then doStartWorkers and startIfRunning push the scenario model only when worker
     * persistence is on; when false they always push it.
     */
    private static boolean SCENARIO_BY_VALUE = System.getProperty("brinoro.scenario.byvalue") != null;

    /**
     * Store and access are taken from the session once here and used for the proxy's whole life.
     */
    public ManagerProxy(Session session) {
        this.session = session;
        resultStoreImpl = session.getResultStore();
        resultAccessImpl = session.getResultAccess();
    }

    /**
     * Returns at once; the background thread creates the workers and hands them to
     * waitForWorkerNodes, whose done() fires the state change. There is no done() here, so when
     * the manager can't be resolved the call ends with no event.
     */
    public void createWorkers(final String managerId,
            final int noOfWorkers,
            final int noOfThreads) {
        SwingWorker worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                doCreateWorkers(managerId, noOfWorkers, noOfThreads);
                return null;
            }
        };
        worker.execute();
    }

    /**
     * The refresh uses slot -1, which fetches ManagerInfo without a summary. done() fires the
     * state change straight through the event manager, bypassing the gate flag, whether or not
     * adding threads or the refresh succeeded.
     */
    public synchronized void createWorkerThreads(final String managerId,
            final String workerId,
            final int noOfThreads) {
        SwingWorker worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                doCreateWorkerThreads(managerId, workerId, noOfThreads);
                updateCachedManagerInfo(managerId, -1);
                return null;
            }

            @Override
            protected void done() {
                Session.getSession().getEventManager().fireManagerStateChanged(this,
                        managerId,
                        1);
            }
        };
        worker.execute();
    }

    /**
     * All restart work, including each remote recreateWorkers call, runs on one background thread;
     * each manager's readiness wait then runs on its own SwingWorker.
     */
    public void restartWorkers() {
        SwingWorker worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                doRestartWorkers();
                return null;
            }
        };
        worker.execute();
    }

    /**
     * Order matters: cached manager info is cleared and the execution start time recorded before
     * any start request goes out, and doStartAllWorkers then clears results on every manager
     * before starting any of them.
     */
    public void startExecution() {
        this.resultAccessImpl.clearAllManagerInfo();
        this.resultStoreImpl.executionStarted(System.currentTimeMillis());
        this.doStartAllWorkers();
    }

    /**
     * Returns before the stop completes; the stop requests, the follow-up refreshes and the final
     * reload all run on a background thread.
     */
    public void stopExecution(boolean gracefully) {
        this.doStopAllWorkers(gracefully);
    }

    /**
     * Answers from the cache only: true if some manager has a worker with at least one thread
     * entry, subject to the ERROR and FATAL rule in checkIfWorkersDefined(ManagerInfo).
     */
    public boolean isWorkersDefined() {
        return this.checkIfWorkersDefined();
    }

    /**
     * Cache only: true as soon as any cached worker or worker thread reports RUNNING.
     */
    public boolean isWorkersRunning() {
        return this.checkIfWorkersRunning();
    }

    /**
     * Cache only: true when the number of workers reporting started reaches the number of all
     * cached workers.
     */
    public boolean isWorkersStarted() {
        return this.checkIfWorkersStarted();
    }

    /**
     * Fetches the server list from naming again, drops cached managers naming no longer lists, and
     * starts a new poll of every listed server with slot -1, meaning info without summaries.
     */
    public void reloadManagers() {
        this.initCachedManagerInfos(true);
    }

    /**
     * With getFromNaming false the last fetched server list is reused, unless none has been
     * fetched yet.
     */
    protected void reloadManagers(boolean getFromNaming) {
        this.initCachedManagerInfos(getFromNaming);
    }

    /**
     * Polls every server from the last fetched list for the given slot, stopping any poll still
     * running; the observer is handed to the new PollManagersCommand.
     */
    protected void reloadManager(int timeSlotIndex, Observer o) {
        doUpdateAllManagers(this.getManagerServers(false), timeSlotIndex, o);
    }

    /**
     * Refreshes one manager's cached info on a background thread and fires a state change when
     * done.
     */
    public void reloadManager(String managerId) {
        this.doReloadManager(managerId);
    }

    /**
     * Passes false, so each manager's killWorkers call is made in turn on the calling thread while
     * this lock is held, unlike the per-manager variants.
     */
    public synchronized void removeAllWorkers() {
        this.doRemoveAllWorkers(false);
    }

    /**
     * Looks the manager up in the cache and kills its workers on a background thread; unknown ids
     * and managers that getManager can't resolve are ignored.
     */
    public synchronized void removeWorkers(String managerId) {
        this.doRemoveWorkers(managerId);
    }

    /**
     * Removes the whole worker: with a null thread id the id sent to the manager is the worker id
     * unchanged.
     */
    public synchronized void removeWorker(final String managerId,
            final String workerId) {
        this.removeWorker(managerId, workerId, null);
    }

    /**
     * The id sent to killWorker is workerId alone or workerId.threadId: worker w1 with thread 3
     * gives w1.3. After the kill the manager's cache entry is refreshed without a summary, and
     * done() fires the state change directly.
     */
    public synchronized void removeWorker(final String managerId,
            final String workerId,
            final String threadId) {
        String tmp = workerId;
        if (threadId != null) {
            tmp = workerId + "." + threadId;
        }
        // Copied into a final local so the anonymous SwingWorker can capture it.
        final String workerThreadId = tmp;

        SwingWorker worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                doRemoveWorker(managerId, workerThreadId);
                updateCachedManagerInfo(managerId, -1);
                return null;
            }

            @Override
            protected void done() {
                Session.getSession().getEventManager().fireManagerStateChanged(this,
                        managerId,
                        1);
            }
        };
        worker.execute();
    }

    /**
     * Records the new settings in two places: in workerSettingsMap under wi.getId(), which later
     * refreshes reapply, and on the currently cached WorkerInfo matched by wi.getWorkerId(). No
     * remote call is made here; doWorkerInfoChange sends settings to managers at start.
     */
    public synchronized void workerInfoChanged(String managerId, WorkerInfo wi) {
        workerSettingsMap.put(wi.getId(), wi.getWorkerSettings());
        WorkerInfo cachedWI = getCachedWorkerInfo(managerId, wi.getWorkerId());
        if (cachedWI != null) {
            cachedWI.setWorkerSettings(wi.getWorkerSettings());
        }
    }

    /**
     * One trimmed entry per cached worker whose settings carry logical names, in manager then
     * worker order.
     */
    public List<String> getLogicalNames() {
        return doGetLogicalNames();
    }

    /**
     * After clearing, later refreshes keep whatever settings the managers report, since
     * updateLogicalNames finds nothing to lay over them.
     */
    public void clearWorkerSettingsMap() {
        workerSettingsMap.clear();
    }

    /**
     * Unknown manager ids are ignored; otherwise the manager is unregistered from naming and
     * killed on a background thread, after which the server list is reloaded from naming.
     */
    public synchronized void killManager(String managerId) {
        doKillManager(managerId);
    }

    /**
     * Asks every cached manager and merges the answers; null only when the cache holds no manager
     * vector.
     */
    public FailedTaskSummary getFailedTaskSummary() {
        return doGetFailedTaskSummary();
    }

    /**
     * Combines each manager's map for the given task path; managers that can't be resolved or fail
     * contribute nothing.
     */
    public FailedTaskResultsMap getFailedTaskResultsMap(TaskPath path) {
        return doGetFailedTaskResultsMap(path);
    }

    /**
     * Collects failed results from every manager; max is passed to each manager separately, so
     * with max 50 and three managers the combined list can hold up to 150 entries.
     */
    public List<BasicTaskResult> getFailedTaskResults(TaskPath path,
            String key, int max) {
        return doGetFailedTaskResults(path, key, max);
    }

    /**
     * Returns the cache vector from ResultAccess as it is, or null when there is none.
     */
    public Vector getManagerInfos() {
        return this.resultAccessImpl.getManagerInfos();
    }

    /**
     * Manager ids in the cache's order, or null when there is no cache vector; no remote call is
     * made.
     */
    public String[] getManagers() {
        Vector mgrInfos = this.resultAccessImpl.getManagerInfos();
        if (mgrInfos == null) {
            return null;
        }
        String[] ret = new String[mgrInfos.size()];
        int i = 0;
        Enumeration e = mgrInfos.elements();
        while (e.hasMoreElements()) {
            ManagerInfo managerInfo = (ManagerInfo) e.nextElement();
            ret[i++] = managerInfo.getManagerId();
        }
        return ret;
    }

    public ManagerInfo getManagerInfo(String managerId) {
        return this.resultAccessImpl.getManagerInfo(managerId);
    }

    /**
     * Counts purely from the cache. Example: one manager with two workers of three threads each
     * plus another manager with no worker vector gives {2, 2, 6}.
     */
    public int[] getWorkerCounts() {
        int[] counts = new int[]{0, 0, 0};
        int nManagers = 0;
        int nWorkers = 0;
        int nThreads = 0;
        ManagerInfo managerInfo;
        Vector workerInfos;
        Vector workerThreadInfos;
        WorkerInfo workerInfo;
        Vector managerInfos = this.resultAccessImpl.getManagerInfos();
        if (managerInfos != null) {
            Enumeration e = managerInfos.elements();
            while (e.hasMoreElements()) {
                nManagers++;
                managerInfo = (ManagerInfo) e.nextElement();
                workerInfos = managerInfo.getWorkerInfo();
                if (workerInfos != null) {
                    Enumeration e1 = workerInfos.elements();
                    while (e1.hasMoreElements()) {
                        nWorkers++;
                        workerInfo = (WorkerInfo) e1.nextElement();
                        workerThreadInfos = workerInfo.getWorkerThreadInfo();
                        if (workerThreadInfos != null) {
                            Enumeration e2 = workerThreadInfos.elements();
                            while (e2.hasMoreElements()) {
                                nThreads++;
                                e2.nextElement();
                            }
                        }
                    }
                }
            }
        }
        // Index 0 holds managers, 1 workers and 2 threads; waitForWorkersDead reads index 1.
        counts[0] = nManagers;
        counts[1] = nWorkers;
        counts[2] = nThreads;
        return counts;
    }

    /**
     * Null, not an empty array, when the manager can't be resolved or the remote call fails.
     */
    public LogRecord[] getLogRecords(final String managerId,
            final String workerId, boolean clearLog) {
        return doGetLogRecords(managerId, workerId, clearLog);
    }

    /**
     * A failure here is only printed as a warning; no event is fired.
     */
    public void clearWorkerLog(String managerId, String workerId) {
        this.doClearLog(managerId, workerId);
    }

    /**
     * False for manager ids not in the cache; otherwise the same test as isWorkersRunning() for
     * one manager.
     */
    public boolean isWorkersRunning(String managerId) {
        return this.checkIfWorkersRunning(managerId);
    }

    /**
     * Null when there is no cache vector; managers that can't be resolved or fail are left out, so
     * the list can be shorter than the manager count.
     */
    public List<WorkerStorageInfo> getStorageInfo() {
        return doGetStorageInfo();
    }

    /**
     * Sends each cached WorkerInfo, carrying any local settings, to its manager; doStartWorkers
     * calls this just before the start request so the manager runs with those settings.
     */
    private void doWorkerInfoChange(ManagerInfo managerInfo) {
        Vector workerInfos = managerInfo.getWorkerInfo();
        if (workerInfos == null) {
            return;
        }
        WorkerInfo workerInfo;
        Enumeration e = workerInfos.elements();
        while (e.hasMoreElements()) {
            workerInfo = (WorkerInfo) e.nextElement();
            this.doWorkerInfoChange(managerInfo, workerInfo);
        }
    }

    /**
     * The manager is resolved again for each worker, so one that can't be resolved makes each call
     * return silently, while a remote failure for one worker is reported and the loop moves on to
     * the next worker.
     */
    private void doWorkerInfoChange(ManagerInfo mi, WorkerInfo wi) {
        if (mi != null) {
            WorkerManager manager = this.getManager(mi);
            if (manager == null) {
                return;
            }
            try {
                manager.updateWorkerInfoFor(wi);
            } catch (RemoteException ex) {
                this.error("Can't set properties for Manager", ex);
            }
        }
    }

    /**
     * Runs on each freshly fetched ManagerInfo before it is stored: a worker whose getId() has a
     * workerSettingsMap entry gets that entry in place of the settings the manager reported; other
     * workers keep the remote settings.
     */
    private void updateLogicalNames(ManagerInfo managerInfo) {
        if (managerInfo == null) {
            return;
        }
        Vector<WorkerInfo> workerInfos = managerInfo.getWorkerInfo();
        if (workerInfos == null) {
            return;
        }
        for (WorkerInfo wi : workerInfos) {
            WorkerSettings workerSettings = workerSettingsMap.get(wi.getId());
            if (workerSettings != null) {
                wi.setWorkerSettings(workerSettings);
            }
        }
    }

    /**
     * Returns an empty list, never null, when the cache is empty; order follows managers, then
     * their workers.
     */
    public List<String> doGetLogicalNames() {
        ArrayList<String> list = new ArrayList<String>();

        Vector managerInfos = this.getManagerInfos();
        if (managerInfos == null) {
            return list;
        }
        ManagerInfo managerInfo;
        Enumeration e = managerInfos.elements();
        while (e.hasMoreElements()) {
            managerInfo = (ManagerInfo) e.nextElement();
            doGetLogicalNames(managerInfo, list);
        }
        return list;
    }

    /**
     * Appends one trimmed entry per worker whose settings have logical names; duplicates are kept,
     * so two workers both set to " web " add "web" twice. Each WorkerInfo is expected to carry
     * settings, as getWorkerSettings() is dereferenced without a check.
     */
    public void doGetLogicalNames(ManagerInfo managerInfo,
            List<String> logicalNamesList) {
        if (managerInfo == null) {
            return;
        }
        Vector<WorkerInfo> workerInfos = managerInfo.getWorkerInfo();
        if (workerInfos == null) {
            return;
        }
        for (WorkerInfo wi : workerInfos) {
            String logicalNames = wi.getWorkerSettings().getLogicalNames();
            if (logicalNames != null) {
                logicalNamesList.add(logicalNames.trim());
            }
        }
    }

    /**
     * Linear search of one cached manager's workers by getWorkerId(); null when the manager, its
     * worker vector or a matching worker is missing. workerId must not be null, since equals is
     * called on it.
     */
    private WorkerInfo getCachedWorkerInfo(String managerId, String workerId) {
        ManagerInfo managerInfo = this.resultAccessImpl.getManagerInfo(managerId);
        if (managerInfo == null) {
            return null;
        }
        Vector workerInfos = managerInfo.getWorkerInfo();
        if (workerInfos == null) {
            return null;
        }
        WorkerInfo workerInfo;
        Enumeration e = workerInfos.elements();
        while (e.hasMoreElements()) {
            workerInfo = (WorkerInfo) e.nextElement();
            if (workerId.equals(workerInfo.getWorkerId())) {
                return workerInfo;
            }
        }
        return null;
    }

    /**
     * Info-only refresh with no summary and no slot clearing; the slot index 0 is never used
     * because getSummary is false. waitForWorkerNodes polls through this overload.
     */
    private void updateCachedManagerInfo(String managerId) {
        this.updateCachedManagerInfo(managerId, false, 0, false);
    }

    /**
     * A slot of 0 or above fetches the manager's result for that slot and clears the slot info; a
     * negative slot such as -1 is turned into an info-only refresh by the server-info overload.
     */
    private void updateCachedManagerInfo(String managerId, int timeSlotIndex) {
        this.updateCachedManagerInfo(managerId, true, timeSlotIndex,
                true);
    }

    /**
     * Resolves the manager id to its cached server info and delegates; an id not in the cache does
     * nothing, and an exception raised while reading the server info is reported with the manager
     * id rather than a host.
     */
    private void updateCachedManagerInfo(String managerId, boolean getSummary,
            int timeSlotIndex,
            boolean clearSlotInfo) {
        ManagerInfo managerInfo = this.resultAccessImpl.getManagerInfo(managerId);
        if (managerInfo == null) {
            return;
        }
        WorkerManagerServerInfo serverInfo;
        try {
            serverInfo = managerInfo.getServerInfo();
            updateCachedManagerInfo(serverInfo, getSummary, timeSlotIndex,
                    clearSlotInfo);
        } catch (Exception ex) {
            this.error(I18N.getString(ManagerProxy.class, "manager.error.rmi", new Object[]{managerId}), ex);
        }
    }

    /**
     * Core refresh for one server. A cached status of 2 skips the server without a remote call.
     * Otherwise it fetches either the ManagerResult for the slot, storing its summary, or the
     * plain ManagerInfo; then it resets the server's status, lays local settings over the info and
     * stores it. Any exception marks the cached server with an error message naming the host.
     */
    void updateCachedManagerInfo(WorkerManagerServerInfo serverInfo,
            boolean getSummary, int timeSlotIndex,
            boolean clearSlotInfo) {
        ManagerInfo managerInfo;
        String errorMsg;
        // getCachedManagerInfoStatus returns -1 for servers not in the cache, so newly listed
        // servers are always fetched.
        if (this.getCachedManagerInfoStatus(serverInfo) == 2) {
            return;
        }
        // Example: slot -1 with getSummary and clearSlotInfo both true becomes an info-only fetch
        // with nothing cleared.
        if (timeSlotIndex < 0) {
            clearSlotInfo = false;
            getSummary = false;
        }
        try {
            if (getSummary) {
                ManagerResult managerResult = this.getManagerResult(serverInfo,
                        timeSlotIndex, clearSlotInfo);
                managerInfo = managerResult.getManagerInfo();
                ManagerSummary managerSummary = managerResult.getManagerSummary();
                // Stored under the id in the freshly returned info, not the id of any cached
                // entry.
                this.resultStoreImpl.storeManagerSummary(managerInfo.getManagerId(),
                        managerSummary,
                        timeSlotIndex,
                        clearSlotInfo);
            } else {
                managerInfo = this.getManagerInfo(serverInfo);
            }
            // Reset before storing, so a server that failed on an earlier refresh has its error
            // status cleared once any fetch succeeds.
            this.updateCachedManagerInfoStatus(serverInfo, null);

            // Must run before storeManagerInfo, or the stored info would carry the manager's
            // settings instead of the local edits.
            this.updateLogicalNames(managerInfo);
            this.resultStoreImpl.storeManagerInfo(managerInfo);
        } catch (Exception ex) {
            errorMsg = I18N.getString(ManagerProxy.class, "manager.error.rmi",
                    new Object[]{serverInfo.getHost()});
            this.error(errorMsg, ex);
            this.updateCachedManagerInfoStatus(serverInfo, errorMsg);
        }
    }

    /**
     * Updates every cached entry whose server info equals the given one, not only the first: a
     * null message resets the status and any other message is set as the error. Matching uses
     * equals, so a separate but equal server-info object still finds its entry.
     */
    private synchronized void updateCachedManagerInfoStatus(WorkerManagerServerInfo serverInfo, String errorMsg) {
        Vector managerInfos = this.resultAccessImpl.getManagerInfos();
        if (managerInfos != null) {
            ManagerInfo managerInfo;
            Enumeration e = managerInfos.elements();
            while (e.hasMoreElements()) {
                managerInfo = (ManagerInfo) e.nextElement();
                WorkerManagerServerInfo checkServerInfo = managerInfo.getServerInfo();
                if (serverInfo.equals(checkServerInfo)) {
                    if (errorMsg == null) {
                        ((WorkerManagerServerInfo) managerInfo.getServerInfo()).resetStatus();
                    } else {
                        ((WorkerManagerServerInfo) managerInfo.getServerInfo()).setErrorStatus(errorMsg);
                    }

                }
            }
        }
    }

    /**
     * Status of the first cached entry whose server info equals the given one; -1 when there is no
     * cache vector or no match.
     */
    private synchronized int getCachedManagerInfoStatus(WorkerManagerServerInfo serverInfo) {
        Vector managerInfos = this.resultAccessImpl.getManagerInfos();
        if (managerInfos != null) {
            ManagerInfo managerInfo;
            Enumeration e = managerInfos.elements();
            while (e.hasMoreElements()) {
                managerInfo = (ManagerInfo) e.nextElement();
                WorkerManagerServerInfo checkServerInfo = (WorkerManagerServerInfo) managerInfo.getServerInfo();
                if (serverInfo.equals(checkServerInfo)) {
                    return ((WorkerManagerServerInfo) managerInfo.getServerInfo()).getStatus();
                }
            }
        }
        return -1;
    }

    /**
     * A null server list, as when naming has never answered, leaves the cache untouched. Otherwise
     * cached managers missing from the list are removed first, then every listed server is polled
     * info-only with slot -1.
     */
    private synchronized void initCachedManagerInfos(boolean getFromNaming) {
        Vector managers = this.getManagerServers(getFromNaming);
        if (managers == null) {
            return;
        }
        Vector managerInfos = resultAccessImpl.getManagerInfos();
        if (managerInfos != null) {
            ManagerInfo managerInfo;
            Enumeration e = managerInfos.elements();
            while (e.hasMoreElements()) {
                managerInfo = (ManagerInfo) e.nextElement();
                this.removeManagerInfoNotKnown(managerInfo, managers);
            }
        }
        doUpdateAllManagers(managers, -1, null);
    }

    /**
     * Stops a still-running poll before starting the new one, so this field never refers to two
     * polls at once.
     */
    private synchronized void doUpdateAllManagers(Vector managers, int timeSlotIndex, Observer o) {
        if (pollManagersCommand != null && pollManagersCommand.isRunning()) {
            pollManagersCommand.stop();
        }
        pollManagersCommand = null;
        pollManagersCommand = new PollManagersCommand(this, managers, timeSlotIndex, o);
        pollManagersCommand.execute();
    }

    /**
     * Only launching the SwingWorker happens under the lock; the refresh itself runs later on the
     * background thread, and done() fires the state change even if the refresh failed.
     */
    private synchronized void doReloadManager(final String managerId) {
        SwingWorker worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                updateCachedManagerInfo(managerId, -1);
                return null;
            }

            @Override
            protected void done() {
                Session.getSession().getEventManager().fireManagerStateChanged(this,
                        managerId,
                        1);
            }
        };
        worker.execute();
    }

    /**
     * Membership uses equals between the cached server info and the objects naming returned; a
     * manager that is not listed loses its cached info.
     */
    private void removeManagerInfoNotKnown(ManagerInfo managerInfo,
            Vector managers) {
        WorkerManagerServerInfo checkServerInfo = (WorkerManagerServerInfo) managerInfo.getServerInfo();
        if (!managers.contains(checkServerInfo)) {
            resultStoreImpl.removeManagerInfo(managerInfo.getManagerId());
        }
    }

    /**
     * Same as reloadManager(int, Observer), but the poll asks each manager for results in the from
     * to to range.
     */
    protected void reloadManagerFromStorage(int timeSlotIndex, long from, long to, Observer o) {
        doUpdateAllManagersFromStorage(this.getManagerServers(false), timeSlotIndex, from, to, o);
    }

    /**
     * Managers are asked one after another on the calling thread.
     */
    private List<WorkerStorageInfo> doGetStorageInfo() {
        Vector managerInfos = this.resultAccessImpl.getManagerInfos();
        if (managerInfos == null) {
            return null;
        }
        ArrayList<WorkerStorageInfo> list = new ArrayList<WorkerStorageInfo>();
        ManagerInfo managerInfo;
        Enumeration e = managerInfos.elements();
        while (e.hasMoreElements()) {
            managerInfo = (ManagerInfo) e.nextElement();
            WorkerStorageInfo wsi = doGetStorageInfo(managerInfo);
            if (wsi != null) {
                list.add(wsi);
            }
        }
        return list;
    }

    /**
     * A RemoteException is printed as a warning naming the manager, and null leaves that manager
     * out of the list.
     */
    private WorkerStorageInfo doGetStorageInfo(ManagerInfo managerInfo) {
        WorkerManager manager = this.getManager(managerInfo);
        if (manager == null) {
            return null;
        }
        WorkerStorageInfo info;
        try {
            info = manager.getStorageInfo();
            return info;
        } catch (RemoteException ex) {
            this.warning("Can't get persitent storage info for manager: "
                    + managerInfo.getManagerId()
                    + ".\n" + ex);
            return null;
        }
    }

    /**
     * Stops any running poll and starts one that reads results for the from to to range into the
     * given slot.
     */
    private synchronized void doUpdateAllManagersFromStorage(Vector managers,
            int timeSlotIndex,
            long from,
            long to,
            Observer o) {
        if (pollManagersCommand != null && pollManagersCommand.isRunning()) {
            pollManagersCommand.stop();
        }
        pollManagersCommand = null;
        pollManagersCommand = new PollManagersCommand(this,
                managers,
                timeSlotIndex,
                from,
                to,
                o);
        pollManagersCommand.execute();
    }

    /**
     * Unlike the cache refresh, this checks the status on the passed server-info object itself and
     * skips it when STATUS_DEAD. It stores only the summary, passing true for clearSlotInfo, and
     * leaves the cached ManagerInfo as it was; success clears the server's error status and
     * failure sets it.
     */
    void doUpdateResultFromStorage(WorkerManagerServerInfo serverInfo,
            int timeSlotIndex, long from, long to) {
        if (serverInfo.getStatus() == WorkerManagerServerInfo.STATUS_DEAD) {
            return;
        }
        ManagerInfo managerInfo;
        String errorMsg;
        try {
            ManagerResult managerResult = doGetManagerResult(serverInfo, from, to);
            managerInfo = managerResult.getManagerInfo();
            ManagerSummary managerSummary = managerResult.getManagerSummary();
            this.updateCachedManagerInfoStatus(serverInfo, null);
            this.resultStoreImpl.storeManagerSummary(managerInfo.getManagerId(),
                    managerSummary,
                    timeSlotIndex,
                    true);
        } catch (Exception ex) {
            errorMsg = I18N.getString(ManagerProxy.class, "manager.error.rmi",
                    new Object[]{serverInfo.getHost()});
            this.error(errorMsg, ex);
            this.updateCachedManagerInfoStatus(serverInfo, errorMsg);
        }
    }

    /**
     * The server's remote object is cast to WorkerManager; obtaining it may throw NamingException,
     * which the caller catches along with everything else.
     */
    private ManagerResult doGetManagerResult(WorkerManagerServerInfo info,
            long from, long to) throws RemoteException, NamingException {
        WorkerManager manager = (WorkerManager) info.getRemoteObject();
        return manager.getManagerResult(from, to);
    }

    private LogRecord[] doGetLogRecords(String managerId, String workerId,
            boolean clearLog) {
        // Resolved through the cache, so an unknown manager id returns null without any remote
        // call.
        WorkerManager manager = this.getCachedManager(managerId);
        if (manager == null) {
            return null;
        }
        try {
            LogRecord[] logRecords = manager.getLog(workerId, clearLog);
            return logRecords;
        } catch (RemoteException ex) {
            this.error("Can't get log for Worker: "
                    + managerId + "." + workerId + ".", ex);
            return null;
        }
    }

    private void doClearLog(String managerId, String workerId) {
        WorkerManager manager = this.getCachedManager(managerId);
        if (manager == null) {
            return;
        }
        try {
            manager.clearLog(workerId);
        } catch (RemoteException ex) {
            this.warning("Can't clear log for Worker: " + managerId + "." + workerId);
        }
    }

    /**
     * Called by doClearResults, so every start and restart clears all of a manager's logs before
     * anything else.
     */
    private void doClearAllLogs(ManagerInfo managerInfo) {
        WorkerManager manager = this.getManager(managerInfo);
        if (manager == null) {
            return;
        }
        try {
            manager.clearAllLogs();
        } catch (RemoteException ex) {
        }
    }

    /**
     * The properties are read on the calling thread before the background thread starts, so edits
     * made after this call are not sent.
     */
    protected void applyWorkerProperties() {
        final Hashtable<String, Serializable> props = this.session.getUserProps().getWorkerProperties();
        SwingWorker worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                doSetAllWorkerProperties(props);
                return null;
            }
        };
        worker.execute();
    }

    /**
     * Sends the same property table to every cached manager in turn.
     */
    private void doSetAllWorkerProperties(Hashtable<String, Serializable> props) {
        Vector managerInfos = resultAccessImpl.getManagerInfos();
        if (managerInfos == null) {
            return;
        }
        ManagerInfo managerInfo;
        Enumeration e = managerInfos.elements();
        while (e.hasMoreElements()) {
            managerInfo = (ManagerInfo) e.nextElement();
            doSetWorkerProperties(managerInfo, props);
        }
    }

    private void doSetWorkerProperties(ManagerInfo managerInfo,
            Hashtable<String, Serializable> props) {
        WorkerManager manager = this.getManager(managerInfo);
        if (manager == null) {
            return;
        }
        doSetWorkerProperties(manager, props);
    }

    /**
     * Failures are only printed, not passed to error(), so no proxy exception or busy-state event
     * follows.
     */
    private void doSetWorkerProperties(WorkerManager manager, Hashtable<String, Serializable> props) {
        try {
            manager.setProperties(props);
        } catch (RemoteException ex) {
            this.printError("Can't set properties for Manager", ex);
        }
    }

    /**
     * Always refreshes from naming first, even with nothing to load; a null or empty list stops
     * there and leaves the current workers in place.
     */
    protected void loadManagers(Vector managerInfos) {
        this.reloadManagers(true);
        if (managerInfos == null || managerInfos.isEmpty()) {
            return;
        }
        this.doLoadManagers(managerInfos);
    }

    /**
     * Rebuilds workers from saved templates: each template ManagerInfo names a cached manager and
     * lists WorkerInfo entries whose settings and thread counts are copied. The order is busy on,
     * all current workers killed on this thread, events gated off, a wait until the cache shows no
     * workers, then for each manager every worker created and awaited together.
     */
    private void doLoadManagers(Vector managerInfos) {
        String miTypeName;
        ManagerInfo mInfo;
        int num;
        String[] workerIds;

        // Fired while the gate is still open, so the busy event does go out; the matching busy-off
        // comes from waitForWorkerNodes or error().
        this.fireBusyStateChanged(true);
        this.doRemoveAllWorkers(false);
        this.doFireManagerStateChangedEvent = false;
        // Blocks this thread for up to twelve 3 s rounds, so creation starts only after the cache
        // shows no workers or the rounds run out.
        this.waitForWorkersDead();

        Enumeration e = managerInfos.elements();
        while (e.hasMoreElements()) {
            ManagerInfo miType = (ManagerInfo) e.nextElement();
            miTypeName = miType.getManagerId();
            // Templates naming managers not in the cache are skipped with a warning, as are
            // templates with no worker vector.
            mInfo = this.resultAccessImpl.getManagerInfo(miTypeName);
            if (mInfo == null) {
                this.warning("Manager: '" + miTypeName + "' doesn't exist. Ignored.");
                continue;
            }
            if (miType.getWorkerInfo() == null) {
                continue;
            }
            workerIds = new String[miType.getWorkerInfo().size()];
            num = 0;
            Enumeration e1 = miType.getWorkerInfo().elements();
            while (e1.hasMoreElements()) {
                WorkerInfo wiType = (WorkerInfo) e1.nextElement();
                // Only the number of thread entries in the template is used, not their contents.
                int noOfThreads = wiType.getWorkerThreadInfo().size();
                // wait is false, so all of this manager's workers are created first and then
                // awaited together by one waitForWorkerNodes call.
                String workerId = this.doCreateWorker(miTypeName,
                        wiType.getWorkerSettings(),
                        noOfThreads,
                        false);
                // The template is updated in place with the new id; a failed creation stores null,
                // which waitForWorkerNodes and startIfRunning skip.
                wiType.setWorkerId(workerId);
                workerIds[num++] = workerId;
            }
            // waitForWorkerNodes turns the gate off again straight away and back on only in its
            // done(), so with several managers their waits overlap and the first to finish reopens
            // the gate.
            this.doFireManagerStateChangedEvent = true;
            this.waitForWorkerNodes(miTypeName, workerIds);
        }
        this.doFireManagerStateChangedEvent = true;
    }

    /**
     * Without the enterprise edition the requested settings are replaced by ones keeping only the
     * logical names, with multi-threading off, ratio 1 and delay 0. After creation the user's
     * worker properties are sent to the whole manager, and with wait true a readiness wait starts
     * for that worker alone. Returns null when the manager can't be resolved or creation fails.
     */
    private String doCreateWorker(String managerId, WorkerSettings workerSettings, int noOfThreads, boolean wait) {
        WorkerManager manager = this.getCachedManager(managerId);
        if (manager == null) {
            return null;
        }

        Hashtable<String, Serializable> workerProps = this.session.getUserProps().getWorkerProperties();
        try {
            WorkerSettings actualWorkerSettings = workerSettings;
            if (!session.isEnterpriseEdition()) {
                actualWorkerSettings = new WorkerSettings(workerSettings.getLogicalNames());
                actualWorkerSettings.setMultiThreading(false);
                actualWorkerSettings.setRatio(1);
                actualWorkerSettings.setDelay(0);
            }
            String workerId = manager.createWorker(noOfThreads, actualWorkerSettings);
            doSetWorkerProperties(manager, workerProps);
            if (wait) {
                this.waitForWorkerNode(managerId, workerId);
            }
            return workerId;
        } catch (RemoteException ex) {
            this.error(I18N.getString(ManagerProxy.class,
                    "manager.error.create_worker", new Object[]{managerId}), ex);

            return null;
        }
    }

    /**
     * Stops at the first failed creation: with three workers requested and the second failing, one
     * worker exists, the error is reported, a gated state change fires, and no property push or
     * readiness wait happens.
     */
    private void doCreateWorkers(String managerId, int noOfWorkers, int noOfThreads) {
        WorkerManager manager = this.getCachedManager(managerId);
        if (manager == null) {
            return;
        }

        String workerId;
        Vector<String> workerIdsCreated = new Vector<String>();
        // One settings object is passed to every createWorker call of this request.
        WorkerSettings defaultWorkerSettings = new WorkerSettings();
        try {
            for (int i = 0; i < noOfWorkers; i++) {
                workerId = manager.createWorker(noOfThreads, defaultWorkerSettings);
                workerIdsCreated.addElement(workerId);
            }
        } catch (RemoteException ex) {
            this.error(I18N.getString(ManagerProxy.class,
                    "manager.error.create_worker", new Object[]{managerId}), ex);
            this.fireManagerStateChanged(managerId, 1);
            return;
        }
        // Properties are sent once after all creations, not once per worker.
        Hashtable<String, Serializable> workerProps = this.session.getUserProps().getWorkerProperties();
        doSetWorkerProperties(manager, workerProps);
        String[] workerIds = new String[workerIdsCreated.size()];
        workerIdsCreated.copyInto(workerIds);
        this.waitForWorkerNodes(managerId, workerIds);
    }

    /**
     * Failures are reported through error() with managerId.workerId; no readiness wait follows
     * here.
     */
    private void doCreateWorkerThreads(String managerId,
            String workerId,
            int noOfThreads) {
        WorkerManager manager = this.getCachedManager(managerId);
        if (manager == null) {
            return;
        }
        try {
            manager.addWorkerThreads(workerId, noOfThreads);
        } catch (RemoteException ex) {
            this.error(I18N.getString(ManagerProxy.class,
                    "manager.error.create_thread",
                    new Object[]{managerId + "." + workerId}), ex);
        }
    }

    /**
     * Clears every manager's logs and cached thread results before any manager recreates its
     * workers.
     */
    private void doRestartWorkers() {
        Vector managerInfos = this.resultAccessImpl.getManagerInfos();
        if (managerInfos == null) {
            return;
        }
        ManagerInfo managerInfo;
        Enumeration e = managerInfos.elements();
        while (e.hasMoreElements()) {
            managerInfo = (ManagerInfo) e.nextElement();
            doClearResults(managerInfo);
        }
        e = managerInfos.elements();
        while (e.hasMoreElements()) {
            managerInfo = (ManagerInfo) e.nextElement();
            this.doRestartWorkers(managerInfo.getManagerId());
        }
    }

    /**
     * recreateWorkers returns the new worker ids, which then get the user's properties and are
     * awaited; if the session is running, the readiness wait's done() also starts them.
     */
    private void doRestartWorkers(String managerId) {
        WorkerManager manager = this.getCachedManager(managerId);
        if (manager == null) {
            return;
        }

        Hashtable<String, Serializable> workerProps = this.session.getUserProps().getWorkerProperties();
        try {
            String[] workerIds = manager.recreateWorkers();
            doSetWorkerProperties(manager, workerProps);
            this.waitForWorkerNodes(managerId, workerIds);
        } catch (RemoteException ex) {
            this.error(I18N.getString(ManagerProxy.class,
                    "manager.error.restart_worker", new Object[]{managerId}), ex);
        }
    }

    private void doKillManager(String managerId) {
        ManagerInfo managerInfo = this.resultAccessImpl.getManagerInfo(managerId);
        if (managerInfo == null) {
            return;
        }
        this.doKillManagerInThread(managerInfo);
    }

    /**
     * done() reloads from naming, so the manager's cached info is dropped once naming no longer
     * lists it.
     */
    private void doKillManagerInThread(final ManagerInfo managerInfo) {
        SwingWorker worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                doKillManager(managerInfo);
                return null;
            }

            @Override
            protected void done() {
                reloadManagers();
            }
        };
        worker.execute();
    }

    /**
     * Unregistering from naming comes first and absorbs its own failures, so the kill is attempted
     * even when removal from naming failed.
     */
    private void doKillManager(ManagerInfo managerInfo) {
        WorkerManager manager = this.getManager(managerInfo);
        if (manager == null) {
            return;
        }
        try {
            this.unregisterManager(managerInfo);
            manager.killManager();
        } catch (RemoteException ex) {
            this.warning("Can't kill/remove manager: "
                    + managerInfo.getManagerId() + ".");
        }
    }

    private void unregisterManager(ManagerInfo managerInfo) {
        try {
            NamingServer naming = this.session.getNaming();
            naming.removeServer(managerInfo.getServerInfo());
        } catch (Exception ex) {
        }
    }

    /**
     * true launches one SwingWorker per manager; false kills each manager's workers in turn on
     * this thread.
     */
    private void doRemoveAllWorkers(boolean runInBackground) {
        Vector managerInfos = this.resultAccessImpl.getManagerInfos();
        if (managerInfos == null) {
            return;
        }
        ManagerInfo managerInfo;
        Enumeration e = managerInfos.elements();
        while (e.hasMoreElements()) {
            managerInfo = (ManagerInfo) e.nextElement();
            if (runInBackground) {
                this.doRemoveWorkersInThread(managerInfo);
            } else {
                this.doRemoveWorkers(managerInfo);
            }

        }
    }

    private void doRemoveWorkers(String managerId) {
        ManagerInfo managerInfo = this.resultAccessImpl.getManagerInfo(managerId);
        if (managerInfo == null) {
            return;
        }
        this.doRemoveWorkersInThread(managerInfo);
    }

    /**
     * The manager is checked on the calling thread; the background thread then resolves it again
     * inside doRemoveWorkers, and done() fires the state change regardless of the outcome.
     */
    private void doRemoveWorkersInThread(final ManagerInfo managerInfo) {
        final WorkerManager manager = this.getManager(managerInfo);
        if (manager == null) {
            return;
        }
        SwingWorker worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                doRemoveWorkers(managerInfo);
                return null;
            }

            @Override
            protected void done() {
                Session.getSession().getEventManager().fireManagerStateChanged(this,
                        managerInfo.getManagerId(),
                        1);
            }
        };
        worker.execute();
    }

    /**
     * workerId may be a worker.thread id built by removeWorker; failures are only printed.
     */
    private void doRemoveWorker(String managerId, String workerId) {
        WorkerManager manager = this.getCachedManager(managerId);
        if (manager == null) {
            return;
        }
        try {
            manager.killWorker(workerId);
        } catch (RemoteException ex) {
            this.printError("Can't remove: " + managerId + "." + workerId + ".", ex);
        }
    }

    /**
     * Failures go through error(), which also fires busy off when the gate is open.
     */
    private void doRemoveWorkers(ManagerInfo managerInfo) {
        WorkerManager manager = this.getManager(managerInfo);
        if (manager == null) {
            return;
        }
        try {
            manager.killWorkers();
        } catch (RemoteException ex) {
            this.error(I18N.getString(ManagerProxy.class,
                    "manager.error.remove_worker",
                    new Object[]{managerInfo.getManagerId()}), ex);
        }
    }

    /**
     * Order: scenario model, then local worker infos, then the start request; the scenario result
     * is not checked, so the start is still attempted after a failed push. Returns false when the
     * manager is not cached or the start fails.
     */
    private boolean doStartWorkers(String managerId) {
        if (!SCENARIO_BY_VALUE
                || (this.session.getUserProps().getWorkerPersistence())) {
            this.doSetScenarioModel(managerId);
        }
        ManagerInfo managerInfo = this.getManagerInfo(managerId);
        if (managerInfo == null) {
            return false;
        }
        this.doWorkerInfoChange(managerInfo);
        return doStart(managerInfo, false);
    }

    /**
     * All results and logs are cleared before any start; each manager then starts on its own
     * SwingWorker, so starts run concurrently and their failures reach error() separately.
     */
    private void doStartAllWorkers() {
        Vector managerInfos = this.resultAccessImpl.getManagerInfos();
        if (managerInfos == null) {
            return;
        }

        Enumeration e = managerInfos.elements();
        while (e.hasMoreElements()) {
            ManagerInfo managerInfo = (ManagerInfo) e.nextElement();
            doClearResults(managerInfo);
        }

        e = managerInfos.elements();
        while (e.hasMoreElements()) {
            final ManagerInfo managerInfo = (ManagerInfo) e.nextElement();
            SwingWorker worker = new SwingWorker<Void, Void>() {

                @Override
                protected Void doInBackground() throws Exception {
                    doStartWorkers(managerInfo.getManagerId());
                    return null;
                }
            };
            worker.execute();
        }
    }

    /**
     * Clears results again, then sends the proxy's current time as the start time; with fireEvent
     * true a state change is fired directly, bypassing the gate.
     */
    private boolean doStart(ManagerInfo managerInfo, boolean fireEvent) {
        doClearResults(managerInfo);
        WorkerManager manager = this.getManager(managerInfo);
        if (manager == null) {
            return false;
        }
        try {
            manager.startWorkers(System.currentTimeMillis());
            if (fireEvent) {
                Session.getSession().getEventManager().fireManagerStateChanged(this,
                        managerInfo.getManagerId(),
                        1);
            }
            return true;
        } catch (RemoteException ex) {
            this.error(I18N.getString(ManagerProxy.class,
                    "manager.error.start_worker", new Object[]{managerInfo.getManagerId()}), ex);
            return false;
        }
    }

    /**
     * False when the manager id is not cached or the push fails.
     */
    private boolean doSetScenarioModel(String managerId) {
        ManagerInfo managerInfo = this.resultAccessImpl.getManagerInfo(managerId);
        return (managerInfo != null && this.doSetScenarioModel(managerInfo));
    }

    private boolean doSetScenarioModel(ManagerInfo managerInfo) {
        WorkerManager manager = this.getManager(managerInfo);
        if (manager == null) {
            return false;
        }
        try {
            manager.setScenarioModel(this.session.getScenarioModel());
            return true;
        } catch (RemoteException ex) {
            this.error(I18N.getString(ManagerProxy.class,
                    "manager.error.set_scenario_model",
                    new Object[]{managerInfo.getManagerId()}), ex);
            return false;
        }
    }

    /**
     * Clears the manager's logs remotely, then the results held on each cached WorkerThreadInfo;
     * null worker or thread vectors are skipped.
     */
    private void doClearResults(ManagerInfo managerInfo) {
        Vector workerInfos;
        Vector workerThreadInfos;
        WorkerInfo workerInfo;
        WorkerThreadInfo threadInfo;
        doClearAllLogs(managerInfo);
        workerInfos = managerInfo.getWorkerInfo();
        if (workerInfos != null) {
            Enumeration e1 = workerInfos.elements();
            while (e1.hasMoreElements()) {
                workerInfo = (WorkerInfo) e1.nextElement();
                workerThreadInfos = workerInfo.getWorkerThreadInfo();
                if (workerThreadInfos != null) {
                    Enumeration e2 = workerThreadInfos.elements();
                    while (e2.hasMoreElements()) {
                        threadInfo = (WorkerThreadInfo) e2.nextElement();
                        threadInfo.clearResults();
                    }
                }
            }
        }
    }

    /**
     * The stop request goes to every manager first. Then, while any worker is still reported
     * running, the cache is refreshed every 2000 ms unless a poll still runs: at most 11 refreshes
     * and 12 sleeps, about 24 s. After that done() reloads from naming either way.
     */
    private void doStopAllWorkers(final boolean gracefully) {
        // Read once when stop is called; the background loop sends stop requests to exactly the
        // managers in this vector.
        final Vector managerInfos = this.resultAccessImpl.getManagerInfos();
        if (managerInfos == null) {
            return;
        }
        SwingWorker worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                Enumeration e = managerInfos.elements();
                while (e.hasMoreElements()) {
                    ManagerInfo managerInfo = (ManagerInfo) e.nextElement();
                    doStop(managerInfo, gracefully);
                }
                // The workers' last reports have reached the managers when stopWorkers returns,
                // after the runner's last reload: they go into a new time slot, and the final
                // execution state is fired again once they are in.
                reloadManager(resultAccessImpl.getTimeSlotModel().getRowCount(), (o, arg) ->
                        Session.getSession().getEventManager().fireExecutionStateChanged(ManagerProxy.this, 2));
                int count = 0;
                while (true) {
                    if (Thread.interrupted()) {
                        break;
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ex) {
                    }
                    if (isWorkersRunning() && count <= 10) {
                        // A poll still running is left to finish, as a new one would stop it
                        // and the final slot's event with it
                        PollManagersCommand poll = pollManagersCommand;
                        if (poll == null || !poll.isRunning()) {
                            reloadManager(-1, null);
                        }
                        count++;
                    } else {
                        break;
                    }
                }
                return null;
            }

            @Override
            protected void done() {
                // Runs on the event dispatch thread after the loop ends, fetching the server list
                // from naming again.
                reloadManagers();
            }
        };
        worker.execute();
    }

    /**
     * Failures are only printed, so a manager that fails to stop does not keep the others from
     * being asked.
     */
    private void doStop(ManagerInfo managerInfo, boolean gracefully) {
        WorkerManager manager = this.getManager(managerInfo);
        if (manager == null) {
            return;
        }
        try {
            manager.stopWorkers(gracefully);
        } catch (RemoteException ex) {
            this.printError("Can't stop workers for Manager: "
                    + managerInfo.getManagerId(), ex);
        }
    }

    /**
     * Stops at the first manager with a running worker or thread.
     */
    private boolean checkIfWorkersRunning() {
        Vector managerInfos = this.resultAccessImpl.getManagerInfos();
        if (managerInfos == null) {
            return false;
        }

        Enumeration e = managerInfos.elements();
        while (e.hasMoreElements()) {
            ManagerInfo managerInfo = (ManagerInfo) e.nextElement();
            if (this.checkIfWorkersRunning(managerInfo)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkIfWorkersRunning(String managerId) {
        ManagerInfo managerInfo = this.getManagerInfo(managerId);
        return managerInfo != null && this.checkIfWorkersRunning(managerInfo);
    }

    /**
     * A worker counts as running either by its own RUNNING status or by any of its threads being
     * RUNNING.
     */
    private boolean checkIfWorkersRunning(ManagerInfo managerInfo) {
        Vector workerInfos = managerInfo.getWorkerInfo();
        if (workerInfos == null || workerInfos.size() == 0) {
            return false;
        }
        WorkerInfo workerInfo;
        Enumeration e = workerInfos.elements();
        while (e.hasMoreElements()) {
            workerInfo = (WorkerInfo) e.nextElement();
            if (workerInfo.getStatus() == WorkerInfo.RUNNING) {
                return true;
            }
            if (this.checkIfWorkersRunning(workerInfo)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkIfWorkersRunning(WorkerInfo workerInfo) {
        Vector threadInfos = workerInfo.getWorkerThreadInfo();
        if (threadInfos == null || threadInfos.size() == 0) {
            return false;
        }
        WorkerThreadInfo threadInfo;
        Enumeration e = threadInfos.elements();
        while (e.hasMoreElements()) {
            threadInfo = (WorkerThreadInfo) e.nextElement();
            if (threadInfo.getStatus() == WorkerThreadInfo.RUNNING) {
                return true;
            }
        }
        return false;
    }

    /**
     * True as soon as one manager qualifies; a manager whose scan meets an ERROR or FATAL worker
     * first does not qualify, but later managers are still checked.
     */
    private boolean checkIfWorkersDefined() {
        Vector managerInfos = this.resultAccessImpl.getManagerInfos();
        if (managerInfos == null) {
            return false;
        }
        ManagerInfo managerInfo;
        Enumeration e = managerInfos.elements();
        while (e.hasMoreElements()) {
            managerInfo = (ManagerInfo) e.nextElement();
            if (this.checkIfWorkersDefined(managerInfo)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkIfWorkersDefined(ManagerInfo managerInfo) {
        Vector workerInfos = managerInfo.getWorkerInfo();
        if (workerInfos == null || workerInfos.size() == 0) {
            return false;
        }
        WorkerInfo workerInfo;
        Enumeration e = workerInfos.elements();
        while (e.hasMoreElements()) {
            workerInfo = (WorkerInfo) e.nextElement();
            // The scan stops at the first qualifying or failed worker: workers [with threads,
            // ERROR] give true, while [ERROR, with threads] give false.
            if (workerInfo.getStatus() == WorkerInfo.ERROR
                    || workerInfo.getStatus() == WorkerInfo.FATAL) {
                return false;
            }
            if (this.checkIfWorkersDefined(workerInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With a non-empty vector the enumeration always has an element, so this is true exactly when
     * at least one thread entry exists.
     */
    private boolean checkIfWorkersDefined(WorkerInfo workerInfo) {
        Vector threadInfos = workerInfo.getWorkerThreadInfo();
        if (threadInfos == null || threadInfos.size() == 0) {
            return false;
        }
        Enumeration e = threadInfos.elements();
        if (e.hasMoreElements()) {
            return true;
        }
        return false;
    }

    /**
     * Compares two separate reads of the cache: defined counts every WorkerInfo regardless of
     * status or threads, started counts those whose isStarted() is true. Three workers with two
     * started give false; managers with no workers give 0 >= 0, true; no cache vector gives false.
     */
    private boolean checkIfWorkersStarted() {
        int expectedNoOfWorkers = this.countWorkersDefined();
        Vector managerInfos = this.resultAccessImpl.getManagerInfos();
        if (managerInfos == null) {
            return false;
        }
        int count = 0;
        Enumeration e = managerInfos.elements();
        while (e.hasMoreElements()) {
            ManagerInfo managerInfo = (ManagerInfo) e.nextElement();
            count += this.countWorkersStarted(managerInfo);
        }
        return (count >= expectedNoOfWorkers);
    }

    private int countWorkersStarted(ManagerInfo managerInfo) {
        Vector workerInfos = managerInfo.getWorkerInfo();
        if (workerInfos == null || workerInfos.size() == 0) {
            return 0;
        }
        int count = 0;
        WorkerInfo workerInfo;
        Enumeration e = workerInfos.elements();
        while (e.hasMoreElements()) {
            workerInfo = (WorkerInfo) e.nextElement();
            if (workerInfo.isStarted()) {
                count++;
            }
        }
        return count;
    }

    private int countWorkersDefined() {
        Vector managerInfos = this.resultAccessImpl.getManagerInfos();
        if (managerInfos == null) {
            return 0;
        }
        int count = 0;
        ManagerInfo managerInfo;
        Enumeration e = managerInfos.elements();
        while (e.hasMoreElements()) {
            managerInfo = (ManagerInfo) e.nextElement();
            count += this.countWorkersDefined(managerInfo);
        }
        return count;
    }

    private int countWorkersDefined(ManagerInfo managerInfo) {
        Vector workerInfos = managerInfo.getWorkerInfo();
        if (workerInfos == null || workerInfos.size() == 0) {
            return 0;
        }
        return workerInfos.size();
    }

    /**
     * Null when there is no cache vector; otherwise a new summary into which each resolvable
     * manager's summary is merged.
     */
    private FailedTaskSummary doGetFailedTaskSummary() {
        Vector managerInfos = this.resultAccessImpl.getManagerInfos();
        if (managerInfos == null) {
            return null;
        }
        FailedTaskSummary summary = new FailedTaskSummary();
        ManagerInfo managerInfo;
        Enumeration e = managerInfos.elements();
        while (e.hasMoreElements()) {
            managerInfo = (ManagerInfo) e.nextElement();
            this.doGetFailedTaskSummary(summary, managerInfo);
        }
        return summary;
    }

    private void doGetFailedTaskSummary(FailedTaskSummary summary,
            ManagerInfo managerInfo) {
        WorkerManager manager = this.getManager(managerInfo);
        if (manager == null) {
            return;
        }
        FailedTaskSummary tmpSummary;
        // The current slot interval time is read once per manager and passed to merge; tmpSummary
        // is cleared after it has been merged.
        int interval = Session.getSession().getResultAccess().getCurrentSlotIntervalTime();
        try {
            tmpSummary = manager.getFailedTaskSummary();
            if (tmpSummary != null) {
                summary.merge(tmpSummary, interval);
                tmpSummary.clear();
            }
        } catch (RemoteException ex) {
            this.error(I18N.getString(ManagerProxy.class,
                    "manager.error.get_results",
                    new Object[]{managerInfo.getManagerId()}), ex);
        }
    }

    private FailedTaskResultsMap doGetFailedTaskResultsMap(TaskPath path) {
        Vector managerInfos = this.resultAccessImpl.getManagerInfos();
        if (managerInfos == null) {
            return null;
        }
        FailedTaskResultsMap map = new FailedTaskResultsMap();
        ManagerInfo managerInfo;
        Enumeration e = managerInfos.elements();
        while (e.hasMoreElements()) {
            managerInfo = (ManagerInfo) e.nextElement();
            this.doGetFailedTaskResultsMap(map, managerInfo, path);
        }
        return map;
    }

    /**
     * Null maps from a manager are skipped; remote failures are reported and that manager is left
     * out.
     */
    private void doGetFailedTaskResultsMap(FailedTaskResultsMap map,
            ManagerInfo managerInfo, TaskPath path) {
        WorkerManager manager = this.getManager(managerInfo);
        if (manager == null) {
            return;
        }
        FailedTaskResultsMap tmpMap;
        try {
            tmpMap = manager.getFailedTaskResultsMap(path);
            if (tmpMap != null) {
                map.add(tmpMap);
            }
        } catch (RemoteException ex) {
            this.error(I18N.getString(ManagerProxy.class,
                    "manager.error.get_results",
                    new Object[]{managerInfo.getManagerId()}), ex);
        }
    }

    private List<BasicTaskResult> doGetFailedTaskResults(TaskPath path,
            String key, int max) {
        Vector managerInfos = this.resultAccessImpl.getManagerInfos();
        if (managerInfos == null) {
            return null;
        }
        List<BasicTaskResult> resultsList = new ArrayList<BasicTaskResult>();
        ManagerInfo managerInfo;
        Enumeration e = managerInfos.elements();
        while (e.hasMoreElements()) {
            managerInfo = (ManagerInfo) e.nextElement();
            this.doGetFailedTaskResults(resultsList, managerInfo, path, key, max);
        }
        return resultsList;
    }

    private void doGetFailedTaskResults(List<BasicTaskResult> resultsList,
            ManagerInfo managerInfo, TaskPath path, String key, int max) {
        WorkerManager manager = this.getManager(managerInfo);
        if (manager == null) {
            return;
        }
        List<BasicTaskResult> tmpList;
        try {
            tmpList = manager.getFailedTaskResults(path, key, max);
            if (tmpList != null) {
                resultsList.addAll(tmpList);
            }
        } catch (RemoteException ex) {
            this.error(I18N.getString(ManagerProxy.class,
                    "manager.error.get_results",
                    new Object[]{managerInfo.getManagerId()}), ex);
        }
    }

    /**
     * The server's remote object is cast to WorkerManager before it is asked for its information;
     * lookup failures surface as NamingException.
     */
    private ManagerInfo getManagerInfo(WorkerManagerServerInfo info) throws RemoteException, NamingException {
        return this.getManagerInfo((WorkerManager) info.getRemoteObject());
    }

    private ManagerInfo getManagerInfo(WorkerManager manager) throws RemoteException {
        return manager.getManagerInformation();
    }

    /**
     * Same cast as getManagerInfo(WorkerManagerServerInfo), but asks for the slot's ManagerResult.
     */
    private ManagerResult getManagerResult(WorkerManagerServerInfo info,
            int timeSlotIndex, boolean clearSlotInfo) throws RemoteException, NamingException {
        return this.getManagerResult((WorkerManager) info.getRemoteObject(), timeSlotIndex, clearSlotInfo);
    }

    private ManagerResult getManagerResult(WorkerManager manager, int timeSlotIndex, boolean clearSlotInfo) throws RemoteException {
        return manager.getManagerResult(timeSlotIndex, clearSlotInfo);
    }

    /**
     * Returns the cached list unless getFromNaming is true or nothing has been fetched; on a
     * failed lookup the error is reported and the old list, possibly null, is returned.
     */
    private Vector<ServerInfo> getManagerServers(boolean getFromNaming) {
        if (getFromNaming || currentManagerServers == null) {
            try {
                NamingServer naming = this.session.getNaming();
                currentManagerServers = naming.getManagers();
            } catch (Exception ex) {
                this.error(I18N.getString(ManagerProxy.class, "manager.error.get_managers"), ex);
            }
        }
        return currentManagerServers;
    }

    /**
     * Null for ids not in the cache, without touching any remote object; otherwise the same as
     * getManager.
     */
    private WorkerManager getCachedManager(String managerId) {
        ManagerInfo managerInfo = this.resultAccessImpl.getManagerInfo(managerId);
        if (managerInfo == null) {
            return null;
        }
        return this.getManager(managerInfo);
    }

    /**
     *
     * @param managerInfo
     * @return the manager for manager info or null if manager is not up/found
     */
    public WorkerManager getManager(ManagerInfo managerInfo) {
        String errorMsg;
        WorkerManager mgr = null;
        try {
            // A successful lookup resets the cached status for this server, clearing any earlier
            // error message.
            mgr = managerInfo.getManager();
            this.updateCachedManagerInfoStatus((WorkerManagerServerInfo) managerInfo.getServerInfo(), null);
            return mgr;
        } catch (Exception e) {
            // Failure is only printed, not passed to error(), and the server's cached status
            // carries the message from then on.
            errorMsg = I18N.getString(ManagerProxy.class, "manager.error.rmi",
                    new Object[]{managerInfo.getServerInfo().getHost()});
            this.printError(errorMsg, e);
            this.updateCachedManagerInfoStatus((WorkerManagerServerInfo) managerInfo.getServerInfo(), errorMsg);
        }
        return null;
    }

    /**
     * While the session runs, errors are only printed; otherwise they reach listeners as a
     * ProxyExceptionEvent. Either way busy is switched off, if the gate is open.
     */
    private void error(String msg, Exception ex) {
        if (this.session.isRunning()) {
            this.printError(msg, ex);
        } else {
            this.fireProxyExceptionEvent(new ProxyException(msg, ex));
        }
        this.fireBusyStateChanged(false);
    }

    /**
     * Writes to standard output, not standard error.
     */
    private void printError(String msg, Exception ex) {
        System.out.print("Error: ");
        System.out.println(msg);
        if (ex != null) {
            System.out.println(ex.getMessage());
            if (PRINT_STACK_TRACE) {
                ex.printStackTrace();
            }
        }
    }

    private void warning(String msg) {
        System.out.println("Warning: " + msg);
    }

    private void fireProxyExceptionEvent(Exception ex) {
        Session.getSession().getEventManager().fireProxyExceptionEvent(this,
                ProxyExceptionEvent.MANAGER_EXCEPTION,
                ex);
    }

    /**
     * Package-private and gated: with doFireManagerStateChangedEvent false the event is dropped,
     * not queued.
     */
    void fireManagerStateChanged(String id, int type) {
        if (this.doFireManagerStateChangedEvent) {
            Session.getSession().getEventManager().fireManagerStateChanged(this,
                    id,
                    type);
        }
    }

    /**
     * Also gated, so a busy-off during a wait is dropped, and waitForWorkerNodes' done() sends one
     * after reopening the gate.
     */
    private void fireBusyStateChanged(boolean busy) {
        if (this.doFireManagerStateChangedEvent) {
            Session.getSession().getEventManager().fireBusyStateChanged(this, busy);
        }
    }

    /**
     * Each round sleeps 3 s, reloads from naming and counts cached workers. It stops when the
     * worker count is zero or once count has passed 10, so after at most 12 rounds, about 36 s
     * plus reload time.
     */
    private void waitForWorkersDead() {
        int count = 0;
        int sleepTime = 3000;
        while (true) {
            if (Thread.interrupted()) {
                break;
            }
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException ex) {
            }
            // reloadManagers(true) starts a poll; the counts read next come from whatever the
            // cache holds at that moment.
            this.reloadManagers(true);
            int[] counts = this.getWorkerCounts();
            if (counts[1] == 0 || count > 10) { //No of workers
                break;
            }
            count++;
        }
    }

    /**
     * Single-worker form of waitForWorkerNodes, used by doCreateWorker when it is asked to wait.
     */
    private void waitForWorkerNode(final String managerId, final String workerId) {
        String[] workerIds = new String[1];
        workerIds[0] = workerId;
        waitForWorkerNodes(managerId, workerIds);
    }

    /**
     * Waits in the background until every non-null id in workerIds is ready, or until 30 s have
     * passed. Events stay suppressed until done(); done() then fires one state change, clears
     * busy, and starts the new workers if the session was already running when they were made and
     * still is. A run started after that starts them itself.
     */
    private void waitForWorkerNodes(final String managerId, final String[] workerIds) {
        // The deadline is fixed when the wait is requested, not when the background thread starts.
        final long maxWaitTime = System.currentTimeMillis() + workerCreateWaitTime;
        final boolean running = this.session.isRunning();
        this.doFireManagerStateChangedEvent = false;
        SwingWorker worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                // First check after 500 ms, then every 2000 ms.
                int sleepTime = 500;
                while (true) {
                    if (Thread.interrupted()) {
                        break;
                    }
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException ex) {
                    }
                    sleepTime = 2000;
                    // Info-only refresh of this manager, so readiness is judged from the freshly
                    // cached info.
                    updateCachedManagerInfo(managerId);
                    if (workersCreated() || System.currentTimeMillis() > maxWaitTime) {
                        break;
                    }
                }
                return null;
            }

            // Null ids, from failed creations, count as ready.
            private boolean workersCreated() {
                for (String id : workerIds) {
                    if (id != null && !workerCreated(id)) {
                        return false;
                    }
                }
                return true;
            }

            // Ready means the cached worker reports STOPPED and has at least one thread entry; a
            // worker not yet in the cache is not ready.
            private boolean workerCreated(String workerId) {
                WorkerInfo workerInfo = getCachedWorkerInfo(managerId, workerId);
                if (workerInfo != null && workerInfo.getStatus() == WorkerInfo.STOPPED) {
                    Vector threadInfos = workerInfo.getWorkerThreadInfo();
                    if (threadInfos != null && threadInfos.size() > 0) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            protected void done() {
                doFireManagerStateChangedEvent = true;
                fireManagerStateChanged(managerId, 1);
                fireBusyStateChanged(false);
                for (String workerId : workerIds) {
                    if (running && workerId != null) {
                        startIfRunning(managerId, workerId);
                    }
                }
            }
        };
        worker.execute();
    }

    /**
     * Checks the running flag again, pushes the scenario model under the same rule as
     * doStartWorkers, then starts the worker unless the cache already shows it RUNNING; a worker
     * missing from the cache is not started.
     */
    private void startIfRunning(String managerId, String workerId) {
        if (!this.session.isRunning()) {
            return;
        }
        ManagerInfo managerInfo = this.resultAccessImpl.getManagerInfo(managerId);
        WorkerManager manager = this.getManager(managerInfo);
        if (manager == null) {
            return;
        }

        if (!SCENARIO_BY_VALUE
                || (this.session.getUserProps().getWorkerPersistence())) {
            this.doSetScenarioModel(managerInfo);
        }
        WorkerInfo workerInfo = this.getCachedWorkerInfo(managerId, workerId);
        if (workerInfo != null && workerInfo.getStatus() != WorkerInfo.RUNNING) {
            try {
                // Sends the proxy's current time as the worker's start time.
                manager.startWorker(workerId, System.currentTimeMillis());
            } catch (RemoteException ex) {
                this.error("Can't start worker for Manager: " + managerInfo.getManagerId(), ex);
            }
        }
    }
}
