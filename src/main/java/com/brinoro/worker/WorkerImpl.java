/*
 * Runs one worker process that joins a local manager over RMI, keeps a set of worker threads and
 * hands each of them scenarios taken from the manager's task space. The constructor looks up the
 * manager, creates the threads and registers the worker. The manager then sets the scenario model,
 * settings and time offset, and calls startWorkers and later stopWorkers. Thread status flows from
 * the threads into ThreadInfoCache and is reported to the manager either synchronously or through
 * a background notifier thread, with a throttle. A fixed-rate timer asks running threads to
 * refresh their info. Failed task results are collected in a FailedTasksHandler for later queries.
 */
package com.brinoro.worker;

import com.brinoro.base.FailedTaskResultsMap;
import com.brinoro.base.FailedTaskSummary;
import com.brinoro.base.NamingException;
import com.brinoro.base.SequenceData;
import com.brinoro.base.TaskSpace;
import com.brinoro.base.ThreadSummary;
import com.brinoro.base.WorkerManager;
import com.brinoro.base.WorkerManagerServerInfo;
import com.brinoro.base.WorkerSummary;
import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.server.PureRemoteServerImpl;
import com.brinoro.session.RMISocketUtil;
import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.log.Log;
import com.brinoro.task.log.LogHandler;
import com.brinoro.task.log.LogRecord;
import com.brinoro.task.model.AbstractInfoNode;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.result.TaskPath;
import com.brinoro.task.runtime.SystemTaskRuntime;
import com.brinoro.task.runtime.exec.ScenarioExecNode;
import com.brinoro.task.runtime.exec.ScenarioPreparer;
import com.brinoro.task.runtime.exec.TaskExecNode;
import com.brinoro.task.tasks.basic.SleepTask;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import se.pureit.util.i18n.I18N;

public class WorkerImpl extends PureRemoteServerImpl implements Worker,
        WorkerCallback {
    /**
     * Shared, never copied scenario returned to any thread when the task space has nothing to run,
     * so the thread runs one sleep task and asks again.
     */
    private static ScenarioExecNode WAIT_SCENARIO;

    /**
     * Keyed by worker thread id; puts, removes and the timer's snapshot lock on this map itself.
     */
    private Map<String, WorkerThread> workerThreads = new HashMap<String, WorkerThread>();

    private WorkerManager wm;

    /**
     * Naming counter for new threads; it only grows, so killing a thread never leads to a reused
     * name.
     */
    private int noOfThreads;

    private String managerId;

    private String workerId;

    private boolean doCountBytes;

    private FailedTasksHandler failedTasksHandler;

    private WorkerSettings workerSettings;

    /**
     * Read only when ThreadInfoCache builds a new WorkerSummary, at construction and in clear(),
     * so a change takes effect at the next startWorkers.
     */
    private boolean doReportThreadInfo = true;

    private Map<String, Object> workerAttr;

    private final ThreadInfoCache threadInfoCache;

    private ScenarioMarshalHandler scenarioMarshalHandler;

    private ScenarioPreparer preparer;

    /**
     * Null before a model is set and again after stopWorkers; getNextScenario then returns null.
     */
    private ScenarioExecNode[] scenarios;

    /**
     * Manager-clock time of the last report; 0 means no report yet, which forces the first one.
     */
    private long cachedThreadInfoUpdateTime;

    private long cachedThreadInfoUpdateInterval = 4000L;

    private UpdateWorkerThreadInfoThread updateWorkerInfoThread;

    private TaskSpace taskSpace;

    // Time difference between worker time and manager/PUD time.
    // worker.time = manager.time + timeDiff
    private long timeDiff;

    /**
     * A plain java.util.Timer, so its thread is not a daemon thread.
     */
    private Timer timer = new Timer();

    private TimerTask timerTask;

    private Executor threadPool;

    /**
     * Only used if multi-threading is enabled (workerSettings.isMultiThreading
     * == true).
     */
    private Scheduler customScheduler;

    static {
        // The wait scenario holds a single SleepTask with a sleep time of 1000.
        SleepTask waitTask = new SleepTask();
        waitTask.setSleepTime(1000);

        TaskExecNode waitTaskExecNode = new TaskExecNode(null, 1, waitTask);

        WAIT_SCENARIO = new ScenarioExecNode(null, 1);

        ((Object[]) WAIT_SCENARIO.getChildren())[0] = waitTaskExecNode;
    }

    private WorkerImpl(WorkerManagerServerInfo serverInfo, int noOfThreads)
            throws NamingException, RemoteException {

        // Argument 17 for serverInfo comes from main; hostname for RMI must already be set by
        // then.
        super(serverInfo, false);

        workerId = serverInfo.getObjectName();

        failedTasksHandler = new FailedTasksHandler();

        threadPool = Executors.newCachedThreadPool();

        try {
            Log logger = LogHandler.createLogger(workerId);
            // Up to 1000 records are kept in memory for getLog.
            initLog(logger);
            LogHandler.addMemoryHandler(logger, 1000);

            // initServer looks up the manager and sets wm and managerId, so it must run before the
            // runtime ID below is built from managerId.
            initServer();

            logger.setRuntimeID(managerId + "." + workerId);

            preparer = new ScenarioPreparer(ClassLoader.getSystemClassLoader());

            threadInfoCache = new ThreadInfoCache();

            updateWorkerInfoThread = new UpdateWorkerThreadInfoThread();

            // The field noOfThreads is still 0 here (the parameter shadows it), so the threads are
            // named from Thread0 up.
            createWorkerThreads(noOfThreads);

            // Fills the cache from the new threads and reports to the manager at once.
            updateWorkerThreadInfo();

            debug("WorkerImpl: worker threads created");

        } finally {
            // Runs even when a later step threw, as long as the lookup had set wm, so the manager
            // learns of this worker in either case.
            if (wm != null) {
                // register this worker with the manager
                wm.workerCreated(serverInfo.getObjectName(), this);
            }
        }
    }

    /**
     * Only active sequence nodes are prepared, in tree order, so array positions can differ from
     * tree child indexes. Data source validation is turned off before preparing. Any failure is
     * printed and thrown to the manager, leaving the previous scenarios and marshal handler in
     * place.
     */
    public void setScenarioModel(ScenarioModel model) throws RemoteException {

        DataSourceModel dataSourceModel = model.getDataSourceModel();

        // Validation is switched off on the model's own data source model, and it stays off after
        // this call.
        dataSourceModel.setValidation(false);

        try {

            AbstractInfoNode root = (AbstractInfoNode) model
                    .getScenarioTreeModel().getRoot();

            int numSeqs = root.getChildCount();
            List<ScenarioExecNode> list = new ArrayList<ScenarioExecNode>();

            for (int i = 0; i < numSeqs; i++) {

                TaskSequenceDistributorNode node = (TaskSequenceDistributorNode) root
                        .getChildAt(i);

                if (node.isActive()) {
                    // One preparer is reused for every sequence, so each init and
                    // prepareForRuntime pair must run in sequence.
                    preparer.init(node, dataSourceModel);
                    ScenarioExecNode scenarioExecNode = preparer
                            .prepareForRuntime();
                    list.add(scenarioExecNode);
                }
            }

            // Both fields are only replaced after every active sequence has prepared, so a failure
            // part way leaves the old pair in use.
            scenarios = list.toArray(new ScenarioExecNode[list.size()]);

            // getNextScenario passes this handler whatever sequence ref the task space hands back,
            // so the handler must always be rebuilt together with scenarios.
            scenarioMarshalHandler = new ScenarioMarshalHandler(scenarios);

        } catch (Throwable t) {
            t.printStackTrace();
            throw new RemoteException(t.getMessage(), t);
        }
    }

    public void setTimeDiff(long timeDiff) throws RemoteException {
        // Only threads started after this call get the value; getCurrentTimeMillis uses it at
        // once.
        this.timeDiff = timeDiff;
    }

    public void addWorkerThreads(int noOfThreads) throws RemoteException {

        try {
            // createWorkerThreads can fail part way; threads made before the failure stay in the
            // map.
            createWorkerThreads(noOfThreads);
        } catch (RemoteException ex) {
            // still have to update worker thread info
            // in case some of the threads have been created
            updateWorkerThreadInfo();
            // rethrow
            throw ex;
        }

        updateWorkerThreadInfo();

        // if worker threads are already running, we have to start
        // these now
        if (isAnyWorkerThreadRunning()) {
            startWorkerThreadsNotRunning();
        }

    }

    public void startWorkers() throws RemoteException {
        // The task space must be fetched before threads start, because getNextScenario throws
        // while it is null.
        initTaskSpaceFromManager();
        // Clears old failed results and passes on the current update interval.
        initFailedResults();
        // Clears the cache's summaries and calls start() on each thread; the scheduler or native
        // threads below come after that.
        startWorkerThreads();
        updateWorkerThreadInfo();

        startUpdateTimer();

        // setWorkerSettings must have been called before, since the settings are read here and
        // again by each getNextScenario.
        getLogger().log("Starting Worker... Settings: " + workerSettings);
        if (workerSettings.isMultiThreading()) {
            getLogger().log(
                    "Using custom multi-thread scheduler. Ratio: "
                            + workerSettings.getRatio() + " Delay: "
                            + workerSettings.getDelay() + "[s]");
            // With multi-threading, every thread is handed to one Scheduler built from the
            // configured ratio and delay; the delay is logged as seconds.
            customScheduler = new Scheduler(this, workerSettings.getRatio(),
                    workerSettings.getDelay());
            // we now have a custom object pooling scheduler
            // add all worker thread to the scheduler
            for (WorkerThread workerThread : workerThreads.values()) {
                customScheduler.addWorkerThread(workerThread);
            }
            customScheduler.startAllWorkerThreads();
        } else {
            getLogger().log(
                    "Using normal thread scheduler - one Java thread per worker thread.");
            customScheduler = null;
            for (WorkerThread workerThread : workerThreads.values()) {
                // Without multi-threading each worker thread gets its own Java thread.
                workerThread.createNativeWorkThread();
            }
        }
    }

    public void stopWorkers(boolean gracefully) throws RemoteException {
        debug("stopWorkers gracefully: {0}", gracefully);
        // The timer is stopped first so it no longer asks threads for updates while they stop.
        stopUpdateTimer();
        stopWorkerThreads(gracefully);
        // The scheduler, if any, is stopped only after the threads were told to stop.
        if (customScheduler != null) {
            customScheduler.stopWorkerThreads();
        }
        // Set the scenario to null in order to save memory
        // At the end we don't need it anyway
        scenarios = null;
        // Sends the final status, which the stop loop waited for, before the persistent store is
        // closed.
        updateWorkerThreadInfo();
        failedTasksHandler.closePersistentStorage();
    }

    public void killWorker() throws RemoteException {
        // The call returns at once; a new thread sleeps 100 ms and then exits the JVM with status
        // 0, and an interrupt during the sleep skips the exit.
        stopUpdateTimer();

        Runnable sleep = new Runnable() {
            public void run() {
                try {
                    Thread.sleep(100);
                    System.exit(0);
                } catch (InterruptedException e) {
                }
            }
        };
        new Thread(sleep).start();
    }

    public void killWorker(String id) throws RemoteException {

        // An unknown id throws a RemoteException here, before anything is changed.
        WorkerThread wt = getWorkerThread(id);

        wt.kill();

        // Drops the thread from both the map and the cache, so it no longer counts as running.
        removeWorkerThread(id);

        updateWorkerThreadInfo();
    }

    public LogRecord[] getLog(boolean clear) throws RemoteException {
        // Records are read before the buffer is cleared, so the returned array still holds what
        // the clear removes.
        LogRecord[] records = LogHandler.getMemoryLogRecords();
        if (clear == true) {
            clearLog();
        }
        return records;
    }

    public void clearLog() throws RemoteException {
        LogHandler.clearMemoryHandler();
    }

    public void setLogSize(int size) throws RemoteException {
        LogHandler.setMemoryHandlerSize(size);
    }

    public void setLogLevel(int level) throws RemoteException {
        // Integer.MAX_VALUE is replaced by 50000 before it reaches the threads; every other level
        // passes unchanged.
        if (level == Integer.MAX_VALUE) {
            level = 50000;
        }
        setWorkerThreadsLogLevel(level);
    }

    public FailedTaskSummary getFailedTaskSummary() {
        return doGetFailedTaskSummary();
    }

    public FailedTaskResultsMap getFailedTaskResultsMap(TaskPath path) {
        return doGetFailedTaskResultsMap(path);
    }

    public List<BasicTaskResult> getFailedTaskResults(TaskPath path, String key,
            int max) {
        return doGetFailedTaskResults(path, key, max);
    }

    public int getNumThreads() throws RemoteException {
        return workerThreads.size();
    }

    /**
     * Same count as getNumThreads, for callers in this package that do not handle RemoteException.
     */
    int getNumWorkerThreads() {
        return workerThreads.size();
    }

    public void setUpdateInterval(int milliseconds) throws RemoteException {
        // There is no lower bound; with 0 a non-forced update runs whenever any time has passed.
        // Example: 45000 is cut to 30000.
        this.cachedThreadInfoUpdateInterval = milliseconds;

        // never set update interval to more than 30 seconds
        if (cachedThreadInfoUpdateInterval > 30000L) {
            cachedThreadInfoUpdateInterval = 30000L;
        }

    }

    public void setCountBytes(boolean doCountBytes) throws RemoteException {
        this.doCountBytes = doCountBytes;
    }

    public void setReportThreads(boolean doReportThreadInfo)
            throws RemoteException {
        this.doReportThreadInfo = doReportThreadInfo;
    }

    public void setWorkerSettings(WorkerSettings workerSettings)
            throws RemoteException {
        this.workerSettings = workerSettings;
    }

    public void setEnablePersistence(boolean enable) throws RemoteException {
        // Persistent storage is keyed by this worker's id.
        failedTasksHandler.enablePersistentStorage(workerId, enable);
    }

    public WorkerManager getWorkerManager() {
        return wm;
    }

    // synchronized code
    // remember, synchronization is only arranged for
    // one object. No synchronization across JVM boundaries
    public synchronized Map getWorkerAttributeMap() {
        if (workerAttr == null) {
            workerAttr = Collections
                    .synchronizedMap(new HashMap<String, Object>());
        }
        return workerAttr;

    }

    public ScenarioExecNode getNextScenario(SystemTaskRuntime rt)
            throws RemoteException {

        // scenarios is null before a model is set and after stopWorkers, and a null return tells
        // the thread there is nothing more to run.
        if (scenarios == null) {
            return null;
        }

        if (taskSpace == null) {
            String msg = I18N.getString(WorkerImpl.class, "errorTaskSpace");
            throw new RuntimeException(msg);
        }

        SequenceData seqData;

        // Calls into the task space are serialized across all worker threads of this worker.
        synchronized (this) {

            seqData = taskSpace
                    .getNextScenarioByRef(workerSettings.getLogicalNames());
        }

        // A null from the task space also yields null for the thread.
        if (seqData != null) {
            // no scenario to run right now - let the thread wait
            if (seqData.getSequenceRef() == -1) {
                return WAIT_SCENARIO;
            }

            // Each thread gets its own copy, so the dynamic values set below do not leak into
            // other threads.
            ScenarioExecNode scenarioCopy = scenarioMarshalHandler
                    .copy(seqData.getSequenceRef());

            // now, we have to set the resolved
            // dynamic values from taskspace
            scenarioCopy.setDynData(seqData.getDynamicValues());

            return scenarioCopy;
        }

        return null;
    }

    public String getWorkerId() {
        return workerId;
    }

    public String getManagerId() {
        return managerId;
    }

    public long getUpdateInterval() {
        return cachedThreadInfoUpdateInterval;
    }

    public synchronized void workerThreadStopped(String id) {
        // register worker thread stopped on manager
        debug("WorkerThread stopped: {0}", id);
        // The check reads the cache, so it only sees threads whose last report was not RUNNING.
        if (!isAnyWorkerThreadRunning()) {
            // tell manager asynchronously - break recursion
            updateWorkerThreadInfo(true, false);

            if (customScheduler != null) {
                customScheduler.stopWorkerThreads();
            }

        }
    }

    public void updateThreadInfo(WorkerThreadInfo wti, ThreadSummary ts) {
        // Merges this thread's info into the cache; the report to the manager is asynchronous and
        // skipped if the last one is newer than the update interval.
        threadInfoCache.update(wti, ts);
        updateWorkerThreadInfo(false, false);
    }

    public void addFailedTaskResult(BasicTaskResult[] failedResults, long time) {
        try {
            // Each result is stored with the same time; an exception stops the loop, so later
            // results in the array are dropped.
            for (BasicTaskResult failedResult : failedResults) {
                failedTasksHandler.addFailedTaskResult(failedResult, time);
            }

        } catch (Exception ex) {
            System.out
                    .println("Warning: Error adding failed task (ignored):");
            ex.printStackTrace();
        }
    }

    private void initFailedResults() {
        failedTasksHandler.clear();
        // The interval passed is the one in force when workers start; later setUpdateInterval
        // calls do not reach the handler until the next start.
        failedTasksHandler.setUpdateInterval(getUpdateInterval());
    }

    private void initServer() throws NamingException, RemoteException {

        initWorkerManager();

    }

    private void setWorkerThreadsLogLevel(int newLevel) {

        for (WorkerThread wt : workerThreads.values()) {
            // Only threads present now get the level; threads added later keep their own default.
            wt.setLogLevel(newLevel);
        }

    }

    private void createWorkerThreads(int addNoOfThreads) throws RemoteException {

        for (int i = 0; i < addNoOfThreads; i++) {

            try {
                // Names come from the counter, e.g. adding 2 to 3 existing threads gives Thread3
                // and Thread4.
                WorkerThread wt = new WorkerThread(this, "Thread"
                        + noOfThreads, threadPool);
                synchronized (workerThreads) {
                    workerThreads.put(wt.getId(), wt);
                }
                // The counter only moves after the put succeeded, so a failed creation does not
                // use up a name.
                noOfThreads++;
            } catch (RuntimeException ex) {
                System.out.println(ex.getMessage());
                ex.printStackTrace();
                // The original RuntimeException is printed but not attached as the cause.
                throw new RemoteException(ex.getMessage());
            }

        }

    }

    private void removeWorkerThread(String id) {
        synchronized (workerThreads) {
            workerThreads.remove(id);
        }
        // Without this the cache would keep the last status of a removed thread and could still
        // report it as RUNNING.
        threadInfoCache.removeWorkerThreadInfo(id);

    }

    private void startWorkerThreads() {
        // clear() resets the summary and thread summaries but keeps per-thread infos, which are
        // replaced as threads report.
        threadInfoCache.clear();
        for (WorkerThread wt : workerThreads.values()) {
            startWorkerThread(wt);
        }
    }

    private void startWorkerThreadsNotRunning() {
        for (WorkerThread wt : workerThreads.values()) {
            if (!wt.isRunning()) {
                startWorkerThread(wt);
                // customScheduler is set by startWorkers, so this branch relies on startWorkers
                // having run with multi-threading on.
                if (workerSettings.isMultiThreading()) {
                    // we have to add the worker thread to the
                    // custom scheduler
                    customScheduler.addWorkerThread(wt);
                    // we now have a custom object pooling scheduler
                    customScheduler.startWorkerThread(wt);
                } else {
                    // normal - one Thread per worker thread
                    // we'll have to start the worker via Java
                    wt.createNativeWorkThread();
                }
            }
        }
    }

    private void startWorkerThread(WorkerThread wt) {
        debug("Start WorkerThread: {0}", wt.getId());
        // Byte counting and time offset are copied into the thread before start, so later setters
        // do not reach a running thread.
        wt.setCountBytes(doCountBytes);
        wt.setTimeDiff(timeDiff);
        wt.start();

    }

    private boolean isAnyWorkerThreadRunning() {
        return threadInfoCache.isAnyWorkerThreadRunning();
    }

    /**
     * A graceful stop waits 1 s, then polls up to 10 times at 500 ms, which is at most about 6 s
     * in total. A non-graceful stop polls up to 10 times at 100 ms, then marks every thread's info
     * as stopped.
     */
    private void stopWorkerThreads(boolean gracefully) {
        debug("Stop Worker Threads");
        for (WorkerThread wt : workerThreads.values()) {
            wt.stop();
        }

        if (gracefully) {
            // we'll wait for the stopped threads to update status
            debug("Wait for Worker Threads to be stopped...");
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ex) {
                // ignore
            }
        }
        // wait for threads to be stopped... Stopped at once, the threads cut their scenario short
        // and, as they end, hand on the runs they have completed, so that the report after this
        // holds those runs.
        int count = 0;
        // Polling stops early as soon as no cached info is RUNNING. Example, graceful: 1000 + 10 ×
        // 500 = 6000 ms at most.
        while (count < 10 && isThreadsRunningAndCacheUpdated()) {
            try {
                Thread.sleep(gracefully ? 500 : 100);
            } catch (InterruptedException ex) {
                // ignore
            }
            count++;
        }
        if (!gracefully) {
            // Marks the info each worker thread returns as STOPPED_OK, without waiting for the
            // threads themselves.
            threadInfoCache.setWorkerThreadInfoStopped();
        }

        if (isThreadsRunningAndCacheUpdated()) {
            debug("Warning: All threads NOT stopped");
        } else {
            debug("All threads stopped");
        }
    }

    private boolean isThreadsRunningAndCacheUpdated() {
        List<WorkerThreadInfo> threadInfos = threadInfoCache.getThreadInfos();
        // The list is a copy taken from the cache, so it can be walked while threads keep
        // reporting.
        return threadInfos != null && isThreadsRunning(threadInfos);
    }

    private boolean isThreadsRunning(List<WorkerThreadInfo> threadInfos) {
        for (WorkerThreadInfo wti : threadInfos) {
            // status 1: running
            if (wti.getStatus() == WorkerThreadInfo.RUNNING) {
                return true;
            }
        }

        return false;
    }

    private synchronized FailedTaskSummary doGetFailedTaskSummary() {
        debug("doGetFailedTaskSummary...");
        // Synchronized on this, like the next method, so these two queries do not overlap.
        return failedTasksHandler.getFailedTaskSummary();
    }

    private synchronized FailedTaskResultsMap doGetFailedTaskResultsMap(
            TaskPath path) {
        debug("doGetFailedTaskResults...");
        return failedTasksHandler.getFailedTaskResultsMap(path);
    }

    private List<BasicTaskResult> doGetFailedTaskResults(TaskPath path,
            String key, int max) {
        debug("doGetFailedTaskResults...");
        // Unlike the two methods above this one is not synchronized on the worker.
        return failedTasksHandler.getFailedTaskResults(path, key, max);
    }

    private void updateWorkerThreadInfo() {
        // refresh the cache from the worker threads and report
        // it to the manager synchronously
        threadInfoCache.updateWorkerThreadInfo();

        // force and wait are both true, so the throttle is bypassed and the caller blocks until
        // the manager has the report.
        updateWorkerThreadInfo(true, true);
    }

    private void updateWorkerThreadInfo(boolean force, boolean wait) {

        long now = getCurrentTimeMillis();

        // Example with interval 4000 and last report at 10000: a call at 13000 is skipped (3000 is
        // not more than 4000), one at 14001 reports. Times are on the manager's clock.
        if (force || cachedThreadInfoUpdateTime == 0
                || now - cachedThreadInfoUpdateTime > cachedThreadInfoUpdateInterval) {

            debug("updateWorkerThreadInfo({0})...", "" + force);

            if (wait) {
                doUpdateWorkerThreadInfoOnManager();
            } else {
                // Only wakes the notifier thread; the report itself happens there, and the stamp
                // below is taken before it is sent.
                updateWorkerInfoThread.update();
            }

            cachedThreadInfoUpdateTime = getCurrentTimeMillis();

        }

    }

    private void doUpdateWorkerThreadInfoOnManager() {
        debug("doUpdateWorkerThreadInfoOnManager...");

        // The stamp is set before the report, so callers of the throttle see the update as done
        // even while it is still being sent.
        cachedThreadInfoUpdateTime = getCurrentTimeMillis();
        // Synchronize on threadInfoCache so that only one thread at a
        // time reports to the manager; later updates are subsumed.
        synchronized (threadInfoCache) {
            try {
                if (wm != null) {
                    // getThreadSummary drains the summaries, so each summary reaches the manager
                    // at most once.
                    wm.updateWorkerThreadInformation(
                            threadInfoCache.getWorkerSummary(),
                            threadInfoCache.getThreadInfos(),
                            threadInfoCache.getThreadSummary());
                }
            } catch (RemoteException ex) {
                // A failed report is logged as fatal but not rethrown; the drained summaries are
                // not put back.
                fatal(getText("updateResultFailed"), ex);
            }
            // Slot start times are cleared after each report, so the next report starts a fresh
            // slot per thread.
            threadInfoCache.resetSlotStartTimes();
        }
        debug("doUpdateWorkerThreadInfoOnManager...Done");

    }

    private WorkerThread getWorkerThread(String id) throws RemoteException {
        // Read without locking workerThreads, unlike put and remove.
        WorkerThread wt = workerThreads.get(id);
        if (wt == null) {
            throw new RemoteException(I18N.getString(getClass(),
                    "workerThreadNotFound", new Object[] { id }));
        }
        return wt;
    }

    /**
     * Background notifier that turns update() calls into asynchronous manager reports, one at a
     * time.
     */
    class UpdateWorkerThreadInfoThread implements Runnable {

        private Thread myThread;

        UpdateWorkerThreadInfoThread() {
            myThread = new Thread(this, "UpdateThreadInfo");
            // The thread starts as soon as the object is built, which happens in the WorkerImpl
            // constructor.
            myThread.start();
        }

        /**
         * A notify that arrives while run() is busy reporting is not stored; the following report
         * still sends the current cache.
         */
        public synchronized void update() {
            // wake up the update thread
            notify();
        }

        public void run() {
            Thread thisThread = Thread.currentThread();
            // The loop runs as long as this thread is still the one held in myThread.
            while (myThread == thisThread) {

                synchronized (this) {
                    try {
                        // wait for update notification
                        wait();
                    } catch (InterruptedException ex) {
                        // ignore
                    }
                }

                // we can still receive several notifications
                // when updating, but the synchronization will
                // prevent several threads from accessing
                // manager concurrently.
                // It will also cause updates to be subsumed.

                doUpdateWorkerThreadInfoOnManager();
            }

        }

    }

    /**
     * Holds the latest info per thread, the summaries gathered since the last report, and the
     * worker summary, for the report to the manager.
     */
    class ThreadInfoCache {

        private WorkerSummary cachedWorkerSummary;

        // just use a map for quick replacement
        private Map<String, WorkerThreadInfo> cachedThreadInfos;

        // cannot use map here
        private List<ThreadSummary> cachedThreadSummaries;

        ThreadInfoCache() {

            // Built inside the WorkerImpl constructor, so getWorkerId and doReportThreadInfo hold
            // their values at that point.
            cachedWorkerSummary = new WorkerSummary(getWorkerId(),
                    doReportThreadInfo);
            cachedThreadInfos = new HashMap<String, WorkerThreadInfo>();
            cachedThreadSummaries = new ArrayList<ThreadSummary>();

        }

        synchronized void clear() {

            cachedWorkerSummary = new WorkerSummary(getWorkerId(),
                    doReportThreadInfo);
            cachedThreadSummaries = new ArrayList<ThreadSummary>();
        }

        // fetch worker thread info from worker threads
        synchronized void updateWorkerThreadInfo() {

            // Adds or replaces an entry for each current thread; entries of removed threads are
            // only dropped by removeWorkerThreadInfo.
            for (WorkerThread wt : workerThreads.values()) {

                WorkerThreadInfo wti = wt.getWorkerThreadInfo();
                cachedThreadInfos.put(wt.getId(), wti);
            }

        }

        synchronized void setWorkerThreadInfoStopped() {

            for (WorkerThread wt : workerThreads.values()) {

                WorkerThreadInfo wti = wt.getWorkerThreadInfo();
                // status 3: stopped
                wti.setStatus(WorkerThreadInfo.STOPPED_OK);
            }
        }

        synchronized void removeWorkerThreadInfo(String id) {
            cachedThreadInfos.remove(id);
        }

        synchronized void update(WorkerThreadInfo wti, ThreadSummary ts) {
            WorkerThreadInfo cachedWti = cachedThreadInfos.get(wti
                    .getThreadId());
            // An earlier nonzero slot start time is kept. Example: cached 5000, incoming 7000
            // gives 5000 until the next report resets it to 0.
            if (cachedWti != null && cachedWti.getSlotStartTime() > 0) {
                wti.setSlotStartTime(cachedWti.getSlotStartTime());
            }
            cachedThreadInfos.put(wti.getThreadId(), wti);

            // Summaries are appended, not merged, so several summaries of one thread can be sent
            // in one report.
            cachedThreadSummaries.add(ts);
        }

        /**
         * Not synchronized, unlike the mutating methods of this cache.
         */
        boolean isAnyWorkerThreadRunning() {
            for (WorkerThreadInfo wti : cachedThreadInfos.values()) {
                // status 1: running
                if (wti.getStatus() == WorkerThreadInfo.RUNNING) {
                    return true;
                }
            }
            return false;
        }

        WorkerSummary getWorkerSummary() {
            return cachedWorkerSummary;
        }

        // create a copy of the map values
        List<WorkerThreadInfo> getThreadInfos() {

            // Only the list is new; the info objects are the same ones held in the map.
            List<WorkerThreadInfo> ret = new ArrayList<WorkerThreadInfo>(
                    cachedThreadInfos.size());
            ret.addAll(cachedThreadInfos.values());

            return ret;

        }

        List<ThreadSummary> getThreadSummary() {

            List<ThreadSummary> ret = new ArrayList<ThreadSummary>(
                    cachedThreadSummaries.size());
            ret.addAll(cachedThreadSummaries);

            // clear - we can only fetch every change once
            cachedThreadSummaries.clear();

            return ret;

        }

        void resetSlotStartTimes() {
            for (WorkerThreadInfo wti : cachedThreadInfos.values()) {
                // Changes the shared info objects, including those already handed out by
                // getThreadInfos.
                wti.setSlotStartTime(0);
            }
        }

    }

    private void startUpdateTimer() {
        // Cancelling first means a second startWorkers does not leave two tasks running.
        if (timerTask != null) {
            timerTask.cancel();
        }

        timerTask = new TimerTask() {

            @Override
            public void run() {
                timedUpdate();
            }
        };

        // The first run is after 10 s, then every 10 s at a fixed rate.
        timer.scheduleAtFixedRate(timerTask, 10000L, 10000L);
    }

    private void stopUpdateTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void timedUpdate() {
        List<WorkerThread> threads;
        synchronized (workerThreads) {
            // A snapshot under the map lock, so threads can be added or removed while the loop
            // below calls into threads.
            threads = new ArrayList<WorkerThread>(workerThreads.values());
        }
        for (WorkerThread wt : threads) {
            if (wt.isRunning()) {
                wt.checkUpdateWorkerThreadInfo();
            }
        }
    }

    private void initWorkerManager() throws NamingException {

        // always call on localhost
        int port = getManagerPort();
        // The manager is always looked up on the local host, on the port from the manager.port
        // property.
        String namingURL = "//127.0.0.1:" + port + "/"
                + "WorkerManagerServer";

        // get the proxy server instance
        try {
            debug("Naming.lookup: {0}... ", namingURL);
            wm = (WorkerManager) Naming.lookup(namingURL);
            managerId = wm.getManagerId();
            debug("Naming.lookup. Done.");
        } catch (Exception ex) {
            // Any failure, including a bad cast or an error from getManagerId, becomes a
            // NamingException carrying only the message.
            throw new NamingException(getText("accessManagerServerFailed")
                    + " " + ex.getMessage());
        }
    }

    private void initTaskSpaceFromManager() throws RemoteException {
        // Reset first, so a failed fetch leaves null and getNextScenario then throws instead of
        // using an old task space.
        taskSpace = null;
        try {
            debug("initTaskSpaceFromManager...");
            taskSpace = wm.getTaskSpace();
            debug("Got taskspace server: {0}", taskSpace);
        } catch (Exception ex) {
            String msg = getText("bindToTaskSpaceFailed");
            throw new RemoteException(msg, ex);
        }

    }

    private static String getServerName() throws NamingException {

        // The worker.name system property is required; its value becomes the server name.
        String prop = System.getProperty("worker.name");
        if (prop == null) {
            throw new NamingException(getText("workerNameMissing"));
        } else {
            return prop;
        }

    }

    private static int getManagerPort() throws NamingException {

        int port = 0;
        String prop = System.getProperty("manager.port");
        // A missing, unparsable or zero manager.port all end in the same NamingException.
        if (prop != null) {
            try {
                port = Integer.parseInt(prop);
            } catch (NumberFormatException e) {
            }
        }

        if (port == 0) {
            throw new NamingException(getText("managerPortMissing"));
        }

        return port;

    }

    private static int getNoOfThreads() {

        int noOfThreads = 1;

        String prop = System.getProperty("worker.threads");
        if (prop != null) {
            try {
                // A missing or unparsable worker.threads gives 1; a negative value is kept and
                // then creates no threads.
                noOfThreads = Integer.parseInt(prop);
            } catch (NumberFormatException e) {
            }
        }

        return noOfThreads;

    }

    private static String getText(String key) {
        return I18N.getString(WorkerImpl.class, key);
    }

    private long getCurrentTimeMillis() {
        long workerTime = System.currentTimeMillis();
        // Converts the worker clock to manager time. Example: worker 10500 with timeDiff 500 gives
        // 10000.
        return workerTime - timeDiff;
    }

    public static void main(String[] args) {

        try {
            String serverName = getServerName();
            int noOfThreads = getNoOfThreads();

            WorkerManagerServerInfo serverInfo = new WorkerManagerServerInfo(
                    null, 17, serverName);

            Properties sysProps = System.getProperties();
            // The RMI hostname must be set before the socket factory and the export in the
            // constructor, so remote stubs carry this address.
            sysProps.put("java.rmi.server.hostname", serverInfo.getHostAdress());
            System.setProperties(sysProps);
            RMISocketUtil.initSocketFactory();

            new WorkerImpl(serverInfo, noOfThreads);
        } catch (Throwable e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            // Any failure while starting ends the process with status 2.
            System.exit(2);
        }
    }

}
