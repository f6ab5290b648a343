/*
 * Runs as an RMI server process that creates, starts, stops, recreates and kills worker child
 * processes, each tracked as a WorkerChild in a table keyed by worker id, and reports their state
 * and results to remote callers. Each remote call resolves an id to a child and then acts on that
 * child's Worker stub. Creation waits on this object's monitor until the new process calls
 * workerCreated, or gives up after about twenty seconds. Properties set remotely are held until
 * startWorkers or recreateWorkers applies them to fields that doStartWorker later pushes to every
 * worker. Worker and thread counts are registered with the naming server as children are created
 * and deregistered as they are trimmed or killed, and failed-task queries read either the live
 * workers or, once getStorageInfo has loaded a storage handler, the persisted data.
 */
package com.brinoro.worker;

import com.brinoro.base.FailedTaskResultsMap;
import com.brinoro.base.FailedTaskSummary;
import com.brinoro.base.ManagerInfo;
import com.brinoro.base.ManagerResult;
import com.brinoro.base.ManagerSummary;
import com.brinoro.base.NamingException;
import com.brinoro.base.NamingRef;
import com.brinoro.base.NamingServerInfo;
import com.brinoro.base.TaskSpace;
import com.brinoro.base.ThreadSummary;
import com.brinoro.base.WorkerInfo;
import com.brinoro.base.WorkerManager;
import com.brinoro.base.WorkerManagerServerInfo;
import com.brinoro.base.WorkerStorageInfo;
import com.brinoro.base.WorkerSummary;
import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.monitor.collector.CollectException;
import com.brinoro.monitor.collector.CollectResult;
import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.model.MonitorModel;
import com.brinoro.monitor.resource.Resource;
import com.brinoro.monitor.runtime.MontitorProxyImpl;
import com.brinoro.server.PureRemoteServerImpl;
import com.brinoro.session.Session;
import com.brinoro.task.log.Log;
import com.brinoro.task.log.LogHandler;
import com.brinoro.task.log.LogRecord;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.result.TaskPath;
import com.brinoro.worker.storage.ManagerSummaryHandler;
import com.brinoro.worker.storage.WorkerStorageManager;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import se.pureit.util.MergeSorter;
import se.pureit.util.i18n.I18N;

/**
 * Implementation of the WorkerManager interface.
 * The Worker Manger server instance.
 * The main method in this class is started a a separate process
 * and is responsible for creating and killing the worker JVMs.
 */
public class WorkerManagerImpl extends PureRemoteServerImpl implements WorkerManager {

    /**
     * Passed as the service name to every WorkerManagerServerInfo that main builds for this
     * server.
     */
    public static final String SERVER_NAME = "WorkerManagerServer";

    // The default port.
    private static final int SERVER_PORT = 1095;

    // Table containing the worker properties to apply.
    private Hashtable properties;

    // Table containing all the Worker children.
    private Hashtable<String, WorkerChild> workerChildren = new Hashtable<String, WorkerChild>();

    /**
     * Read once from the worker.args system property in the constructor and passed unchanged to
     * each new WorkerChild; it is null when the property is unset.
     */
    private String workerArgs;

    // Pool of threads used to start and kill workers.
    private Executor threadPool = Executors.newCachedThreadPool();

    // Used to sort the WorkerInformation.
    private static WorkerInfoSorter sorter = new WorkerInfoSorter();

    /**
     * Held in milliseconds: setUpdateInterval multiplies a seconds value by 1000, so this default
     * equals a worker.updateinterval property of 4. Each worker receives it only when it is
     * started.
     */
    private int updateInterval = 4000;

    /**
     * Also decides whether worker summaries keep per-thread data when they are stored, cleared or
     * read back from persistent storage.
     */
    private boolean doReportThreadInfo = true;
    /**
     * Only forwarded to each worker in doStartWorker; nothing else here reads it.
     */
    private boolean doCountBytes = true;

    /**
     * Sent both to the child, together with the scenario model, and to its worker when the worker
     * is started.
     */
    private boolean doEnablePersistence = true;

    /**
     * Last scenario model set remotely; every worker receives it at start, and the child uses it
     * when setting up persistence storage.
     */
    private ScenarioModel model;

    /**
     * While null, failed-task queries ask the live workers; getStorageInfo sets it and
     * startWorkers clears it, so persisted data is read only between those two calls.
     * getManagerResult(long, long) reads from it, so getStorageInfo has to run first, or that call
     * ends in a RemoteException.
     */
    private ManagerSummaryHandler storageSummaryHandler;
    
    // Time difference between this worker and the server.runner
    private long timeDiff;
    
    /**
     * Created on first use by monitorInit or monitorTestExecute; monitorExecute uses it directly,
     * so one of those two must have run before it.
     */
    MontitorProxyImpl montitorProxyImpl; 

    /**
     * Any NamingException from the superclass or addToNaming reaches main, which then prompts for
     * another naming host or exits. The thread that checks the naming connection is started only
     * outside a standalone session.
     */
    private WorkerManagerImpl(WorkerManagerServerInfo serverInfo) throws NamingException, RemoteException {
        super(serverInfo);
        addToNaming();
        if(!Session.IS_STANDALONE){
            startCheckNamingThread(serverInfo.getHost());
        }
        // Read here rather than per worker, so changing the property later has no effect on this
        // running manager.
        workerArgs = System.getProperty("worker.args");
        // This need to be done after association with Naming!
        Log logger = LogHandler.createLogger(getManagerHostName());
        initLog(logger);
        // Attaches an in-memory handler of size 1000; getLog later reads the manager-side records
        // from it and filters them by child id.
        LogHandler.addMemoryHandler(logger, 1000);
        // The hook calls shutdown, so worker processes are killed and the name is unbound even
        // when the JVM ends without a killManager call.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                shutdown();
            }
        });
    }

    /**
     * @throws java.rmi.RemoteException
     * @see com.brinoro.base.WorkerManager#setScenarioModel
     */
    public synchronized void setScenarioModel(ScenarioModel model) throws RemoteException {
        // The model is only stored here; running workers receive it at their next start.
        traceMessage("setScenarioModel()");
        this.model = model;
    }

    /**
     * @see com.brinoro.base.WorkerManager#killManager
     */
    public void killManager() throws RemoteException {
        // Workers are killed and the name is unbound right away, while the JVM exit is scheduled
        // five seconds later on a pool thread, so this call can return to the caller first.
        cleanUpAndExit();
    }


    /**
     * @see com.brinoro.base.WorkerManager#createWorker
     */
    public String createWorker(int noOfThreads, WorkerSettings workerSettings) throws RemoteException {
        traceMessage("createWorker({0}, {1})", noOfThreads, workerSettings);
        // A null id makes createWorkerChild pick the lowest free WorkerN id; true registers one
        // worker plus noOfThreads threads before the process is launched.
        return createWorkerChild(null, noOfThreads, workerSettings, true);
    }

    /**
     * @see com.brinoro.base.WorkerManager#addWorkerThreads
     */
    public void addWorkerThreads(String id, int noOfThreads) throws RemoteException {
        traceMessage("addWorkerThreads({0})", noOfThreads);
        // getWorkerChild strips any ".thread" suffix from the id and rejects unknown or FATAL
        // children; true counts the new threads with the naming server first.
        addWorkerThreads(getWorkerChild(id), noOfThreads, true);
    }

    /**
     * @see com.brinoro.base.WorkerManager#startWorkers
     */
    public synchronized void startWorkers(long time) throws RemoteException {
        // The workers may be dead (worker.kill), recreate these.
        boolean recreate = false;
        // Clears the started flag child by child and stops at the first child that has already
        // executed; one such child is enough to recreate every child.
        Enumeration<WorkerChild> e = workerChildren.elements();
        while (e.hasMoreElements()) {
            WorkerChild child = e.nextElement();
            child.setStarted(false);
            if(child.isExecuted()) {
                recreate = true;
                break;
            }
        }
        // Each recreation kills the child's process and launches a fresh one with the same id,
        // thread count and settings, without changing the registered counts.
        if(recreate) {
            Enumeration<WorkerChild> e1 = workerChildren.elements();
            while (e1.hasMoreElements()) {
                WorkerChild child = e1.nextElement();
                recreateWorker(child);
            }
        }
        
        // The caller's clock value sets timeDiff, which getCurrentTimeMillis uses for every start
        // time recorded afterwards.
        setTimeDiff(time);
        // Properties are applied before any start, so the interval, byte counting, persistence and
        // thread-report fields are already set when doStartWorker reads them.
        applyProperties();
        traceMessage("startWorkers()");

        // Clean persistent storage
        WorkerStorageManager.clean();
        storageSummaryHandler = null;
        
        Enumeration<WorkerChild> e1 = workerChildren.elements();
        while (e1.hasMoreElements()) {
            WorkerChild child = e1.nextElement();
            // Each start runs on a pool thread, so this method returns before the workers run, and
            // a failed start is only printed, never reported to the caller.
            startWorker(child);
        }
    }

    /**
     * @see com.brinoro.base.WorkerManager#startWorker
     */
    public void startWorker(String id, long time) throws RemoteException {
    	// Resets timeDiff from the caller's time, which affects the start times later computed for
    	// every child, not only this one.
    	setTimeDiff(time);
    	traceMessage("startWorker({0})", id);
        // Throws for an unknown id or a child whose process has died.
        WorkerChild child = getWorkerChild(id);
        startWorker(child);
    }

    /**
     * @see com.brinoro.base.WorkerManager#stopWorkers
     */
    public synchronized void stopWorkers(boolean gracefully) throws RemoteException {
        traceMessage("stopWorkers()");
        Enumeration<WorkerChild> e = workerChildren.elements();
        while (e.hasMoreElements()) {
            WorkerChild child = e.nextElement();
            // A RemoteException from one worker ends the loop and propagates to the caller.
            stopWorker(child, gracefully);
            // Storage is closed only after the stop request has been sent to the worker.
            child.closePersistenceStorage();
        }
    }


    /**
     * @see com.brinoro.base.WorkerManager#recreateWorkers
     */
    public synchronized String[] recreateWorkers() throws RemoteException {
        traceMessage("recreateWorkers()");
        // Properties reach the children as they exist before recreation; the stored fields reach
        // the new processes when they are next started.
        applyProperties();
        Vector<String> workerIdVector = new Vector<String>();
        Enumeration<WorkerChild> e = workerChildren.elements();
        while (e.hasMoreElements()) {
            WorkerChild child = e.nextElement();
            // recreateWorker returns the child's unchanged id, so the array lists the existing ids
            // in the table's enumeration order.
            workerIdVector.addElement(recreateWorker(child));
        }
        return workerIdVector.toArray(new String[workerIdVector.size()]);
    }


    /**
     * @see com.brinoro.base.WorkerManager#killWorkers
     */
    public synchronized void killWorkers() throws RemoteException {
        traceMessage("killWorkers()");
        Enumeration<WorkerChild> e = workerChildren.elements();
        while (e.hasMoreElements()) {
            WorkerChild child = e.nextElement();
            // Each child is deregistered as one worker with its current thread count, its process
            // is killed, and it is removed from the table.
            killWorker(child, null, true, true);
        }
    }

    /**
     * @see com.brinoro.base.WorkerManager#killWorker
     */
    public void killWorker(String id) throws RemoteException {
        traceMessage("killWorker({0})", id);
        // The unchecked lookup lets a FATAL child still be found. For example, "Worker0.3" yields
        // child Worker0 and thread "3", killing only that thread, while "Worker0" gives a null
        // thread id and kills the whole process.
        WorkerChild child = getWorkerChildNoCheck(id);
        String threadId = parseThreadId(id);
        killWorker(child, threadId, true, true);
    }


    /**
     * @see com.brinoro.base.WorkerManager#getManagerInformation
     */
    public ManagerInfo getManagerInformation() throws RemoteException {
        // Builds a fresh info object on every call; as a side effect, getAllWorkerInformation can
        // mark children FATAL.
        return doGetManagerInformation();
    }
    
    /**
     * @see com.brinoro.base.WorkerManager#getManagerResult
     */
    public ManagerResult getManagerResult(int timeSlotIndex, boolean clearSlotInfo) throws RemoteException {
        traceMessage("getManagerResult...");
        // The summaries collected since the previous call are taken and reset under each child's
        // lock, so every update is reported in exactly one slot.
        return doGetManagerResult(timeSlotIndex);
    }

	/**
	 * @see com.brinoro.base.WorkerManager#getFailedTaskResultsMap
	 */
	public FailedTaskResultsMap getFailedTaskResultsMap(TaskPath path) throws RemoteException {
		// Data comes from the live workers or from persisted storage, depending on whether
		// getStorageInfo has loaded a storage handler.
		return doGetFailedTaskResultsMap(path);
	}
	
	/**
	 * @see com.brinoro.base.WorkerManager#getFailedTaskResults
	 */
	public List<BasicTaskResult> getFailedTaskResults(TaskPath path, String key, int max) throws RemoteException {
		return doGetFailedTaskResults(path, key, max);
	}

	/**
	 * @see com.brinoro.base.WorkerManager#getFailedTaskSummary
	 */
	public FailedTaskSummary getFailedTaskSummary() throws RemoteException {
		return doGetFailedTaskSummary();
	}

	/**
	 * @see com.brinoro.base.WorkerManager#getLog
	 */
    public LogRecord[] getLog(String id, boolean clear) throws RemoteException {
        // The unchecked lookup allows reading the log of a dead child; in that case only the
        // manager-side records are returned.
        WorkerChild child = getWorkerChildNoCheck(id);
        return getLog(child, clear);
    }

    /**
     * @see com.brinoro.base.WorkerManager#clearLog
     */
    public void clearLog(String id) throws RemoteException {
        WorkerChild child = getWorkerChildNoCheck(id);
        // clearLog returns silently for a FATAL child.
        clearLog(child);
    }

    /**
     * @see com.brinoro.base.WorkerManager#clearAllLogs
     */
    public void clearAllLogs() throws RemoteException {
        // Each live worker's log is cleared first, then the manager's memory handler, which holds
        // the records that getLog merges in for each child.
        Enumeration<WorkerChild> e = workerChildren.elements();
        while (e.hasMoreElements()) {
            WorkerChild child = e.nextElement();
            clearLog(child);
        }
        // Clear the In Memory Log Handler
        LogHandler.clearMemoryHandler();
    }

    /**
     * @throws java.rmi.RemoteException
     * @see com.brinoro.base.WorkerManager#setProperties
     */
    public void setProperties(Hashtable props) throws RemoteException {
        traceMessage("setProperties({0})", props);
        // The whole table is replaced, not merged, and it takes effect only at the next
        // startWorkers or recreateWorkers.
        properties = props;
    }
    
    /**
     * Matches children on both manager id and worker id and skips any child whose ids are null;
     * the new settings are kept only on the child until its worker is next started.
     */
    public void updateWorkerInfoFor(WorkerInfo wi) {
        traceMessage("updateWorkerInfoFor({0})", wi.getWorkerId());
        traceMessage(" worker settings: {0}", wi.getWorkerSettings());
        Enumeration<WorkerChild> e = workerChildren.elements();
        while (e.hasMoreElements()) {
            WorkerChild child = e.nextElement();
            String managerId = child.getMangerId();
            String workerId = child.getId();
            if (managerId != null && workerId != null && 
                    managerId.equals(wi.getManagerId()) && workerId.equals(wi.getWorkerId())) {
                child.setWorkerSettings(wi.getWorkerSettings());
            }
        }
    }

    /**
     * @see com.brinoro.base.WorkerManager#getManagerId
     */
    public String getManagerId() throws RemoteException {
        // The manager id is the server's host name; the same string prefixes log record ids in
        // getLog and names the ManagerSummary.
        return getManagerHostName();
    }
    
    private String getManagerHostName() {
        return getServerInfo().getHost();
    }


    /* (non-Javadoc)
     * @see com.brinoro.base.WorkerManager#monitorInit(com.brinoro.monitor.model.MonitorModel)
     */
    public void monitorInit(MonitorModel monitorModel) throws RemoteException, CollectException {
        // Creation on first use is shared with monitorTestExecute; calling init again reuses the
        // same proxy with the new model.
        if (montitorProxyImpl == null) {
            montitorProxyImpl = new MontitorProxyImpl();
        }
        montitorProxyImpl.init(monitorModel);
    }


    /* (non-Javadoc)
     * @see com.brinoro.base.WorkerManager#monitorTestExecute(com.brinoro.monitor.model.MonitorModel, com.brinoro.monitor.model.CollectorModel, com.brinoro.monitor.resource.Resource)
     */
    public String monitorTestExecute(MonitorModel monitorModel, CollectorModel collectorModel, Resource resource) throws RemoteException, CollectException {
        if (montitorProxyImpl == null) {
            montitorProxyImpl = new MontitorProxyImpl();
        }
        // The test run writes its output into the builder, and the text is returned to the caller.
        StringBuilder sb = new StringBuilder();
        montitorProxyImpl.testExecute(monitorModel, collectorModel, resource, sb);
        return sb.toString();
    }


    /* (non-Javadoc)
     * @see com.brinoro.base.WorkerManager#monitorExecute(long, com.brinoro.monitor.model.CollectorModel)
     */
    public CollectResult monitorExecute(long time, CollectorModel collectorModel) throws RemoteException, CollectException {
        // Needs the proxy created by monitorInit or monitorTestExecute.
        return montitorProxyImpl.execute(time, collectorModel);
    }


    /* (non-Javadoc)
     * @see com.brinoro.base.WorkerManager#workerCreated(java.lang.String, com.brinoro.worker.Worker)
     */
    public synchronized void workerCreated(String workerId, Worker worker) throws RemoteException {
        // Callback from a newly launched worker process; it is synchronized because
        // createWorkerChild waits on this same monitor.
        traceMessage("Worker created: {0}", workerId);
        WorkerChild child = (WorkerChild) workerChildren.get(workerId);
        // A worker reporting an unknown id gets a RemoteException, and the message is also printed
        // on this process's console.
        if (child == null) {
            String msg = I18N.getString(getClass(), "childUnknown", new Object[]{workerId});
            System.out.println(msg);
            throw new RemoteException(msg);
        }
        // Attaching the stub is what ends the polling loop in createWorkerChild.
        child.setWorker(worker);
        child.setStatus(WorkerInfo.RUNNING);
        // Wakes createWorkerChild, whose timed wait releases the monitor, so it can see the stub
        // without waiting out its full second.
        notifyAll();
    }

    /* (non-Javadoc)
     * @see com.brinoro.base.WorkerManager#updateWorkerThreadInformation
     */
    public void updateWorkerThreadInformation(WorkerSummary workerSummary,
			List<WorkerThreadInfo> threadInfos, List<ThreadSummary> threadSummaries) throws RemoteException {
        // Not synchronized on the manager; only the child is locked, so frequent worker reports
        // don't block remote calls that hold the manager's monitor.
        traceMessage("updateWorkerThreadInformation...");
        WorkerChild child = workerChildren.get(workerSummary.getWorkerId());
        // A report from a child that is no longer in the table, for example one already killed and
        // removed, is printed and dropped without an error to the worker.
        if (child == null) {
            String msg = I18N.getString(getClass(), "childUnknown", new Object[]{workerSummary.getWorkerId()});
            System.out.println(msg);
            return;
        }
        
        // The thread list is copied into a Vector, the type the child stores and that updateStatus
        // later enumerates.
        Vector<WorkerThreadInfo> threadInfosVec = new Vector<WorkerThreadInfo>(threadInfos.size());
        threadInfosVec.addAll(threadInfos);
        
        // Update thread summaries for current slot
        int count = 0;
        // Averages slot execution time only over threads with a slot start time and a positive
        // difference. For example, two threads that ran 300 and 500 ms into the slot plus one with
        // no slot start give a count of 2, a total of 800 and a slotExecTime of 400.
        long totalSlotExecTime = 0;
        for(WorkerThreadInfo info : threadInfos) {
        	if(info.getSlotStartTime() > 0) {
		        long slotExecTime = info.getExecTime() - info.getSlotStartTime();
		        if(slotExecTime > 0) {
		        	totalSlotExecTime += slotExecTime;
		        	count++;
		        }
        	}
        }
        long slotExecTime = 0;
        // A count of zero means no thread ran within the slot, so 0 is reported instead of
        // dividing by zero.
        if(count > 0) {
        	slotExecTime = totalSlotExecTime / count;
        }
        workerSummary.setSlotExecTime(slotExecTime);
        
        // The true flag is passed with each thread summary as it goes into the worker summary.
        for(ThreadSummary threadSummary : threadSummaries) {
        	workerSummary.setThreadSummary(threadSummary, true);
        }

        // This lock pairs with doGetManagerResult, which reads and clears the summary under the
        // same child lock, so a report can't slip in between the read and the clear and be lost.
        synchronized (child) {
            child.setThreadInfos(threadInfosVec);
            child.setWorkerSummary(workerSummary, doReportThreadInfo);
        }
        traceMessage("updateWorkerThreadInformation...Done.");
    }

    /**
     * Sets all properties in the key/value pair table into its data members.
     */
    private void applyProperties() {
        // Nothing is done until setProperties has run once. Each key is handled on its own, so a
        // bad value or a remote failure for one key is traced and the remaining keys are still
        // applied.
        if (properties == null) return;
        traceMessage("applyProperties...");
        Enumeration keys = properties.keys();
        while (keys.hasMoreElements()) {
            // Keys must be Strings; any other key throws here, outside the try, and ends
            // applyProperties.
            String key = (String) keys.nextElement();
            traceMessage("setProperty {0}:{1}", key, properties.get(key));
            try {
                if (key.equals("worker.log.level")) {
                    // Values must have the expected wrapper type; any other type fails the cast,
                    // drops into the catch and is only traced.
                    Integer intValue = (Integer) properties.get(key);
                    setAllLogLevel(intValue.intValue());

                } else if (key.equals("worker.log.size")) {
                    Integer intValue = (Integer) properties.get(key);
                    setLogSize(intValue.intValue());

                } else if (key.equals("worker.updateinterval")) {
                    Integer intValue = (Integer) properties.get(key);
                    // The value is given in seconds; for example, 5 becomes an interval of 5000
                    // ms.
                    setUpdateInterval(intValue.intValue());

                } else if (key.equals("worker.countbytes")) {
                    Boolean boolValue = (Boolean) properties.get(key);
                    setCountBytes(boolValue.booleanValue());

                } else if (key.equals("worker.persistence")) {
                    Boolean boolValue = (Boolean) properties.get(key);
                    setEnablePresistence(boolValue.booleanValue());

                }else if (key.equals("worker.reportthreads")) {
                    Boolean reportThreads = (Boolean) properties.get(key);
                    setReportThreadInfo(reportThreads.booleanValue());

                } else {
                    // Unknown properties are only traced
                    traceMessage("Warning: Worker property: {0} nt spported!", key);
                }
            } catch (Exception ex) {
                // Failures are traced with the key only; the cause is not logged.
                traceMessage("Can't set worker property: {0}", key);
            }
        }
    }

    //
    // Local methods
    //

    /**
     * Starts a new Worker process and sets the number of threads to noOfThreads.
     */	
    private synchronized String createWorkerChild(String workerId, int noOfThreads, WorkerSettings workerSettings, boolean register) throws RemoteException {
        // Synchronized because of the wait below; waiting releases the monitor so workerCreated
        // can run meanwhile.
        if(register) {
            // One worker plus noOfThreads threads are registered before anything is launched, so a
            // refused registration throws before any process exists.
            registerToLicenseServer(1, noOfThreads);
        }
        if(workerId == null) {
            // Returns null when Worker0 through Worker499 are all taken, and that null is passed
            // on to the new child.
            workerId = getNextWorkerId();
        }
        WorkerChild child;
        try {
            NamingRef namingRef = Session.getSession().getNamingRef();
            NamingServerInfo namingServerInfo = namingRef.getServerInfo();
            // The child receives this server's port, the naming server's address and port, the
            // trace flag, the extra worker arguments and the settings.
            child = new WorkerChild(this, workerId, getServerInfo().getPort(),
                namingServerInfo.getHostAdress(), namingServerInfo.getPort(), isTraceOn(), workerArgs, 0, workerSettings);
            child.start();

        } catch (Throwable ex) {
            // Any Throwable from building or starting the child undoes the registration made above
            // and reaches the caller as a RemoteException.
            traceMessage("Can't create Worker: {0}", ex.getMessage());
            if(register) {
                deregisterFromLicenseServer(1, noOfThreads);
            }
            throw new RemoteException(I18N.getString(getClass(), "createWorkerFailed") + " " + ex.getMessage());
        }
        traceMessage("Created Worker child: {0}", child.getId());
        // The child goes into the table before the wait, because workerCreated looks it up by id
        // and rejects any id it can't find.
        workerChildren.put(child.getId(), child);

        // Polls at most 20 times with a one-second timed wait, so creation gives up after roughly
        // twenty seconds; a notifyAll from workerCreated ends a wait early.
        for (int i = 0; i < 20 && child.getWorker() == null; i++) {
            traceMessage(" wait for worker to be created...");

            try {
                wait(1000L);

            } catch (InterruptedException ignore) {
            }
            // workerChildDied marks a dead process FATAL, so a child that crashes during startup
            // fails at once instead of waiting out the timeout.
            if (child.getWorker() == null && child.getStatus() == WorkerInfo.FATAL) {
                traceMessage(" worker is dead");
                child.startError();
                if(register) {
                    deregisterFromLicenseServer(1, noOfThreads);
                }
                throw new RemoteException(I18N.getString(getClass(), "createWorkerFailedDuringStart"));
            }
        }
        // On timeout the process is killed and marked ERROR, but the child stays in the table
        // under its id.
        if (child.getWorker() == null) {
            traceMessage(" worker did not respond. Probably dead!");
            child.kill();
            child.setStatus(WorkerInfo.ERROR);
            if(register) {
                deregisterFromLicenseServer(1, noOfThreads);
            }
            throw new RemoteException(I18N.getString(getClass(), "createWorkerFailedTimeout"));

        }
        // false, because the threads were already counted when this worker was registered above,
        // or were never registered on the recreate path.
        addWorkerThreads(child, noOfThreads, false);
        child.logInfo(I18N.getString(getClass(), "workerCreated"));
        System.gc();
        return child.getId();
    }

    /**
     * Returns the lowest free index, so ids freed by killed workers are reused; for example, with
     * Worker0 and Worker2 present the next id is Worker1.
     */
    private String getNextWorkerId() {
        for (int workerIndex = 0; workerIndex < 500; workerIndex++) {
            WorkerChild child = (WorkerChild) workerChildren.get("Worker" + workerIndex);
            if (child == null) {
                return "Worker" + workerIndex;
            }
        }
        return null;
    }
    
    private void addWorkerThreads(WorkerChild child, int noOfThreads, boolean register) throws RemoteException {
        traceMessage("add worker threads...");
        // A FATAL child is skipped silently, without registering any threads.
        if (child.getStatus() == WorkerInfo.FATAL) {
            return;
        }
        Worker worker = child.getWorker();
        if(register) {
            registerToLicenseServer(0, noOfThreads);
        }
        try {
            worker.addWorkerThreads(noOfThreads);
        } catch (RemoteException ex) {
            traceMessage(" Failed adding threads!");
            // On failure the thread count is deregistered, the child is marked ERROR and the
            // exception is rethrown to the caller.
            deregisterFromLicenseServer(0, noOfThreads);
            child.setStatus(WorkerInfo.ERROR);
            throw ex;
        }
    }

    /**
     * Starts the Worker.
     */
    private void startWorker(WorkerChild child) {
        // Start the worker in a separate thread
    	Runnable startWorkerThread = new Runnable() {
            public void run() {
                try {
                    // Runs on a pool thread, so any exception is only printed here and never
                    // reaches the remote caller of startWorkers or startWorker.
                    doStartWorker(child);
                } catch (Exception ex) {
                    System.out.println("Failed to start worker: " + ex);
                    ex.printStackTrace();
                }
            }
        };
        // The pool is a cached thread pool, so several children start in parallel on threads
        // created as needed.
        threadPool.execute(startWorkerThread);
    }

    /**
     * Resets the child's flags, thread data and summary, and sets up persistence, before the FATAL
     * check, so even a dead child shows cleared data and a fresh start time.
     */
    private void doStartWorker(WorkerChild child) throws RemoteException {
        child.setStarted(false);
        child.setThreadInfos(null);
        child.clearWorkerSummary(doReportThreadInfo);
        child.setStartTime(getCurrentTimeMillis());
        child.setEnablePersistenceStorage(doEnablePersistence, model);
        if (child.getStatus() == WorkerInfo.FATAL) {
            return;
        }
        // Marks that this child has been run; the next startWorkers sees the flag and recreates
        // every child first.
        child.setExecuted(true);
        Worker worker = child.getWorker();
        // Every setting is pushed before startWorkers, so the worker's threads begin with the
        // current interval, flags, model, clock offset and settings.
        worker.setUpdateInterval(updateInterval);
        worker.setReportThreads(doReportThreadInfo);
        worker.setCountBytes(doCountBytes);
        worker.setEnablePersistence(doEnablePersistence);
        worker.setScenarioModel(model);
        worker.setTimeDiff(timeDiff);
        worker.setWorkerSettings(child.getWorkerSettings());
        worker.startWorkers();
        // The start time is taken again after the remote start returns, so it records when the
        // threads actually began rather than when preparation began.
        child.setStartTime(getCurrentTimeMillis());
        child.setStarted(true);
    }


    /**
     * Stops the worker, if it has been created.
     */
    private void stopWorker(WorkerChild child, boolean gracefully) throws RemoteException {
        // A child whose worker never attached has nothing to stop, so it is skipped.
        Worker worker = child.getWorker();
        if(worker==null) {
        	return;
        }
        worker.stopWorkers(gracefully);
    }

    /**
     * A non-null threadId kills one thread and deregisters one thread; a null threadId kills the
     * whole process. The flags choose whether counts are deregistered and whether the child leaves
     * the table.
     */
    private void killWorker(WorkerChild child, String threadId, boolean deregister, boolean remove) throws RemoteException {
        Worker worker = child.getWorker();
        boolean workerAlive = child.getStatus() != WorkerInfo.FATAL;
        if (threadId != null) {
            if (!workerAlive) {
                // Killing a single thread of a dead process is refused with an error, while a
                // whole-process kill of a dead child still proceeds.
                throw new RemoteException(I18N.getString(getClass(), "workerFatalError", new Object[]{child.getId()}));
            }
            try {
                // A remote failure is ignored, and the thread is still deregistered below.
                if (worker != null && workerAlive) {
                    worker.killWorker(threadId);
                }
            } catch (RemoteException rex) {
            	// ignore
            }
            if(deregister) {
                deregisterFromLicenseServer(0, 1);
            }
            return;
        }
        // The thread count is read before the kill so the registered counts can be reduced; a dead
        // or unreachable worker counts as 0 threads.
        int noOfThreads = 0;
        if (worker != null && workerAlive) {
            try {
                noOfThreads = worker.getNumThreads();
            } catch (RemoteException rex) {
            	// ignore
            }
        }
        if(deregister) {
            deregisterFromLicenseServer(1, noOfThreads);
        }

        // The graceful remote kill runs on a pool thread and is waited for at most five seconds; a
        // null worker simply ends in the exception that doKillWorkerGracefully catches.
        FutureTask<?> future=new FutureTask<String>(new Callable<String>() {
            public String call() {
                // Try to kill gently
                doKillWorkerGracefully(worker);
                return null;
            }
        });
        threadPool.execute(future);
        try {
            // wait max 5 seconds for worker to die
            future.get(5, TimeUnit.SECONDS);
        } catch (Exception ie) {}		
        // Runs whether the graceful call finished, failed or timed out.
        child.kill();
        if (remove) {
            // recreateWorker passes false, so the id stays in the table until createWorkerChild
            // replaces the entry.
            workerChildren.remove(child.getId());
        }		
    }
    
    /**
     * Hands the work to a pool thread, so the caller doesn't wait for one remote call per thread.
     */
    private void removeThreads(final List<WorkerThreadInfo> threadInfos) {
    	threadPool.execute(new Runnable() {
			public void run() {
				doRemoveThreads(threadInfos);
			}
    	});
    }
    
    /**
     * Skips threads whose child has gone, has died or has no stub, and deregisters only the number
     * of kills that succeeded, in one call at the end.
     */
    private void doRemoveThreads(List<WorkerThreadInfo> threadInfos) {
        int removedThreads = 0;
        
    	for(WorkerThreadInfo threadInfo : threadInfos) {
	        WorkerChild child = (WorkerChild) workerChildren.get(threadInfo.getWorkerId());
	        if(child==null) continue;
	        
	        Worker worker = child.getWorker();
	        boolean workerAlive = child.getStatus() != WorkerInfo.FATAL;
        	
	        if (worker != null && workerAlive) {
	            try {
	                traceMessage("Remove dead Worker Thread: {0}", threadInfo.getThreadId());
	                worker.killWorker(threadInfo.getThreadId());
	                removedThreads++;
	            } catch (RemoteException rex) {
	            	traceMessage("Can't remove dead Worker Thread: {0}", rex.getMessage());
	            }
	        }
    	}
    	if(removedThreads > 0) {
    		deregisterFromLicenseServer(0, removedThreads);
    	}
    }

    /**
     * Every exception is swallowed because killWorker forcibly kills the child afterwards in any
     * case.
     */
    private void doKillWorkerGracefully(Worker worker) {
        try {
            worker.killWorker();
		} catch (Exception ex) {
			// ignore
		}
    }

    /**
     * Stops and starts the worker with the same number of threads
     */
    private String recreateWorker(WorkerChild child) throws RemoteException {
    	// Settings and thread count are taken before the kill; an unreachable worker yields 0, so
    	// the new process then gets no threads.
    	WorkerSettings workerSettings = child.getWorkerSettings();
        Worker worker = child.getWorker();
        int noOfThreads = 0;
        if (worker != null) {
            try {
                noOfThreads = worker.getNumThreads();
            } catch (RemoteException rex) {
                // ignore

            }
        }
        traceMessage("killWorker({0})", child.getId());
        // Nothing is deregistered or removed: the registered counts and the table entry carry over
        // to the new process, which is created with register false.
        killWorker(child, null, false, false);
        // Waits up to ten times 200 ms for workerChildDied to mark the process FATAL. wait needs
        // this object's monitor, which both callers hold as synchronized methods.
        for (int i = 0; i < 10 && child.getStatus() != WorkerInfo.FATAL; i++) {
            // Wait a second or so
            traceMessage(" wait for worker to die...");
            try {
                wait(200);
            } catch (InterruptedException ignore) {
            }
        }
        traceMessage("re-createWorker({0})", noOfThreads);
        // The same id is reused, so createWorkerChild replaces this child's table entry with the
        // new WorkerChild.
        return createWorkerChild(child.getId(), noOfThreads, workerSettings, false);
    }
    
	/**
	 * Returns a ManagerResult object containing the accumulated results since last
	 * call to this method for the ManagerSummary and the static ManagerInfo summary.
	 * 
	 * @param timeSlotIndex
	 *            the index of the time slot of the result.
	 * @return a ManagerResult
	 */
    private ManagerResult doGetManagerResult(int timeSlotIndex) throws RemoteException {
        ManagerInfo managerInfo = doGetManagerInformation();
        // The summary is named by the manager id, which is the host name.
        ManagerSummary managerSummary = new ManagerSummary(getManagerId());
        
        Enumeration<WorkerChild> e = workerChildren.elements();
        while (e.hasMoreElements()) {
            WorkerChild child = e.nextElement();
            // Each child's summary is read, added to the manager summary and cleared under the
            // child's lock, which pairs with updateWorkerThreadInformation.
            synchronized (child) {
                WorkerSummary ws = child.getWorkerSummary();
            	managerSummary.setWorkerSummary(ws, false);
                child.clearWorkerSummary(doReportThreadInfo);
            }
        }
        return new ManagerResult(timeSlotIndex, managerInfo, managerSummary);
    }
    
    /**
     * Get the ManagerInfo for this Manager.
     */
    private ManagerInfo doGetManagerInformation() {
        // The cast holds because main always builds this server from a WorkerManagerServerInfo.
        ManagerInfo info = new ManagerInfo((WorkerManagerServerInfo) getServerInfo());
        info.setWorkerInfo(getAllWorkerInformation());
        return info;
    }

    /**
     * Get all WorkerInfo for every running Worker.
     */
    private synchronized Vector<WorkerInfo> getAllWorkerInformation() {
        long startTime = System.currentTimeMillis();
        traceMessage("getAllWorkerInformation()...");
        Vector<WorkerInfo> retResults = new Vector<WorkerInfo>();
        Enumeration<WorkerChild> e = workerChildren.elements();
        while (e.hasMoreElements()) {
            WorkerChild child = e.nextElement();
            WorkerInfo info = getWorkerInformation(child);
            retResults.addElement(info);
        }
        // Sorted by plain string order of worker ids, so Worker10 comes before Worker2.
        sorter.sort(retResults);
        traceMessage("getAllWorkerInformation...Done ({0})", System.currentTimeMillis() - startTime);
        return retResults;
    }

    private WorkerInfo getWorkerInformation(WorkerChild child) {
        traceMessage("getWorkerInformation({0})", child.getId());
        WorkerInfo info = new WorkerInfo(getServerInfo().getHost(), child.getId(), child.getStatus());
        info.setStarted(child.isStarted());
        info.setStartTime(child.getStartTime());
        info.setWorkerSettings(child.getWorkerSettings());
        // For statuses at or above ERROR, the message depends on whether the process has died or
        // is merely not running.
        if (child.getStatus() >= WorkerInfo.ERROR) {
            if (child.getStatus() == WorkerInfo.FATAL) {
                info.setErrorMessage(I18N.getString(getClass(), "workerDied"));
            } else {
                info.setErrorMessage(I18N.getString(getClass(), "workerNotRunning"));
            }
            info.setWorkerThreadInfo(null);
            info.setExecTime(child.getStartTime());
        }
        info.setWorkerThreadInfo(child.getThreadInfos());
        // updateStatus replaces the status with one derived from the thread states and sets start
        // and execution times from them.
        updateStatus(info);
        if (info.getStatus() == WorkerInfo.FATAL) {
            child.setStatus(WorkerInfo.FATAL);
        }
        // A child status at or above ERROR is written back over the derived one, so failed or dead
        // children aren't shown as running or stopped.
        if (child.getStatus() >= WorkerInfo.ERROR) {
            info.setStatus(child.getStatus());
        }
        traceMessage(" worker info: {0} ", info);
        return info;
	}

	/**
	 * 
	 * @return a FailedTaksSummary
	 * @throws RemoteException
	 */
	private FailedTaskSummary doGetFailedTaskSummary() throws RemoteException {
		// Merges one failed-task summary per source into a fresh, initially empty summary.
		FailedTaskSummary ret = new FailedTaskSummary();		
		if(storageSummaryHandler == null) {
			traceMessage("getFailedTaskSummary() using workers...");
			try {
				Enumeration<WorkerChild> e = workerChildren.elements();			
				while(e.hasMoreElements()) {
					Worker worker = e.nextElement().getWorker();
					if(worker!=null) {
						FailedTaskSummary workerFTS = worker.getFailedTaskSummary();
						ret.merge(workerFTS);
					}
				}
		    } catch (RemoteException re) {
		        traceMessage("doGetFailedTaskSummary: {0}", re.getMessage());
		        throw new RemoteException("Error getting failed tasks summary from worker: " + re.getMessage());
		    }
		} else {
			traceMessage("getFailedTaskSummary() using worker persistence...");
			// In persistence mode one handler is read per stored worker name, whether or not that
			// worker is still running.
			String[] workerNames = storageSummaryHandler.getWorkerNames();
			for(String workerName : workerNames) {
				FailedTasksHandler fth = storageSummaryHandler.getFailedTasksHandler(workerName);
				FailedTaskSummary workerFTS = fth.getFailedTaskSummary();
				ret.merge(workerFTS);
			}
		}
		return ret;

	}

	/**
	 * Maps from all sources are combined, and sources that return null are skipped.
	 */
	private FailedTaskResultsMap doGetFailedTaskResultsMap(TaskPath path) throws RemoteException {
		FailedTaskResultsMap ret = new FailedTaskResultsMap();
		if(storageSummaryHandler == null) {
			traceMessage("getFailedTaskResultsMap({0}) using workers...", path);
			Enumeration<WorkerChild> e = workerChildren.elements();			
			while(e.hasMoreElements()) {
				Worker worker = e.nextElement().getWorker();
				if(worker!=null) {
					FailedTaskResultsMap resMap = worker.getFailedTaskResultsMap(path);
					if(resMap != null) {
						ret.add(resMap);
					}
				}
			}
		} else {
			traceMessage("getFailedTaskResultsMap({0}) using worker persistence...", path);
			String[] workerNames = storageSummaryHandler.getWorkerNames();
			for(String workerName : workerNames) {
				FailedTasksHandler fth = storageSummaryHandler.getFailedTasksHandler(workerName);
				FailedTaskResultsMap resMap = fth.getFailedTaskResultsMap(path);
				if(resMap != null) {
					ret.add(resMap);
				}
			}
		}
		
		return ret;
	}

	/**
	 * max is passed to every source, so the combined list can hold up to max results per source;
	 * three workers with max 10 can return 30.
	 */
	private List<BasicTaskResult> doGetFailedTaskResults(TaskPath path, String key, int max) throws RemoteException {
		List<BasicTaskResult> ret = new ArrayList<BasicTaskResult>();
		if(storageSummaryHandler == null) {
			traceMessage("getFailedTaskResults({0}) using workers...", path);
			Enumeration<WorkerChild> e = workerChildren.elements();			
			while(e.hasMoreElements()) {
				Worker worker = e.nextElement().getWorker();
				if(worker!=null) {
					List<BasicTaskResult> list = worker.getFailedTaskResults(path, key, max);
					if(list != null) {
						ret.addAll(list);
					}
				}
			}
		} else {
			traceMessage("getFailedTaskResults({0}) using worker persistence...", path);
			String[] workerNames = storageSummaryHandler.getWorkerNames();
			for(String workerName : workerNames) {
				FailedTasksHandler fth = storageSummaryHandler.getFailedTasksHandler(workerName);
				List<BasicTaskResult> list = fth.getFailedTaskResults(path, key, max);
				if(list != null) {
					ret.addAll(list);
				}
			}
		}
		
		return ret;
	}

    /**
     * Merges the manager's own memory records for this child with the worker's log, and the result
     * is sorted by time stamp.
     */
    private synchronized LogRecord[] getLog(WorkerChild child, boolean clear) throws RemoteException {
        LogRecord[] childRecords = LogHandler.getMemoryLogRecords();
        List<LogRecord> list = new ArrayList<LogRecord>(childRecords.length / 2);
        for (int i=0; i < childRecords.length; i++) {
        	LogRecord childRecord = childRecords[i];
            // Only records whose id equals the child id exactly are taken.
            if (child.getId().equals(childRecord.getId())) {
            	// The host prefix is set on the clone; for example, id Worker0 on host h1 becomes
            	// h1.Worker0.
            	LogRecord r=(LogRecord) childRecord.clone();
            	r.setId(getManagerHostName()+"."+r.getId());
                list.add(r);
            }
        }
        LogRecord[] res;
        // A dead child, or one whose worker never attached, yields only the manager-side records.
        if(child.getStatus() == WorkerInfo.FATAL || child.getWorker()==null) {
            res = new LogRecord[list.size()];
        	list.toArray(res);
        } else {
	        Worker worker = child.getWorker();
	        // clear is passed on to the worker only; the manager's own records are left in place.
	        LogRecord[] workerRecords = worker.getLog(clear);
	        res = new LogRecord[workerRecords.length + list.size()];
        	list.toArray(res);
	        // Manager records come first and worker records follow, and the sort below then orders
	        // both by time stamp.
	        System.arraycopy(workerRecords, 0, res, list.size(), workerRecords.length);
        }
        LogRecord.sortByTimeStamp(res);
        return res;
    }

    /**
     * FATAL children are skipped, because their remote log can't be reached.
     */
    private synchronized void clearLog(WorkerChild child) throws RemoteException {
        if (child.getStatus() == WorkerInfo.FATAL) {
            return;
        }
        Worker worker = child.getWorker();
        worker.clearLog();
    }

    /**
     * The manager's own logger is changed first, then every child that isn't FATAL.
     */
    private void setAllLogLevel(int level) throws RemoteException {
        logger.setLogLevel(level);

        Enumeration<WorkerChild> e = workerChildren.elements();
        while (e.hasMoreElements()) {
            WorkerChild child = e.nextElement();
            setLogLevel(child, level);
        }
    }

    private synchronized void setLogLevel(WorkerChild child, int level) throws RemoteException {
        if (child.getStatus() == WorkerInfo.FATAL) {
            return;
        }
        Worker worker = child.getWorker();
        worker.setLogLevel(level);
    }

    private void setLogSize(int logSize) throws RemoteException {
        // -1 is replaced by 1024 before it is sent to the workers.
        if (logSize == -1) logSize = 1024;

        Enumeration<WorkerChild> e = workerChildren.elements();
        while (e.hasMoreElements()) {
            WorkerChild child = e.nextElement();
            setLogSize(child, logSize);
        }
    }

    private synchronized void setLogSize(WorkerChild child, int logSize) throws RemoteException {
        if (child.getStatus() == WorkerInfo.FATAL) {
            return;
        }
        Worker worker = child.getWorker();
        worker.setLogSize(logSize);
    }

    /**
     * Converts seconds to milliseconds; 4 gives the default 4000.
     */
    private void setUpdateInterval(int sec) {
        updateInterval = sec * 1000;
    }

    private void setCountBytes(boolean doCountBytes) {
        this.doCountBytes = doCountBytes;
    }

    private void setEnablePresistence(boolean enable) {
    	doEnablePersistence  = enable;
    }

    private void setReportThreadInfo(boolean reportThreadInfo) {
        doReportThreadInfo = reportThreadInfo;
    }
    /**
     * Sets the correct status
     */
    private void updateStatus(WorkerInfo info) {
        // Derives status and times from the thread list. For example, threads started at 1000 and
        // 1200 plus one with start 0 give a start time of 1000; exec times of 5000 and 5200 give
        // 5200; with no thread in error but one RUNNING, the status becomes RUNNING.
        long now = getCurrentTimeMillis();
        boolean error = false;
        boolean running = false;
        // The maximum starts at the info's start time, so the execution time never falls below it,
        // even with no threads.
        long maxExecTime = info.getStartTime();
        long minStartTime = Long.MAX_VALUE;
        Enumeration e = info.getWorkerThreadInfo().elements();
        while (e.hasMoreElements()) {
            WorkerThreadInfo threadInfo = (WorkerThreadInfo) e.nextElement();
            running = running || threadInfo.getStatus() == WorkerThreadInfo.RUNNING;
            error = error || threadInfo.getStatus() == WorkerThreadInfo.STOPPED_ERROR;
            maxExecTime = Math.max(threadInfo.getExecTime(), maxExecTime);
            // A start time of 0 means the thread hasn't started yet and is left out of the
            // minimum.
            if(threadInfo.getStartTime() > 0)
            	minStartTime = Math.min(threadInfo.getStartTime(), minStartTime);
        }
        // No started thread leaves the minimum at Long.MAX_VALUE, so the current time adjusted to
        // the caller's clock is used instead.
        if(minStartTime == Long.MAX_VALUE) {
            info.setStartTime(now);
        } else {
            info.setStartTime(minStartTime);
        	
        }

        info.setExecTime(maxExecTime);
        // Any thread STOPPED_ERROR makes the worker ERROR; an ERROR status already present also
        // stays, and only then RUNNING versus STOPPED is decided.
        if (error) {
            info.setStatus(WorkerInfo.ERROR);
        }
        if (info.getStatus() != WorkerInfo.ERROR) {
            if (running) {
                info.setStatus(WorkerInfo.RUNNING);
            } else {
                info.setStatus(WorkerInfo.STOPPED);
            }
        }
    }

    /**
     * Kills the workers and unbinds the name from the registry.
     */
    private void shutdown() {
        // Called from the shutdown hook; all exceptions are swallowed so the hook always
        // completes.
        try {
            killWorkers();
            removeFromNaming();

        } catch (Exception ex) {
        }
    }

    /**
     * Kills the workers and exit the Worker Server JVM.
     */
    private void cleanUpAndExit() {
        // Exceptions are swallowed so the delayed exit below is always scheduled.
        try {
            killWorkers();
            removeFromNaming();
        } catch (Exception ex) {
        }
        Runnable exitThread = new Runnable() {
            public void run() {
                try {
                    // The five-second delay gives the remote call time to return before the JVM
                    // ends.
                    Thread.sleep(5 * 1000);
                    doExit();
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        };
        threadPool.execute(exitThread);
    }

    private void doExit() {
        // In a standalone session the JVM is left running.
        if(!Session.IS_STANDALONE) {
            System.exit(0);
        }
    }

    /**
     * Throws for unknown ids and also for children whose process has died.
     */
    private synchronized WorkerChild getWorkerChild(String id) throws RemoteException {
        String workerId = parseWorkerId(id);
        WorkerChild child = (WorkerChild) workerChildren.get(workerId);
        if (child == null) {
            throw new RemoteException(I18N.getString(getClass(), "workerNotFound", new Object[]{id}));
        }
        if (child.getStatus() == WorkerInfo.FATAL) {
            throw new RemoteException(I18N.getString(getClass(), "workerFatalError", new Object[]{id}));
        }
        return child;
    }

    /**
     * Unlike getWorkerChild, this returns FATAL children too, for calls such as kill and getLog.
     */
    private synchronized WorkerChild getWorkerChildNoCheck(String id) throws RemoteException {
        String workerId = parseWorkerId(id);
        WorkerChild child = (WorkerChild) workerChildren.get(workerId);
        if (child == null) {
            throw new RemoteException(I18N.getString(getClass(), "workerNotFound", new Object[]{id}));
        }
        return child;
    }
    /**
     * @param id of the worker maybe with thread concat with '.'
     * @return the id without the thread
     */
    private String parseWorkerId(String id) {
        // Cuts at the first dot: "Worker3.7" gives "Worker3", and an id without a dot is returned
        // unchanged.
        int index = id.indexOf('.');
        if (index < 0) {
            return id;
        }
        return id.substring(0, index);
    }

    /**
     * Returns everything after the first dot: "Worker3.7" gives "7", "Worker3.7.1" gives "7.1",
     * and no dot gives null.
     */
    private String parseThreadId(String id) {
        int index = id.indexOf('.');
        if (index < 0) {
            return null;
        }
        return id.substring(index + 1);
    }


    /**
     * Called when a worker process dies; logs it and marks the child as dead.
     */
    void workerChildDied(WorkerChild child, int exitValue) {
        String msg = "Worker child died: " + child + " with exit value: " + exitValue;
        fatal(msg);
        // Marking the child FATAL ends the waits in createWorkerChild and recreateWorker and makes
        // later calls skip or reject this child.
        child.setStatus(WorkerInfo.FATAL);
    }

    /**
     * Re-registers the full load after a naming reconnect, counting each child as one worker plus
     * the size of its thread list.
     */
    protected void reconnectedToNaming() {
        int noOfWorkers = 0;
        int noOfThreads = 0;

        Enumeration<WorkerChild> e = workerChildren.elements();
        while (e.hasMoreElements()) {
            WorkerChild child = e.nextElement();
            Vector threadInfos = child.getThreadInfos();
            noOfWorkers++;
            noOfThreads += threadInfos.size();
        }
        try {
            // Failures are swallowed, so a failed re-registration leaves the manager running
            // without its counts registered.
            addToNaming();
            registerToLicenseServer(noOfWorkers, noOfThreads);
        } catch (Exception ex) {
        }
    }

    /**
     * A NamingException becomes a localized RemoteException; a remote failure is traced and
     * rethrown unchanged.
     */
    private void registerToLicenseServer(int numWorkers, int numThreads) throws RemoteException {
        try {
            getNamingServer().registerWorkers(getServerInfo(), numWorkers, numThreads);

        } catch (NamingException ne) {
            throw new RemoteException(I18N.getString(getClass(), "noContactNaming"));
        } catch (RemoteException ex) {
            traceMessage("registerToLicenseServer: {0}", ex.getMessage());
            throw ex;
        }
    }

    /**
     * Never throws, only traces, so the kill and failure paths that call it always continue.
     */
    private void deregisterFromLicenseServer(int numWorkers, int numThreads) {
        try {
            getNamingServer().deregisterWorkers(getServerInfo(), numWorkers, numThreads);

        } catch (NamingException ne) {
            traceMessage("deregisterFromLicenseServer: internal error: " + ne);
        } catch (RemoteException re) {
            traceMessage("deregisterFromLicenseServer: internal error: " + re);
        }
    }

    public TaskSpace getTaskSpace() throws RemoteException {
        try {
            // A NamingException from the session becomes a RemoteException that keeps the original
            // as its cause.
            return Session.getSession().getTaskSpace();
        } catch (NamingException ne) {
            throw new RemoteException("Failed to access Naming", ne);
        }
    }

    public WorkerStorageInfo getStorageInfo() throws RemoteException {
		// Keeps the handler, which switches failed-task queries to persisted data until the next
		// startWorkers.
		storageSummaryHandler = getManagerSummaryHandler();
		WorkerStorageInfo wsi = new WorkerStorageInfo();
		if(storageSummaryHandler != null) {
			int noOfSlots = storageSummaryHandler.getNoOfSlots();
			// Storage is reported available only when at least one slot was stored; a null handler
			// returns an empty info object.
			if(noOfSlots > 0) {
				wsi.setStorageAvailable(true);
			}
			wsi.setNoOfSlots(storageSummaryHandler.getNoOfSlots());
			wsi.setStartTime(storageSummaryHandler.getStartTime());
			wsi.setEndTime(storageSummaryHandler.getEndTime());
		}
		return wsi;
	}    


	public ManagerResult getManagerResult(long from, long to) throws RemoteException {
		ManagerSummary managerSummary;
		try {
			// Reads the persisted summary for the from-to range; any failure, including a missing
			// handler, becomes a RemoteException.
			managerSummary = storageSummaryHandler.getManagerSummary(getManagerId(), from, to, doReportThreadInfo);
		} catch (Exception ex) {
			traceMessage("BUG: internal error: " + ex);
        	ex.printStackTrace();
			throw new RemoteException("Failed to access persistent storage", ex);
		}
		ManagerInfo managerInfo = doGetManagerInformation();
		// The slot index is fixed at 0 for a range result, while the manager info reflects the
		// current live state.
		return new ManagerResult(0, managerInfo, managerSummary);
	}
	
	/**
	 * Returns null on any failure, which getStorageInfo reports as no storage available.
	 */
	private ManagerSummaryHandler getManagerSummaryHandler() {
        try {
			return WorkerStorageManager.getManagerSummaryHandler();
		} catch (Exception ex) {
			traceMessage("BUG: internal error: " + ex);
	    	ex.printStackTrace();
		}
		return null;
	}
    
    /**
     * Calculates the time difference between this worker and the server.runner
     */
    private void setTimeDiff(long time) {
    	long workerTime = System.currentTimeMillis();
    	// For example, a local clock of 10,000 and a caller time of 9,200 give a timeDiff of 800.
    	timeDiff = workerTime - time;
    }
    
    /**
     * Current time adjusted to the time of the server.runner
     * @return the adjusted current time in milliseconds
     */
    long getCurrentTimeMillis() {
    	long workerTime =  System.currentTimeMillis();
    	// Continuing that example, a local reading of 12,000 returns 11,200 on the caller's clock.
    	return workerTime - timeDiff;
    }

    // ----------------------------------------------------------
    //
    //   Main
    //
    // ----------------------------------------------------------
    public static void main(String[] args) {
        // manager.port defaults to 1095; a service port of 0 is used unless manager.service.port
        // is set.
        int port = getPort("manager.port", SERVER_PORT);
        int servicePort = getPort("manager.service.port", 0);

        boolean registryExists = false;
        // In standalone mode, success creates the naming registry on the naming port and the
        // manager then moves to manager.port; failure means a registry already exists, and the
        // manager binds into it on the naming port.
        if(Session.IS_STANDALONE) {
        	// Check if we already have a registry running on the naming port
            port = getPort("naming.port", 1099);
            try {
		    	LocateRegistry.createRegistry(port);
            } catch(RemoteException re) {
            	// Assume naming is already started on this port!
            	registryExists = true;
		        System.out.println(I18N.getString(WorkerManagerImpl.class, "registryWarning", new Object[]{""+port}));
            }
            if(!registryExists) {
                // Startup with a registry (naming). This is the first manger.
                port = getPort("manager.port", SERVER_PORT);
            }
        }
        
        WorkerManagerServerInfo serverInfo = null;
        try {
            String host = getHost("manager.host", null);
            if(host==null)
                host = getHost("host", null);
            
            // Standalone mode always uses the default host, ignoring any host property.
            if(Session.IS_STANDALONE) {
                //DON'T use a specific host, use the default!
                serverInfo = new WorkerManagerServerInfo(null, port, SERVER_NAME);
            } else {
                if(host!=null) {
                    serverInfo = new WorkerManagerServerInfo(host, port, SERVER_NAME);
                } else {
                    serverInfo = new WorkerManagerServerInfo(port, SERVER_NAME);
                }
            }
            serverInfo.setServicePort(servicePort);
            
            // A registry is created on the chosen port unless the existing naming registry is
            // being reused.
            if(!registryExists) {
                LocateRegistry.createRegistry(port);
            }
            WorkerManagerImpl wm=null;
            boolean loop = true;
            boolean noprompt=Boolean.getBoolean("manager.noprompt");
            // Retries until the constructor succeeds: a NamingException either exits with -1 when
            // manager.noprompt is set, or prompts for a new naming host and tries again with
            // updated server info.
            while (loop) {
                try {
                    // Reset the serverInfo (may have change!)
                    updateServerInfo(serverInfo);

                    wm = new WorkerManagerImpl(serverInfo);
                    loop = false;

                } catch (NamingException e) {
                    if(noprompt) {
                        // exit
                        loop = false;
                        System.out.println("Error: Could not connect to the Naming process at host: " + host + " port: " + port);
                        System.exit(-1);
                    } else {
                        promptForNewNaming();
                    }
                    
                } catch (Exception e) {
                    throw e;
                }
            }
            // rebind replaces any binding left under the same local URL.
            Naming.rebind(wm.getServerInfo().getLocalURL(), wm);
            System.out.println(wm.getServerInfo() + " is ready");

        } catch (Exception e) {
            // Any other startup failure shows an error dialog and ends the JVM with -1.
            showStartErrorDialog(serverInfo, e);
            System.exit(-1);

        }
    }

    // ----------------------------------------------------------
    //
    //   Inner classes, WorkerInfoSorter
    //
    // ----------------------------------------------------------

    /**
     * Sort using workerId.
     */
    static class WorkerInfoSorter extends MergeSorter {
        /**
         * Compares worker ids as plain strings, which gives the lexical order used in
         * getAllWorkerInformation.
         */
        public int compareElementsAt(int beginLoc, int endLoc) {
            String id1 = ((WorkerInfo) toSort[beginLoc]).getWorkerId();
            String id2 = ((WorkerInfo) toSort[endLoc]).getWorkerId();
            return id1.compareTo(id2);
        }
    }
}
