package com.brinoro.worker;

import com.ideit.util.TimedQueue;
import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.runtime.exec.ScenarioExecNode;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Manager for a set of worker threads.
 * It executes all the scenarios assigned to all worker threads in a dynamic, non-blocking way.
 */
class Scheduler {

	/** Maximum delay before a log message is produced that scenario execution lags. */
	private static final int LAG_THRESHOLD = 10000; // msec

	private WorkerImpl worker;

    /** Ratio between worker threads and threads being used to execute them 1:N*/
  	private int ratio;
	private int delay;

	/** Worker threads being scheduled. */
	private final TimedQueue waitingWorkerThreads;

	private List<WorkerThread> workerThreads;

	/** Exec threads that execute worker threads */
	private List<ExecThread> execThreads;

	/** Maximum past delay before execution log message is produced. */
	private int maxLag;

	/**
	 * Creates a new scheduler.
	 *
	 * @param worker the owning worker.
	 * @param ratio  worker threads per exec thread.
	 * @param delay  maximum initial delay in seconds.
	 */
	Scheduler(WorkerImpl worker, int ratio, int delay) {
		this.worker = worker;
        this.ratio = ratio;
		this.delay = delay;

		waitingWorkerThreads = new TimedQueue();
		workerThreads = new ArrayList<WorkerThread>();
		execThreads = new ArrayList<ExecThread>();

		maxLag = LAG_THRESHOLD; // in the beginning, small lag values are OK
	}

	/**
	 * Adds a worker thread to the scheduler.
	 */
	void addWorkerThread(WorkerThread workerThread) {
		workerThreads.add(workerThread);

		int numWorkerThreads = workerThreads.size();
		// Exec threads needed are workers / ratio, at least 1, e.g. 25 workers with ratio 10 give
		// 2. Exec threads are only ever added, never removed. A ratio of 0 throws
		// ArithmeticException.
		int minExecThreadsNeeded = Math.max(1, numWorkerThreads / ratio);
		int numThreadsNeeded = minExecThreadsNeeded - execThreads.size();
		for(int i = 0; i < numThreadsNeeded; i++) {
			ExecThread execThread = new ExecThread(this);
			execThreads.add(execThread);
			new Thread(execThread, "ExecThread#" + execThreads.size() ).start();
		}
	}

	/**
	 * Starts all worker threads.
	 */
	void startAllWorkerThreads() {
		long time = System.currentTimeMillis();
		for (WorkerThread workerThread : workerThreads) {

			// reset info about current thread's scenario run

			workerThread.initExecution();

			// signal worker threads that they have to start
			// introduce initial delay: 0 .. delay seconds

			int initialSleepTime = (int) (Math.random() * (float) delay * 1000.0 + 0.5);
			scheduleWorkerThread(workerThread, time + initialSleepTime, false);
		}
		// Threads are queued without notify, then waiting exec threads are woken once.
		waitingWorkerThreads.notifyAllThreads();

		worker.getLogger().log("custom scheduler: " + workerThreads.size() + " worker threads running using " + execThreads.size() + " native threads, initial delay=" + delay + " [s]");
	}

	/**
	 * Starts a single worker thread.
	 *
	 * @param workerThread
	 */
	void startWorkerThread(WorkerThread workerThread) {
		long time = System.currentTimeMillis();

		// reset info about current thread's scenario run

		workerThread.initExecution();

		// signal worker threads that they have to start
		// introduce initial delay: 0 .. delay seconds

		int initialSleepTime = (int) (Math.random() * (float) delay * 1000.0 + 0.5);
		scheduleWorkerThread(workerThread, time + initialSleepTime, false);
		waitingWorkerThreads.notifyAllThreads();
	}

	/**
	 * Stops all worker threads.
	 */
	void stopWorkerThreads() {
		// Only queued entries are dropped; a worker thread an exec thread already took keeps
		// running until it checks its state.
		waitingWorkerThreads.clear();
	}

	/**
	 * Schedules the execution of a worker thread.
	 *
	 * @param workerThread the thread descriptor.
	 * @param time         the point of time for the execution.
	 */
	private void scheduleWorkerThread(WorkerThread workerThread, long time, boolean notify) {
		waitingWorkerThreads.enqueue(workerThread, time, notify);
	}

	/**
	 * Called by ExecThread to block until the execution of a worker thread is requested.
	 *
	 * @return the worker thread data or <code>null</code>.
	 */
	private WorkerThread waitForWorkerThreadToExecute() {
		synchronized(waitingWorkerThreads) {
			// Waits at most 216000000 ms. On timeout it returns null, and run() simply waits
			// again.
			TimedQueue.TimedElement elt = waitingWorkerThreads.dequeue(216000000L);
			WorkerThread workerThread;
			if (elt != null) {
				workerThread = (WorkerThread) elt.getValue();

				// check for lag in execution
				int lag = (int) (System.currentTimeMillis() - elt.getExpireTime());
				// Logs only when lag exceeds the largest logged lag by over 10 s, e.g. maxLag
				// 10000 logs at lag > 20000. Each log then raises the bar.
				if (lag > maxLag + LAG_THRESHOLD) {
					maxLag = lag;
					worker.getLogger().log(30000, "execution lag: " + lag + " [ms]");
				}
			}
			else {
				workerThread = null;
			}
			return workerThread;
		}
	}

	/**
	 * Execution thread used to execute tasks for WorkerThreads.
	 */
	private static class ExecThread implements Runnable {

		private Scheduler scheduler;

		ExecThread(Scheduler scheduler) {
			this.scheduler = scheduler;
		}

		// implements Runnable

		/**
		 * Main method of the ExecThread.
		 */
		public void run() {
			try {
				while(true) {
					// The loop ends only on a KILLED thread or a RemoteException.
					WorkerThread workerThread = scheduler.waitForWorkerThreadToExecute();

					if(workerThread == null) {
						continue;
					}

					switch(workerThread.getState()) {
						case STOPPED: // thread finished executing all scenarios - notify worker
							workerThread.executionDone();
							continue;
						case RUNNING: // thread scheduled to execute
							doExecuteScenarios(workerThread);
							continue;
						case KILLED: // thread killed for good - don't reschedule
							return;
						default: // thread suddenly died or invalid state
							continue;
					}
				}
			} catch(RemoteException e) {
				e.printStackTrace();
				new Thread(this, Thread.currentThread().getName()).start();
			}
		}

		/**
		 * Executes assigned scenarios.
		 * Method is invoked as result of worker thread starting or RUNNING-to-RUNNING transition (reschedule)
		 */
		private void doExecuteScenarios(WorkerThread wt) throws RemoteException {

			// worker thread was halted during execution
			// in normal conditions the result is a sleep
			if(wt.sleepResult != null) { // worker thread was halted during execution
				// recompute execution time, put result back into the circulation
				long time0 = wt.sleepResult.getExecuteTime(); // start time
				long time1 = System.currentTimeMillis(); // stop time
				// sleepResult held the start timestamp; it is replaced by the elapsed time, e.g.
				// start 1000 and now 1500 give 500.
				wt.sleepResult.setExecuteTime(time1 - time0); // duration
				wt.executor.processResult(wt.sleepResult, false); // process result
				wt.sleepResult = null;
			}

			// determine if we started executing a existing scenario
			// if so, will return control if immediate reschedule was requested
			boolean hasBeenExecuting = wt.isRunning() && wt.executor.hasMoreToExecute();

			while(wt.isRunning()) { // execute until thread is stopped or rescheduled

				// if scenario still scheduled to be executed, execute
				while(wt.executor.hasMoreToExecute()) {

					BasicTaskResult taskResult = wt.executor.executeCurrent(false);

					if(!wt.isRunning()) { // thread got stopped - wait for new request
						return;
					}

					if (taskResult.getSleepTime() != null) { // sleep requested

						// save execute result, reschedule but stay in sleep mode
						wt.sleepResult = taskResult;
						// Sleeping re-queues the thread with its wake time and returns, so this
						// exec thread is free for other worker threads.
						this.scheduler.scheduleWorkerThread(wt, System.currentTimeMillis() + taskResult.getSleepTime().intValue(), true);
						return;
					}
				}

				// can't continue execution now
				// either thread is suspended or no more scenarios to execute
				// terminate if thread has been just scheduled
				if (!wt.isRunning()) return;
				if(hasBeenExecuting) {
					// After finishing a scenario already under way, the thread goes back in the
					// queue instead of starting the next one here, giving queued threads a turn.
					this.scheduler.scheduleWorkerThread(wt, System.currentTimeMillis(), true);
					return;
				}

				// get next scenario; if there is none, execution is done
				ScenarioExecNode scenario = wt.getNextScenario();
				if (scenario != null) {
					WorkerThreadInfo threadInfo = wt.getWorkerThreadInfo();
					// The slot start time is set only once, while it is still unset (<= 0).
					if (threadInfo.getSlotStartTime() <= 0) {
						threadInfo.setSlotStartTime(wt.getCurrentTimeMillis());
					}
					wt.executor.init(scenario);
					hasBeenExecuting = true;
				}
				else {
					wt.executionDone(); // notify worker
				}
			}
		}
	}
}
