/*
 * Runs a remote server that builds task sequences from a scenario model and hands remote callers
 * the next scenario to run, together with its generated data. setScenarioModel clears the old
 * state, builds one sequence per active top-level tree node, runs generateData once on each
 * sequence to check it, and then resets the data source. executionStarted opens execution and arms
 * a one-time start of the distributors, which the first getNextScenarioByRef call performs.
 * Execution ends with executionStopped, with removeAllTasks, or when the enumerator runs out. The
 * state-changing methods synchronize on the instance, while isExecuting reads its flag without a
 * lock. The static methods create the RMI registry, build the instance (by reflection when a class
 * is configured) and bind it in naming.
 */
package com.brinoro.taskspace;

import com.brinoro.base.NamingException;
import com.brinoro.base.SequenceData;
import com.brinoro.base.TaskSpace;
import com.brinoro.base.TaskSpaceServerInfo;
import com.brinoro.server.PureRemoteServerImpl;
import com.brinoro.session.Session;
import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.distribution.DistributionInfo;
import com.brinoro.task.model.AbstractInfoNode;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.ScenarioTreeModel;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.runtime.TaskException;
import com.brinoro.task.runtime.exec.ScenarioDataNode;
import com.brinoro.task.runtime.exec.ScenarioPreparer;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.rmi.AlreadyBoundException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import se.pureit.util.i18n.I18N;

/**
 * TaskSpaceServer class
 */
public final class TaskSpaceImpl extends PureRemoteServerImpl implements
		TaskSpace
{

	/**
	 * Registered name placed in every TaskSpaceServerInfo that main builds.
	 */
	public static final String SERVER_NAME = "TaskSpaceServer";

	/**
	 * Default for the taskspace.port property.
	 */
	public static final int SERVER_PORT = 1096;

	private DataSourceModel dataSourceModel;

	private ScenarioPreparer preparer;

	/**
	 * Holds every sequence that createTasks built; removeAllTasks empties it.
	 */
	private TaskSequenceList taskSequenceList;
	
	/**
	 * Created only after createTasks succeeds and reset to null by removeAllTasks, so null means
	 * there is nothing to hand out.
	 */
	private TaskSequenceListEnumerator taskSequenceEnum;
	
	/**
	 * Set by executionStarted and cleared by executionStopped, by removeAllTasks or when
	 * getNextScenarioByRef finds no more work.
	 */
	private boolean executing = false;

	/**
	 * One-time trigger: executionStarted sets it, and the first getNextScenarioByRef that hands
	 * out work starts the distributors and clears it.
	 */
	private boolean startDistributor;
	/**
	 * True as soon as any active node yields a filter; it makes getNextScenarioByRef pass the
	 * caller's logical name to the enumerator.
	 */
	private boolean filterPresent = false;

	/**
	 * Constructor
	 * 
	 * @param serverInfo
	 * @param register
	 *            whether to register in naming
	 * @throws java.rmi.RemoteException
	 */
	public TaskSpaceImpl(TaskSpaceServerInfo serverInfo, boolean register)
			throws NamingException, RemoteException
	{
		super(serverInfo, register);
		this.preparer = new ScenarioPreparer();

		taskSequenceList = new TaskSequenceList();

		if (register)
		{
			// Registration, the naming check thread and the shutdown hook all happen only when
			// register is true; a standalone session skips the check thread.
			addToNaming();
			if (!Session.IS_STANDALONE)
			{
				startCheckNamingThread("taskspace");
			}
			Runtime.getRuntime().addShutdownHook(new Thread()
			{
				@Override
				public void run()
				{
					shutdown();
				}
			});
		}
	}

	/**
	 * Sets the current test scenario.
	 * 
	 * @param model
	 *            ScenarioModel
	 * @exception RemoteException
	 */
	public synchronized void setScenarioModel(ScenarioModel model)
		throws RemoteException
	{
		// Clears the list and closes the previous data source before the field is replaced by the
		// new model's source.
		removeAllTasks();
		dataSourceModel = model.getDataSourceModel();
		try
		{
			createTasks(model.getScenarioTreeModel());
			// Checking runs after all sequences exist and before the reset, so data drawn while
			// checking is followed by a reset of the data source.
			verifySequences();
			dataSourceModel.reset();
		}
		catch (OutOfMemoryError ome)
		{
			// Frees the partly built sequences before reporting the failure to the remote caller
			// as a RemoteException.
			outOfMemoryCleanup();
			String errorStr = I18N.getString(TaskSpaceImpl.class,
					"outOfMemoryError");
			System.err.println(errorStr);
			throw new RemoteException(errorStr);
		}

	}

	/**
	 * Returns the next scenario to execute, or null when execution is over.
	 * 
	 * @param logicalName
	 *            used to select a scenario when filters are present
	 * @exception RemoteException
	 */
	public synchronized SequenceData getNextScenarioByRef(String logicalName)
			throws RemoteException
	{
		if (taskSequenceEnum == null)
		{
			// No model has been loaded, or it was removed, so the call reports that execution is
			// over.
			executing = false;
			return null;
		}
		traceMessage("getNextScenarioByRef(): {0} left", Long.valueOf(taskSequenceEnum.elementsLeft()));
		if (executing && taskSequenceEnum.hasMoreElements())
		{
			if (startDistributor)
			{
				taskSequenceList.startDistributors();
				startDistributor = false;
			}

			ScenarioDataNode scenario;
			// With no filter anywhere, the name is ignored and any next element may be returned.
			if (filterPresent)
			{
				scenario = taskSequenceEnum.nextElement(logicalName);
			}
			else
			{
				scenario = taskSequenceEnum.nextElement(null);
			}

			int seqRef;
			String[] dynVals;
			// A null element or a data failure gives SequenceData(-1, null) rather than null, so
			// the caller is told to wait but execution is not ended.
			if (scenario != null)
			{
				// The reference is the enumerator's index for the element it just returned.
				seqRef = taskSequenceEnum.getCurrentIndex();
				try
				{	
				dynVals = scenario.generateData();
				}
				catch (TaskException te)
				{
					// A data generation failure is only logged; the sequence reference becomes -1
					// and execution goes on.
					System.out.println("Error during task sequence initialization: " + te);
					seqRef = -1;
					dynVals = null;
				}
			}
			else
			{
				seqRef = -1;
				dynVals = null;
			}
			return new SequenceData(seqRef, dynVals);
		}

		traceMessage("taskSequenceList.isEmpty");
		// Reached when execution is not active or no elements remain; clearing the flag makes
		// isExecuting report false from here on.
		executing = false;
		return null;
	}


	/**
	 * Release all TaskSequences in the TaskSpace and activates the garbage
	 * collection.
	 * 
	 * @exception RemoteException
	 */
	public synchronized void removeAllTasks() throws RemoteException
	{
		taskSequenceList.removeAllElements();
		taskSequenceEnum = null;
		executing = false;	
		filterPresent = false;

		if (dataSourceModel != null)
		{
			// The field is not nulled here, so each later call closes the same data source again.
			dataSourceModel.close();
		}
		System.gc();
	}

	/**
	 * Sets the flag denoting that execution is starting.
	 * 
	 * @exception RemoteException
	 */
	public synchronized void executionStarted() throws RemoteException
	{
		startDistributor = true;
		executing = true;
	}

	/**
	 * Sets the flag denoting that execution is stopping.
	 * 
	 * @exception RemoteException
	 */
	public synchronized void executionStopped() throws RemoteException
	{
		executing = false;
	}

	/**
	 * Checks if the TaskSpace is executing or not.
	 * 
	 * @return boolean
	 * @exception RemoteException
	 */
	public boolean isExecuting() throws RemoteException
	{
		// Unsynchronized read of the flag, so a caller may briefly see a stale value while another
		// thread changes it.
		return executing;
	}

	// --------------------------------------------------------------------------
	// Overridden methods
	// --------------------------------------------------------------------------

	/**
	 * Tries to sign in to a new naming server.
	 */
	@Override
	protected void reconnectedToNaming()
	{
		try
		{
			// Any failure here is dropped, and the server stays out of naming until the next
			// reconnect.
			addToNaming();
		}
		catch (Exception ex)
		{
			// Ignore
		}
	}

	// --------------------------------------------------------------------------
	// Private methods
	// --------------------------------------------------------------------------

	/**
	 * Creates TaskSequences known from the tree model.
	 * 
	 * @param scenarioTreeModel
	 *            ScenarioTreeModel
	 */
	private void createTasks(ScenarioTreeModel scenarioTreeModel)
		throws RemoteException
	{
		// Each direct child of the root is cast to TaskSequenceDistributorNode; inactive children
		// are skipped.
		AbstractInfoNode root = (AbstractInfoNode) scenarioTreeModel.getRoot();
		int numSeqs = root.getChildCount();
		try
		{
			int i;
			TaskSequenceDistributorNode node;
			ScenarioDataNode scenario;
			for (i = 0; i < numSeqs; i++)
			{
				node = (TaskSequenceDistributorNode) root.getChildAt(i);
				if (node.isActive())
				{
					if (isTraceOn())
					{
						traceMessage("Create TaskSequenceDistributor [Instances: {0} , Java Heap Size: {1}, Used: {2}]: {3} ", Integer.valueOf(node.getNoOfInstances()), Long.valueOf(Runtime.getRuntime().totalMemory()), Long.valueOf(Runtime.getRuntime().freeMemory()), node.getName());				
					}

					// The single preparer is re-initialized for each node, so each scenario is
					// taken from it before the next node is prepared.
					preparer.init(node, dataSourceModel);	
					scenario = preparer.prepareForDataGen();
					scenario.initDataSourceVariables(preparer.getDataSourceModel());
					DistributionInfo distInfo = node.getDistributionInfo();

					RuntimeScenarioFilter filter = null;
					String logicalNames = node.getLogicalNames();
					if (logicalNames != null)
					{
						// createFilter may still return null, which is why the result is checked
						// separately below.
						filter = RuntimeScenarioFilter.createFilter(node.getLogicalNames());
					}
					if (filter != null)
					{
						filterPresent = true;
					}
					// Each node adds one element holding its instance count, distribution info and
					// optional filter.
					taskSequenceList.addElement( scenario, distInfo, node.getNoOfInstances(), filter);
				}
			}				
		}
		catch (OutOfMemoryError ome)
		{
			outOfMemoryCleanup();
			String errorStr = I18N.getString(TaskSpaceImpl.class,
					"outOfMemoryError");
			System.err.println(errorStr);
			throw new RemoteException(errorStr);
		}
		catch (Throwable t)
		{

			t.printStackTrace();
			// Any other failure discards the sequences added so far, so no half-built list
			// remains.
			removeAllTasks();
			String msg = I18N.getString(TaskSpaceImpl.class,
					"addToTaskSpaceError", new Object[]
					{ t.getMessage() });
			traceMessage(msg);
			if (isTraceOn())
			{
				long currentMemory = Runtime.getRuntime().freeMemory();
				long totalMemory = Runtime.getRuntime().totalMemory();
				System.out.println("Java Heap Size: " + totalMemory + " bytes\nUsed: "
						+ currentMemory + " bytes\n");
			}
			throw new RemoteException(msg, t);
		}
		// Reached only when every node was added, so a failure leaves the enumerator null.
		taskSequenceEnum = taskSequenceList.elements();
	}

	/**
	 * Requests garbage collection before and after releasing all sequences; errors from the
	 * release are swallowed so the caller can still throw its own RemoteException.
	 */
	private void outOfMemoryCleanup()
	{
		System.gc();
		try
		{
			removeAllTasks();
		}
		catch (Throwable th)
		{
		}
		System.gc();
	}

	private void verifySequences() throws RemoteException
	{
		ScenarioDataNode scenario;
		int i = 0;
		// The first sequence whose generateData fails clears everything and aborts, naming that
		// scenario in the message.
		while (i < taskSequenceList.size())
		{
			scenario = taskSequenceList.elementAt(i).getScenario();
			traceMessage("Verifying scenario: {0}", scenario.getName());		
			try
			{
				scenario.generateData();
			}
			catch (TaskException e)
			{
				traceMessage(" - generateData() FAILED: " + e);	
				removeAllTasks();
				String msg = I18N.getString(TaskSpaceImpl.class,
						"applyParamError", new Object[]
						{ scenario.getName(), e.getMessage() });
				throw new RemoteException(msg);
			}
			i++;
		}
	}

	/**
	 * Shutdown this TaskSpaceServer. Removes itself from naming.
	 */
	private void shutdown()
	{
		// Runs from the JVM shutdown hook; failures are ignored because the process is already
		// exiting.
		try
		{
			removeFromNaming();
		}
		catch (Exception ex)
		{
			// Ignore
		}
	}

	// --------------------------------------------------------------------------
	// Shared methods
	// --------------------------------------------------------------------------

	private String getText(String key)
	{
		// Looks up a localized string keyed on this class.
		return I18N.getString(TaskSpaceImpl.class, key);
	}

	// --------------------------------------------------------------------------
	// Static methods
	// --------------------------------------------------------------------------

	/**
	 * Creates the TaskSpace. If the taskspace.class property is set, that
	 * class is instantiated reflectively through a constructor taking a
	 * TaskSpaceServerInfo and a register flag; on failure null is returned.
	 * 
	 * @param serverInfo
	 *            com.brinoro.base.TaskSpaceServerInfo
	 * @return com.brinoro.taskspace.TaskSpaceImpl
	 * @exception com.brinoro.base.NamingException
	 * @exception java.rmi.RemoteException
	 */
	private static TaskSpaceImpl createTaskSpaceImpl(
			TaskSpaceServerInfo serverInfo) throws NamingException,
	RemoteException
	{
		TaskSpaceImpl tsi = null;
		// An unset or empty property selects the default class.
		String taskSpaceClass = System.getProperty("taskspace.class");
		if (taskSpaceClass != null && taskSpaceClass.length() > 0)
		{
			try
			{

				Class ts = Class.forName(taskSpaceClass);
				Class[] argClass = new Class[2];
				argClass[0] = TaskSpaceServerInfo.class;
				argClass[1] = boolean.class;
				// The configured class needs a public constructor taking TaskSpaceServerInfo and
				// boolean, and it is always called with register set to true.
				Constructor ctor = ts.getConstructor(argClass);

				Object[] argInstance = new Object[2];
				argInstance[0] = serverInfo;
				argInstance[1] = Boolean.TRUE;

				tsi = (TaskSpaceImpl) ctor.newInstance(argInstance);

			}
			catch (Exception e)
			{
				// Any failure here, including one thrown inside the configured constructor or a
				// failed cast, is only printed, and null is returned.
				System.err.println(I18N.getString(TaskSpaceImpl.class,
						"taskSpaceError", new Object[]
						{ taskSpaceClass }));
			}
		}
		else
		{
			// A NamingException from the default constructor goes up to startServer's retry loop.
			tsi = new TaskSpaceImpl(serverInfo, true);
		}
		return tsi;
	}

	/**
	 * Starts the server by creating a new TaskSpaceImpl instance and binding
	 * it to its local URL. Prompts for a new naming server while naming
	 * fails.
	 * 
	 * @param serverInfo
	 *            TaskSpaceServerInfo
	 * @exception AlreadyBoundException
	 * @exception IOException
	 */
	public static void startServer(TaskSpaceServerInfo serverInfo)
			throws AlreadyBoundException, IOException
	{
		boolean loop = true;
		TaskSpaceImpl tsi = null;
		// Each NamingException prompts for a new naming server and retries after refreshing the
		// server info.
		while (loop)
		{
			try
			{
				updateServerInfo(serverInfo);
				tsi = createTaskSpaceImpl(serverInfo);
				loop = false;
			}
			catch (NamingException e)
			{
				promptForNewNaming();
			}
		}
		// Binding fails with AlreadyBoundException if the local URL is already in use.
		Naming.bind(tsi.getServerInfo().getLocalURL(), tsi);
		System.out.println(tsi.getServerInfo() + " is ready");
	}

	/**
	 * Main method to start the TaskSpace server.
	 * 
	 * @param args
	 *            java.lang.String[]
	 */
	public static void main(String[] args)
	{
		int port = getPort("taskspace.port", TaskSpaceImpl.SERVER_PORT);
		int servicePort = getPort("taskspace.service.port", 0);
		boolean registryExists = false;
		if (Session.IS_STANDALONE)
		{
			// In a standalone session the registry is tried first on naming.port, which defaults
			// to 1099.
			port = getPort("naming.port", 1099);

			try
			{
				LocateRegistry.createRegistry(port);
			}
			catch (RemoteException re)
			{
				// If that registry cannot be created, an existing one is assumed and port stays at
				// naming.port, for example 1099.
				registryExists = true;

				System.out.println(I18N.getString(TaskSpaceImpl.class,
						"registryWarning", new Object[]
								{ "" + port }));
			}

			if (!registryExists)
			{
				// Having created the registry, the server moves back to its own port, for example
				// 1096, where a second registry is created below.
				port = getPort("taskspace.port", TaskSpaceImpl.SERVER_PORT);
			}
		}
		String host = getHost("taskspace.host", null);
		TaskSpaceServerInfo serverInfo = null;
		try
		{
			if (Session.IS_STANDALONE)
			{
				serverInfo = new TaskSpaceServerInfo(null, port,
						TaskSpaceImpl.SERVER_NAME);
			}
			else
			{
				if (host != null)
				{
					serverInfo = new TaskSpaceServerInfo(host, port,
							TaskSpaceImpl.SERVER_NAME);
				}
				else
				{
					serverInfo = new TaskSpaceServerInfo(port,
							TaskSpaceImpl.SERVER_NAME);
				}
			}
		}
		catch (Exception e)
		{
			// serverInfo may still be null when the error dialog is shown; the process then exits
			// with -1.
			showStartErrorDialog(serverInfo, e);
			System.exit(-1);
		}

		serverInfo.setServicePort(servicePort);

		try
		{
			// Outside standalone mode registryExists is still false, so the registry is always
			// created on taskspace.port.
			if (!registryExists)
			{
				LocateRegistry.createRegistry(port);
			}
			startServer(serverInfo);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			showStartErrorDialog(serverInfo, e);
			System.exit(-1);
		}
	}

}
