/*
 * Starts and tracks one worker as a separate JVM process and merges the results it reports. The
 * constructor finds the java binary and builds the command line once. start() spawns the process
 * with stderr merged into stdout and copies that output to a logger on a reader thread. A second
 * thread waits for the process to exit and passes the exit code to the manager's workerChildDied.
 * Meanwhile the manager pushes data in through setWorkerSummary and setThreadInfos; once
 * setEnablePersistenceStorage has enabled storage, each incoming summary is saved before it is
 * merged.
 */
package com.brinoro.worker;

import com.brinoro.base.WorkerSummary;
import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.task.log.Log;
import com.brinoro.task.log.LogHandler;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.result.storage.StorageException;
import com.brinoro.worker.storage.WorkerStorage;
import com.brinoro.worker.storage.WorkerStorageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import se.pureit.util.i18n.I18N;

class WorkerChild implements Runnable
{
    /**
     * Main class the child JVM runs; createCommand appends it last, so every earlier element is
     * treated as a JVM option.
     */
    private static final String WORKER_CLASS_NAME = "com.brinoro.worker.WorkerImpl";
    private WorkerManagerImpl workerManager;
    private String name;
    /**
     * Plain int set by the owner; starts at 0 and is read here only by getStatus and toString.
     */
    private int status;
    /**
     * Static, so the java binary is looked up once for all children rather than per worker.
     */
    static private JavaVMInfo javaVMInfo = new JavaVMInfo();
    private Worker worker;
    private List<String> commandList;
    private Process childProcess;
    /**
     * Holds WorkerThreadInfo elements, which setStartTimeFromThreadInfos casts; setThreadInfos
     * never leaves it null.
     */
    private Vector threadInfos = new Vector();
    private WorkerSettings workerSettings;
    private WorkerSummary workerSummary;
    /**
     * Cleared after any storage error, which stops further saves for this child.
     */
    private boolean usePersitentStorage;
    private WorkerStorage storage;
	/**
	 * Zero until setThreadInfos finds a thread with a positive start time, or until setStartTime
	 * is called.
	 */
	private long startTime;
	private boolean executed;
	private boolean started;
	private Log logger;
	/**
	 * Read once at class load; Boolean.getBoolean is true only when the property equals "true",
	 * ignoring case.
	 */
	private static boolean logToFile = Boolean.getBoolean("brinoro.worker.logToFile");

    WorkerChild(WorkerManagerImpl workerManager, String name, int managerPort, String namingHost, 
        int namingPort, boolean isTraceOn, String workerArgs, int noOfThreads, WorkerSettings workerSettings) 
        throws WorkerChildException
    {
        this.workerManager = workerManager;
        this.name = name;
        this.status  = 0;
        this.workerSummary = new WorkerSummary(name, true);
        this.workerSettings = workerSettings;

        // Construction fails here, so a child never exists with a null first command element.
        if (javaVMInfo.getPathToVMBinary() == null)
        {
            throw new WorkerChildException(I18N.getString(getClass(), "JVMNotFound")); 
        }
        
		
		// Defaults to "web" and is forwarded to the child as -Dbrinoro.prodName.
		String prodName = System.getProperty("brinoro.prodName", "web");
		commandList = createCommand(name, managerPort, namingHost, namingPort, isTraceOn, workerArgs, noOfThreads, prodName);

	}
    
    /**
     * Returns null when the remote call fails, so callers must handle null.
     */
    String getMangerId()
    {
        try
        {
            return workerManager.getManagerId();
        }
        catch (RemoteException e)
        {
        }
        return null;
    }
    
    String getId()
    {
        return name;
    }
    
    int getStatus()
    {
        return status;
    }

    void setStatus(int status) 
    {
        this.status = status;
    }

    WorkerSettings getWorkerSettings() 
    {
        return workerSettings;
    }

    void setWorkerSettings(WorkerSettings workerSettings) 
    {
        this.workerSettings = workerSettings;
    }

    Worker getWorker()
    {
        return worker;
    }
    
    void setWorker(Worker worker)
    {
        this.worker = worker;
    }

    Vector getThreadInfos()
    {
        return threadInfos;
    }

    void setThreadInfos(Vector threadInfos)
    {
        // A null list is replaced with an empty one so that later enumeration cannot fail.
        if (threadInfos != null)
        {
            this.threadInfos = threadInfos;
        }
        else
        {
            this.threadInfos = new Vector();
        }

        // Recomputed on every replacement; because it only lowers the value, a later list can
        // never move the start time later.
        setStartTimeFromThreadInfos();
    } 
    
    void setEnablePersistenceStorage(boolean enable, ScenarioModel model)
    {
        usePersitentStorage = enable;
        
        if (usePersitentStorage)
        {
            // May return null; then the flag stays true, but setWorkerSummary still skips saving
            // because it also checks storage.
            storage = WorkerStorageManager.createWorkerStorage(this.getId());
    
            try
            {
                if (storage != null)
                {
                    storage.init(model, workerManager.getCurrentTimeMillis());
                }
            }
            catch (StorageException se)
            {
                System.out.println(se.getMessage());
                System.out.println("Persistent storage disabled.");
                // Only the flag is cleared; the storage object is kept, so closePersistenceStorage
                // still closes it.
                usePersitentStorage = false;
            }
        }
    }
    
    void closePersistenceStorage()
    {
        if (storage != null)
        {
            storage.close();
            // Nulling the reference makes repeated calls no-ops and stops setWorkerSummary from
            // saving.
            storage = null;
        }
    }

     
    WorkerSummary getWorkerSummary()
    {
        return workerSummary;
    }

    void setWorkerSummary(WorkerSummary newWorkerSummary, boolean doReportThreadInfo)
    {
        // The raw incoming summary is saved before the merge; any Throwable disables further
        // saving, but the merge below still runs.
        if (storage != null && usePersitentStorage)
        {
            try
            {
                storage.saveResult(newWorkerSummary, workerManager.getCurrentTimeMillis(), doReportThreadInfo);
            }
            catch (Throwable th)
            {
                System.out.println("Error: " + th.getMessage());
                System.out.println("Persistent storage disabled.");
                usePersitentStorage = false;
            }
        }
        
        try
        {
            // Merges either thread summaries or task summaries, depending on the flag, into the
            // held summary.
            if (doReportThreadInfo)
            {
                this.workerSummary.setThreadSummaries(newWorkerSummary.getThreadSummaryElements(), true);
            }
            else
            {
                this.workerSummary.setTaskSummaries("notused", newWorkerSummary.getTaskSummaries(), true);
            }
        }
        catch (IllegalArgumentException iae)
        {
            // Ignored
        }
        
        // Accumulates rather than replaces: with 1500 held and 500 incoming, the held value
        // becomes 2000.
        this.workerSummary.setSlotExecTime(
            this.workerSummary.getSlotExecTime() + newWorkerSummary.getSlotExecTime()
        );
    }

    void clearWorkerSummary(boolean doReportThreads)
    {
        // Discards accumulated summaries and slot time and starts a fresh summary keyed by the
        // same name.
        workerSummary = new WorkerSummary(name, doReportThreads);

    }

    /**
     * Sets the start time if it is still zero or less, else only ever lowers it, and ignores
     * threads with a start time of zero or less. For example, with 5000 held and threads at 4000,
     * 0 and 4500, the result is 4000.
     */
    private void setStartTimeFromThreadInfos()
    {
    	// Need to loop through all the threadInfos and take out
    	// the earliest StartTime.
    	
    	long startTime = getStartTime();
    	
    	Enumeration e = threadInfos.elements();
		while (e.hasMoreElements())
		{
			WorkerThreadInfo info = (WorkerThreadInfo)e.nextElement();
			long threadStartTime = info.getStartTime();
			if (threadStartTime > 0)
			{
				if (startTime <= 0 || threadStartTime < startTime)
				{
					setStartTime(threadStartTime);
					// Keeps the local copy in step so that later threads are compared against the
					// new minimum.
					startTime = threadStartTime;
				}
			}
		}
    }
    
	long getStartTime()
	{
		return startTime;
	}
	
	void setStartTime(long time)
	{
		startTime = time;
	}

	
	public void logInfo(String str){
		// The logger is created in start(), so calling this before start() throws
		// NullPointerException.
		this.logger.log(20000, str);
	}
	
	
	public void startError(){
		// Logged at the level that start() sets as the threshold when trace is off.
		this.logger.log(40000, "Worker died: ");
	}
	
	/**
	 * @return Returns the executed.
	 */
	public boolean isExecuted() {
		return executed;
	}
	/**
	 * @param executed The executed to set.
	 */
	public void setExecuted(boolean executed) {
		this.executed = executed;
	}
	/**
	 * @return Returns the started.
	 */
	public boolean isStarted() {
		return started;
	}
	/**
	 * @param started The started to set.
	 */
	public void setStarted(boolean started) {
		this.started = started;
	}
	
	
        
    void start() throws IOException
    {
        if (workerManager.isTraceOn())
        {
            workerManager.traceMessage("Creating Worker: ");
            // Joins the elements with spaces for tracing only, so the Windows classpath appears
            // with its added quotes.
            StringBuffer cmdBuff = new StringBuffer();
            Iterator<String> i = commandList.iterator();
            while (i.hasNext())
            {
                String cmd = i.next();
                cmdBuff.append(cmd).append(' ');
            }
            workerManager.traceMessage(cmdBuff.toString());
        }

        ProcessBuilder pb = new ProcessBuilder(commandList);
        // Merging stderr into stdout lets one reader drain both, so the child cannot block on an
        // unread error pipe.
        pb.redirectErrorStream(true);
		childProcess = pb.start();

		// Created after the process starts; if pb.start() throws, the logger stays null.
		logger = LogHandler.createLogger(name);
		logger.setLogLevel( workerManager.isTraceOn() ? 20000 : 40000);
		LogHandler.addMemoryHandler(logger);
		// Its constructor starts the reader thread itself, so no reference needs to be kept.
		new StdOutListener(logger, childProcess.getInputStream(), workerManager.isTraceOn(), logToFile);
		// Closing stdin gives the child end of input at once.
		childProcess.getOutputStream().close();
		// This object's run() waits for the process and reports its death.
		Thread thread = new Thread( this , "WorkerChild");
		thread.start();
	}

    void kill()
    {
        // Does nothing before start(); after it, destroying the process ends waitFor in run(),
        // which then reports the exit.
        if (childProcess != null) childProcess.destroy();
    }
    
    public void run()
    {
        try
        {
            childProcess.waitFor();
        }
        catch (InterruptedException ex) {}
        int rc = -1;
        if (childProcess != null)
        {
            rc = childProcess.exitValue();
        }
        // The manager is notified before the log line is written.
        workerManager.workerChildDied(this, rc);
        
        logger.log(20000, "Worker died");
    }

    List<String> createCommand(String workerName, int managerPort, String namingHost, int namingPort, boolean isTraceOn, 
        String workerArgs, int noOfThreads, String prodName)
    {
		List<String> commandList = new ArrayList<String>();
        // Order matters: binary, classpath, RMI flag, user arguments, worker properties, then main
        // class.
        commandList.add(javaVMInfo.getPathToVMBinary());
        commandList.add("-classpath");

        if (javaVMInfo.isWindowsPlatform())
        {
            // On Windows the classpath is wrapped in quotes; elsewhere it is passed as one raw
            // element, since ProcessBuilder keeps each list element as one argument.
            commandList.add("\"" + System.getProperty("java.class.path") + "\"");
        }
        else
        {
            commandList.add(System.getProperty("java.class.path"));
        } 

        // The worker speaks RMI as this JVM does (its registry lookups need it).
        commandList.add(javaVMInfo.createSysArg("java.rmi.server.ignoreStubClasses", Boolean.getBoolean("java.rmi.server.ignoreStubClasses")));
        addWorkerArgs(commandList, workerArgs);

        // Each call yields "-Dname=value", e.g. "-Dworker.threads=4".
        commandList.add(javaVMInfo.createSysArg("worker.name", workerName));
        commandList.add(javaVMInfo.createSysArg("worker.threads", noOfThreads));
        commandList.add(javaVMInfo.createSysArg("manager.port", managerPort));
        commandList.add(javaVMInfo.createSysArg("naming.host", namingHost));
        commandList.add(javaVMInfo.createSysArg("naming.port", namingPort));
        commandList.add(javaVMInfo.createSysArg("trace", isTraceOn));

        commandList.add(javaVMInfo.createSysArg("brinoro.prodName", prodName));
        
        // Forwarded only when this JVM has it set.
        String tmpDirName = System.getProperty("worker.tmpdir"); 
        if (tmpDirName != null)
        	commandList.add(javaVMInfo.createSysArg("worker.tmpdir", tmpDirName));

        commandList.add(WORKER_CLASS_NAME);

		return commandList;
	}

	private void addWorkerArgs(List<String> commandList, String workerArgs)
	{
		// Null or blank arguments add nothing.
		if (workerArgs == null) return;
		workerArgs = workerArgs.trim();
		if (workerArgs.length() == 0) return;
		
		// Splits on whitespace without handling quotes, so "-Xmx512m -Dfoo=a b" gives three
		// tokens: "-Xmx512m", "-Dfoo=a" and "b".
		StringTokenizer st = new StringTokenizer(workerArgs);
		while (st.hasMoreTokens())
		{
			String workerArg = st.nextToken();
			commandList.add(workerArg);
		}
    }


	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("WorkerChild: ").append(name);
		buf.append(" Status: ").append(status);
		buf.append(" Worker:").append(worker);
		return buf.toString();
	}
	
  static class JavaVMInfo
	{
		/**
		 * Resolved once when the shared static instance is created.
		 */
		String pathToVmBinary = initPathToVmBinary();

		String getPathToVMBinary()
		{
			return pathToVmBinary;
		}
		
		/**
		 * append(Object) uses String.valueOf, so ints and booleans become text and null becomes
		 * "null".
		 */
		String createSysArg(String name, Object value) 
		{
			StringBuffer buf = new StringBuffer();
			buf.append("-D");
			buf.append(name).append('=').append(value);
			return buf.toString();
		}
		
		
    public boolean isWindowsPlatform()
    {
        String os = System.getProperty("os.name");
        // Case-insensitive prefix match on os.name.
        if(os != null && os.toLowerCase().startsWith("windows"))
        {
            return true;
        }
        else
        {
          return false;
        }
    } 
	
		private String initPathToVmBinary()
		{
			String javaHome = System.getProperty("java.home");
			String javaBinDir =
				javaHome + File.separatorChar + "bin";
			// Tries "java" before "java.exe" under java.home/bin; if neither exists it returns
			// null, which makes the WorkerChild constructor throw.
			File javaBinFile = new File(javaBinDir, "java");
			if (javaBinFile.exists()) return (javaBinFile.getAbsolutePath());
			javaBinFile = new File(javaBinDir, "java.exe");
			if (javaBinFile.exists()) return (javaBinFile.getAbsolutePath());
			// getClass() returns the runtime class, JavaVMInfo, so the message key is looked up
			// for that class.
			System.out.println(I18N.getString(super.getClass(), "JVMNotFound")); 
			return null;
		}
	}
	/**
	 * Copies each line of child output to the logger, to an optional temp file, and to System.out
	 * when trace is on.
	 */
	class StdOutListener
	{
		private PrintWriter fileWriter;
		private Log logger;
		private boolean trace;
	
		public StdOutListener( Log logger, InputStream stdout, boolean trace, boolean traceToTmpFile)
		{
			this.logger = logger;
			this.trace = trace;
			// A temp file failure is only printed; logging continues without the file.
			if (traceToTmpFile)
			{
				try
				{
					File file = File.createTempFile("worker", ".log");
					// Autoflush makes each println reach the file at once.
					fileWriter = new PrintWriter( new FileWriter(file), true);
				}
				catch (IOException ioe)
				{
					System.out.println("Can't log to file: " + ioe);
				}
			}
			Thread th = new Thread( new LogWriter(stdout, trace), "LogHandler.stdout");

			th.start();
		}
	
		private void addToLog(String line)
		{
			logger.log(trace ? 20000 : 40000, line);
			if (fileWriter != null)
			{
				fileWriter.println(line);
			}  
	
		}
		
		/**
		 * Runs once, after the reader loop ends.
		 */
		private void cleanup()
		{
			if (fileWriter != null)
			{
				fileWriter.close();
			}
		}
		
		class LogWriter implements Runnable
		{
			private BufferedReader in;
			private PrintStream out;
			
			LogWriter(InputStream inputstream, boolean trace)
			{
				in = new BufferedReader( new InputStreamReader(inputstream));
				// The console echo is enabled only when trace is on; otherwise out stays null.
				if ( trace )
				{
					out = System.out;
				}
			}
			
			public void run()
			{
				String line;
				try
				{
					// Reads until the child closes its output, normally when it exits; an
					// IOException ends the loop the same way.
					while ((line = in.readLine()) != null)
					{
						logLine(line);
					}
				}
				catch (IOException ex) {}
				cleanup();
			}
		
			private void logLine( String s)
			{
				if (out != null)
				{
					out.println(s);
					out.flush();
				}
				addToLog(s);
	        }
		}	
	}
}
