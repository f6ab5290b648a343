/*
 * Runs scenarios for one worker thread. A native thread loops in run and waits while STOPPED. Once
 * start sets RUNNING, it builds a fresh ScenarioExecutor and pulls scenarios from the
 * WorkerCallback until the thread stops running or none are left. start, stop and kill change the
 * shared state under this object's monitor and call notifyAll to wake the loop. After each task
 * the executor calls taskExecuted, which queues failed results and, at most every half update
 * interval, sends the worker a copy of the thread info, a summary and the queued failures. Times
 * are shifted by timeDiff onto the manager's clock.
 */
package com.brinoro.worker;

import com.brinoro.base.ThreadSummary;
import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.task.log.Log;
import com.brinoro.task.log.LogHandler;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.runtime.BasicResultHandler;
import com.brinoro.task.runtime.BasicTaskRuntime;
import com.brinoro.task.runtime.ExecutorListener;
import com.brinoro.task.runtime.exec.ScenarioExecNode;
import com.brinoro.task.runtime.exec.ScenarioExecutor;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import se.pureit.util.i18n.I18N;

public class WorkerThread implements Runnable, ExecutorListener {

    static enum State {
        STOPPED, RUNNING, KILLED
    };

    /**
     * True only when the system property worker.error.stacktrace is "true"; the value is passed to
     * each ScenarioExecutor.
     */
    private static final boolean SAVE_STACK_TRACE = Boolean.getBoolean("worker.error.stacktrace");

    private WorkerCallback worker;

    ScenarioExecutor executor;

    private Executor threadPool;
    private Log logger;

    private String id;
    private String idPath;
    private Thread workThread;
    private boolean doCountBytes;

    private String errorMsg;

    private State state = State.STOPPED;
    WorkerThreadInfo threadInfo;

    private long minUpdateInterval;

    private long lastUpdateTime;
    private long timeDiff;

    BasicTaskResult sleepResult;
    /**
     * Failed results waiting for the next update; its own lock covers both the adds from
     * taskExecuted and the copy-and-clear in updateWorkerThreadInfo.
     */
    private final List<BasicTaskResult> failedResults = new ArrayList<BasicTaskResult>();

    /**
     * The logger is named managerId.workerId.id (manager m1, worker w2 and id 3 give "m1.w2.3")
     * and starts at level 40000; no native thread exists until createNativeWorkThread.
     */
    WorkerThread(WorkerCallback worker, String id, Executor threadPool) throws RuntimeException {
        this.worker = worker;
        this.id = id;
        this.threadPool = threadPool;
        sleepResult = null;
        threadInfo = new WorkerThreadInfo(worker.getManagerId(), worker.getWorkerId(), id, 0);
        idPath = worker.getManagerId() + "." + worker.getWorkerId() + "." + id;
        logger = LogHandler.createLogger(idPath);
        logger.setLogLevel(40000);
        LogHandler.addMemoryHandler(logger);
        logger.log(10000, "created...");
    }

    public void setCountBytes(boolean doCountBytes) {
        this.doCountBytes = doCountBytes;
    }

    public void setTimeDiff(long timeDiff) {
        this.timeDiff = timeDiff;
    }

    /**
     * run only loops while workThread is the current thread, so the field is set before the thread
     * starts. Any failure is logged at 50000 and rethrown as RuntimeException, with a plain
     * message if the localized one can't be loaded.
     */
    public void createNativeWorkThread() {
        try {
            workThread = new Thread(this, id);
            workThread.start();
        } catch (VirtualMachineError vme) {
            String msg = id + ": " + "VM Error: " + vme;
            logger.log(50000, msg);
            throw new RuntimeException(msg);
        } catch (Throwable th) {
            String msg;
            try {
                msg = I18N.getString(getClass(), "errorCreatingThread", new Object[] { id });
            } catch (Throwable th2) {
                msg = "Unknown error: " + th;
            }
            logger.log(50000, msg);
            throw new RuntimeException(msg);
        }
    }

    synchronized void start() {
        logger.log(10000, "start...");
        minUpdateInterval = worker.getUpdateInterval() / 2;
        threadInfo.setStatus(WorkerThreadInfo.RUNNING);
        threadInfo.clearResults();
        state = State.RUNNING;
        notifyAll();
    }

    /**
     * Asks any current executor to stop; STOPPED also makes isRunning false, so doExecuteScenarios
     * fetches no further scenario.
     */
    synchronized void stop() {
        logger.log(10000, "stop...");
        if (executor != null) {
            executor.stop();
        }
        state = State.STOPPED;
        notifyAll();
    }

    synchronized void kill() {
        logger.log(10000, "kill...");
        state = State.KILLED;
        notifyAll();
    }

    public String getId() {
        return id;
    }

    /**
     * Both flags must say running; executionFailed changes both, while stop or kill changes only
     * the state.
     */
    boolean isRunning() {
        return state == State.RUNNING && threadInfo.getStatus() == WorkerThreadInfo.RUNNING;
    }

    State getState() {
        return state;
    }

    void setLogLevel(int level) {
        if (level == Integer.MAX_VALUE) {
            level = 50000;
        }
        logger.setLogLevel(level);
    }

    WorkerThreadInfo getWorkerThreadInfo() {
        return threadInfo;
    }

    private List getTaskSummaries() {
        if (executor == null) {
            return Collections.EMPTY_LIST;
        }
        return executor.listScenarioSummaries();
    }

    protected String getErrorMsg() {
        return errorMsg;
    }

    /**
     * STOPPED waits on the monitor until a control call changes the state, and an interrupt just
     * rechecks it. RUNNING falls through to one full execution and then back to STOPPED. KILLED
     * clears workThread, so the while test fails and the native thread ends.
     */
    public void run() {
        Thread thisThread = Thread.currentThread();
        while (workThread == thisThread) {
            switch (state) {
                case STOPPED:
                    synchronized (this) {
                        try {
                            while (state == State.STOPPED) {
                                logger.log(10000, "STOPPED. Waiting for notification...");
                                wait();
                            }
                        } catch (InterruptedException ex) {
                        }
                    }
                    continue;
                case RUNNING:
                    break;
                case KILLED:
                    logger.log(10000, "KILL...");
                    workThread = null;
                    continue;
                default:
                    continue;
            }
            logger.log(10000, "START...");
            runExecution();
            state = State.STOPPED;
        }
    }

    private void runExecution() {
        initExecution();
        executeScenarios();
        executionDone();
    }

    /**
     * Stops and detaches any earlier executor so it no longer calls taskExecuted, then builds a
     * new one; the slot start of -1 makes doExecuteScenarios set it once the first scenario is
     * fetched.
     */
    void initExecution() {
        if (executor != null) {
            executor.stop();
            executor.removeExecutorListener(this);
        }
        createExecutor();
        failedResults.clear();
        threadInfo.setSlotStartTime(-1);
        lastUpdateTime = getCurrentTimeMillis();
        threadInfo.setStatus(WorkerThreadInfo.RUNNING);
        threadInfo.setStartTime(getCurrentTimeMillis());
        threadInfo.setExecTime(getCurrentTimeMillis());
        state = State.RUNNING;
    }

    /**
     * Keeps STOPPED_ERROR if executionFailed set it, otherwise marks STOPPED_OK; the last update
     * is sent before workerThreadStopped.
     */
    void executionDone() {
        logger.log(10000, "Execution done.");

        if (threadInfo.getStatus() != WorkerThreadInfo.STOPPED_ERROR) {
            threadInfo.setStatus(WorkerThreadInfo.STOPPED_OK);
        }
        threadInfo.setExecTime(getCurrentTimeMillis());
        updateWorkerThreadInfo();
        worker.workerThreadStopped(id);
        if (executor != null) {
            executor.stop();
        }
        state = State.STOPPED;
    }

    long getCurrentTimeMillis() {
        // Compensate for the clock difference between manager and worker.
        long workerTime = System.currentTimeMillis();
        // For example, a worker time of 10000 with timeDiff 2000 returns 8000.
        return workerTime - timeDiff;
    }

    /**
     * Sends copies of the thread info and of the executor's scenario summaries, then passes the
     * queued failures as one batch stamped with the current time. The copy and the clear share one
     * lock, so a failure added meanwhile goes into the next batch. Ends by restarting the throttle
     * and the reporting slot.
     */
    private void updateWorkerThreadInfo() {
        if (state == State.RUNNING) {
            threadInfo.setExecTime(getCurrentTimeMillis());
        }
        WorkerThreadInfo wtf = new WorkerThreadInfo(threadInfo);
        ThreadSummary threadSummary = new ThreadSummary(getId());
        threadSummary.setTaskSummaries(getTaskSummaries());
        worker.updateThreadInfo(wtf, threadSummary);
        if (failedResults.size() > 0) {
            long time = getCurrentTimeMillis();
            BasicTaskResult[] failedResultsArray;
            synchronized (failedResults) {
                failedResultsArray = failedResults.toArray(new BasicTaskResult[failedResults.size()]);
                failedResults.clear();
            }
            worker.addFailedTaskResult(failedResultsArray, time);
        }
        lastUpdateTime = getCurrentTimeMillis();
        threadInfo.setSlotStartTime(getCurrentTimeMillis());
    }

    private void addFailedTaskResult(BasicTaskResult btr) {
        synchronized (failedResults) {
            failedResults.add(btr);
        }
    }

    void checkUpdateWorkerThreadInfo() {
        long now = getCurrentTimeMillis();
        // A 2000 ms update interval gives minUpdateInterval 1000, so this path reports at most
        // about once a second; a lastUpdateTime of 0 means no update has happened yet.
        if (lastUpdateTime == 0 || (now - lastUpdateTime) > minUpdateInterval) {
            updateWorkerThreadInfo();
        }
    }

    /**
     * Each execution gets its own runtime carrying the worker's attributes and this thread's
     * manager, worker and thread ids. Sleeps are skipped when workThread is null, and the executor
     * reports back through taskExecuted.
     */
    private void createExecutor() {
        BasicTaskRuntime runtime =
                new BasicTaskRuntime(idPath, worker.getWorkerAttributeMap(), logger, threadPool);
        runtime.setAttribute("BRINORO_MANAGER_ID", threadInfo.getManagerId());
        runtime.setAttribute("BRINORO_WORKER_ID", threadInfo.getWorkerId());
        runtime.setAttribute("BRINORO_THREAD_ID", threadInfo.getThreadId());
        BasicResultHandler resultHandler = new BasicResultHandler();
        resultHandler.setCountBytes(doCountBytes);
        executor = new ScenarioExecutor(runtime, resultHandler, SAVE_STACK_TRACE);
        executor.setSkipSleep(workThread == null);
        executor.addExecutorListener(this);
    }

    /**
     * Results with execution status 3 are queued for the next update.
     */
    public void taskExecuted(BasicTaskResult btr) {
        if (btr.getExecutionStatus() == 3) {
            addFailedTaskResult(btr);
        }
        checkUpdateWorkerThreadInfo();
    }

    /**
     * Turns any failure into executionFailed so run can continue; a RemoteException here means
     * getNextScenario used up its retries.
     */
    private void executeScenarios() {
        try {
            doExecuteScenarios();
        } catch (VirtualMachineError vme) {
            String msg = id + ": " + "VM Error: " + vme + ". Thread stopped.";
            System.out.println(msg);
            executionFailed(msg, vme);
        } catch (RemoteException re) {
            String msg = id + ": " + I18N.getString(WorkerThread.class, "errorGettingTaskSeq")
                    + ". Thread stopped.";
            executionFailed(msg, re);
        } catch (Throwable th) {
            String msg;
            try {
                msg = id + ": " + I18N.getString(WorkerThread.class, "errorExecutingThread");
                System.out.println(msg);
            } catch (Throwable th2) {
                msg = "Unknown error";
            }
            th.printStackTrace();
            executionFailed(msg, th);
        }
    }

    /**
     * Dropping the executor makes getTaskSummaries return an empty list, and executionDone then
     * keeps the STOPPED_ERROR status set here.
     */
    private void executionFailed(String msg, Throwable ex) {
        state = State.STOPPED;
        threadInfo.setStatus(WorkerThreadInfo.STOPPED_ERROR);

        errorMsg = msg + " " + ex.getMessage();
        threadInfo.setErrorMessage(errorMsg);
        threadInfo.setExecTime(getCurrentTimeMillis());
        worker.workerThreadStopped(id);
        if (executor != null) {
            executor.stop();
            executor.removeExecutorListener(this);
            executor = null;
        }
        logger.log(50000, msg, ex);
    }

    /**
     * Each remote failure sets status ERROR with a message, offers a throttled update, sleeps 10 s
     * and restores RUNNING; after 6 failures, about a minute, it throws. A null result means there
     * are no more scenarios.
     */
    ScenarioExecNode getNextScenario() throws RemoteException {
        // Up to 6 attempts, waiting 10 seconds after each failure
        for (int count = 0; count < 6; count++) {
            try {
                return worker.getNextScenario(executor.getTaskRuntime());
            } catch (RemoteException re) {
                String msg =
                        id + ": "
                                + I18N.getString(WorkerThread.class, "errorGettingTaskSeq")
                                + "Thread temporarily stopped. Will retry in 10 seconds.";
                threadInfo.setStatus(WorkerThreadInfo.ERROR);
                errorMsg = msg + " " + re.getMessage();
                threadInfo.setErrorMessage(errorMsg);
                logger.log(40000, msg, re);
                checkUpdateWorkerThreadInfo();
                try {
                    Thread.sleep(10000L);
                } catch (InterruptedException e) {
                }
                threadInfo.setErrorMessage(null);
                threadInfo.setStatus(WorkerThreadInfo.RUNNING);
            }
        }
        throw new RemoteException("RMI Error");
    }

    private void doExecuteScenarios() throws RemoteException {
        if (!isRunning()) {
            return;
        }
        ScenarioExecNode scenario = getNextScenario();

        // Set only if still -1 from initExecution, since an update during a retry above already
        // sets it.
        if (threadInfo.getSlotStartTime() <= 0) {
            threadInfo.setSlotStartTime(getCurrentTimeMillis());
        }
        // The next scenario is fetched only while still running, so a stop during execution ends
        // the loop.
        while (isRunning() && scenario != null) {

            executor.execute(scenario, false);

            if (isRunning()) {
                scenario = getNextScenario();
            }
        }
    }
}
