/*
 * Holds the process-wide client state behind one eagerly created singleton: the naming connection,
 * the cached task space, the proxies and runners, the scenario and monitor models, license info
 * and a low-memory flag. Several getters create their object on first call, while the proxy,
 * runner and result-store getters return null until initProxies has run. getNaming and
 * getTaskSpace ping their cached remote object and reconnect or look it up again when the ping
 * fails. Files are read in two steps, load then readDocument, which share one XmlManager until
 * readDocument drops it. Starting and stopping execution fans out to the task space proxy, manager
 * proxy, runners and monitor runtime, and reports the running state to the naming server.
 */
package com.brinoro.session;

import com.brinoro.base.NamingException;
import com.brinoro.base.NamingRef;
import com.brinoro.base.NamingServer;
import com.brinoro.base.ServerInfo;
import com.brinoro.base.TaskSpace;
import com.brinoro.base.TaskSpaceServerInfo;
import com.brinoro.license.LicenseInfo;
import com.brinoro.monitor.collector.CollectException;
import com.brinoro.monitor.model.MonitorModel;
import com.brinoro.monitor.runtime.MonitorRuntime;
import com.brinoro.result.ResultAccess;
import com.brinoro.result.ResultStore;
import com.brinoro.result.impl.ResultCache;
import com.brinoro.session.event.NamingStateChangedEvent;
import com.brinoro.session.event.SessionEventAdapter;
import com.brinoro.session.event.SessionEventManager;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.tasks.SystemTasksHandler;
import com.brinoro.xml.XmlManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.rmi.RemoteException;
import java.util.Enumeration;

import se.pureit.swing.filechooser.PureFileChooser;
import se.pureit.util.i18n.I18N;
import se.pureit.util.memusage.MemoryUsage;
import se.pureit.util.memusage.MemoryUsageEvent;
import se.pureit.util.memusage.MemoryUsageHandler;
import se.pureit.util.memusage.MemoryUsageListener;

/**
 * Class that contains current session objects.
 */
public final class Session
{
    /**
     * Created when the class initializes, so the constructor's socket setup, memory listener and
     * system task registration run once, before the first getSession call returns.
     */
    private final static Session session = new Session();
    private NamingRef naming;
    private TaskSpace currentTaskSpace;
    private ManagerProxy managerProxy;
    private TaskSpaceProxy taskSpaceProxy;
    private Runner runner;
    private PersistentStorageRunner persistentRunner;
    private ResultStore resultStoreImpl;
    private ResultAccess resultAccessImpl;
    private String currentPLCFile;
    private UserProperties userProps;
    /**
     * Last state given to setServersRunning; the naming server is told only when this value flips.
     */
    private boolean running = false;

    // Model objects
    private ScenarioModel scenarioModel;
    /**
     * Task counts recorded when scenarios are sent to the task space; starts as {0, 0} and is
     * replaced as a whole by setNumberOfTasksAtStart.
     */
    private long[] numTasksStart;
    private MonitorModel monitorModel;
    private MonitorRuntime monitorRuntime;

    // Temporary objects
    private XmlManager xmlManager;

    // Management objects
    private SessionEventManager eventManager;

    // License/edition info:
    private LicenseInfo licenseInfo;

    /** get notified about memory usage (low on memory?) */
    private static final double MEMORY_USAGE_THRESHOLD = 0.8d;
    /**
     * Written by the memory listener and read or reset by the session, always under the Session
     * monitor, so every thread sees the latest value.
     */
    private boolean isLowOnMemory;

    /**
     * Boolean.getBoolean reads the system property "brinoro.standalone". It is true only when
     * that property equals "true", ignoring case, and false when the property is absent.
     */
    public static final boolean IS_STANDALONE = Boolean.getBoolean("brinoro.standalone");

    private Session()
    {
        RMISocketUtil.initSocketFactory();
        // The 0.8 threshold is set before the listener is added, so the listener is measured
        // against this level from the start.
        MemoryUsageHandler.setPercentageUsageThreshold(MEMORY_USAGE_THRESHOLD);
        MemoryUsageHandler.addListener( new MemoryUsageListener()
        {
            public void memoryUsageLow(MemoryUsageEvent mue)
            {
                MemoryUsage usage = mue.getMemoryUsage();
                System.out.println("Warning; memory heap usage high: "+usage.getUsedMemoryMB()+"MB (max: "+usage.getMaxMemoryMB()+"MB)");
                // Same monitor as isLowOnMemory and resetLowOnMemory; the listener can be called
                // on another thread.
                synchronized (Session.this)
                {
                    isLowOnMemory = true;
                }
            }

        });

        eventManager = new SessionEventManager();
        // Added during construction so naming state events reset the task types and cached license
        // info from the first event on.
        getEventManager().addListener(new EventAdapter());

        // System task types and the generic mapping are set statically before the first
        // ScenarioModel is created below.
        ScenarioModel.setSystemTaskTypes(SystemTasksHandler.getSystemTaskTypes());
        ScenarioModel.setGenericTasksMapping(SystemTasksHandler.getGenericTasksMapping());

        // A failed check is only printed; construction goes on and the singleton is still created.
        if( !ScenarioModel.isSystemTaskTypesVerified() )
        {
            System.out.println("Error loading system tasks! (Check Task Types for more information).");
        }
        scenarioModel = new ScenarioModel();
        // Zero counts until TaskSpaceProxy.addScenariosToTaskSpace records real ones.
        numTasksStart = new long[] {0 , 0};
    }

    public static Session getSession()
    {
        return session;
    }

    /**
     * Change the percentage heap usage threshold before low on memory is
     * notified. Value (percentage) between [0, 1].
     * 
     */
    public void setMemoryPercentageUsageThreshold(double percentage)
    {
        // Only the handler's threshold changes; a flag that is already set stays true until
        // resetLowOnMemory.
        MemoryUsageHandler.setPercentageUsageThreshold(percentage);
    }

    /**
     * Returns if we are low on memory, notified by MemoryUsageListener
     */
    public boolean isLowOnMemory()
    {
        synchronized (this)
        {
            return isLowOnMemory;
        }
    }

    /** Reset memory usage (remove isLowOnMemory) */
    public void resetLowOnMemory()
    {
        synchronized (this)
        {
            // Recomputed rather than cleared: the flag stays true while the memory pool is still
            // above its threshold.
            isLowOnMemory = MemoryUsageHandler.getMemoryPool().isUsageThresholdExceeded();
        }
    }

    // Edition related:

    /** Check if a specific module is allowed (defined in license file). */
    public boolean isModuleAllowed(String module)
    {
        LicenseInfo licInfo = getLicenseInfo();
        // Without license info, for example when the naming server can't be reached, every module
        // is refused.
        return licInfo != null && licInfo.isModuleAllowed(module);
    }
    
    /** Check if monitoring is allowed. */
    public boolean isMonitoringAllowed()
    {
        LicenseInfo licInfo = getLicenseInfo();
        // Enterprise edition allows monitoring even without an explicit monitor module.
        return (licInfo != null && (licInfo.isModuleAllowed("monitor") || licInfo.isEnterprise()));
    }

    /** Check if BrinoRo Enterprise Edition is allowed (defined in license file). */
    public boolean isEnterpriseEdition()
    {
        LicenseInfo licInfo = getLicenseInfo();
        return licInfo != null && licInfo.isEnterprise();
    }

    /** Check if BrinoRo Free Edition is allowed (defined in license file). */
    public boolean isFreeEdition()
    {
        LicenseInfo licInfo = getLicenseInfo();
        return licInfo != null && licInfo.isFree();
    }

    /** Returns product name from license file. */
    public String getProductName()
    {
        LicenseInfo licInfo = getLicenseInfo();
        // Falls back to the free product name when no license info is available.
        return licInfo != null ? licInfo.getProduct() : "BrinoRo Free";
    }
    
    /** Returns complete license info from license file. */
    public LicenseInfo getLicenseInfo()
    {
        // Cached after the first successful fetch; EventAdapter clears it on naming event 2 so the
        // next call fetches it again.
        if (licenseInfo != null)
        {
            return licenseInfo;
        }
        // If the fetch fails, licenseInfo stays null and every later call tries the naming server
        // again.
        doGetLicInfoFromNaming();
        return licenseInfo;
    }

    private void doGetLicInfoFromNaming()
    {
        // Any Throwable, including a failed connection, is swallowed; callers only ever see a null
        // license.
        try
        {
            licenseInfo = getNaming().getLicenseInfo();
        }
        catch (Throwable t)
        {
        }
    }
    
    public SessionEventManager getEventManager()
    {
        return eventManager;
    }

    public void setScenarioModel(ScenarioModel model)
    {
        // Null is swapped for an empty model, so this method never leaves the field null.
        if (model == null)
        {
            model = new ScenarioModel();
        }
        scenarioModel = model;
        // Scenario event 0 fires on every set, including the empty model that disconnect installs.
        getSession().getEventManager().fireScenarioStateChanged(this, 0);
    }

    public ScenarioModel getScenarioModel()
    {
        return scenarioModel;
    }

    public long[] getNumberOfTasks() throws RemoteException
    {
        if (scenarioModel != null)
        {
            // Counts come from the live scenario tree; without a model a fresh zero pair is
            // returned.
            return scenarioModel.getScenarioTreeModel().getMetrics();
        }
        return new long[]{0,0};
    }

    public void setNumberOfTasksAtStart(long[] numTasksStart)
    {
        // The caller's array is stored itself, so later changes to it show through
        // getNumberOfTasksAtStart.
        this.numTasksStart = numTasksStart;
    }

    public long[] getNumberOfTasksAtStart()
    {
        return this.numTasksStart;
    }

    public MonitorModel getMonitorModel()
    {
        // Creating through setMonitorModel also hands the new model to the monitor runtime,
        // creating that runtime if needed.
        if (monitorModel == null)
        {
            setMonitorModel(new MonitorModel());
        }
        return monitorModel;
    }

    private void setMonitorModel(MonitorModel monitorModel)
    {
        this.monitorModel = monitorModel;
        // Every model installed here is passed to the runtime, keeping runtime and model in step.
        getMonitorRuntime().setModel(monitorModel);
    }

    public MonitorRuntime getMonitorRuntime()
    {
        if (monitorRuntime == null)
        {
            monitorRuntime = new MonitorRuntime();
        }
        return monitorRuntime;
    }

    public void initProxies()
    {
        // One ResultCache object serves as both the store and the access view; the cast relies on
        // ResultCache implementing ResultAccess.
        resultStoreImpl = new ResultCache();
        resultAccessImpl = (ResultAccess) resultStoreImpl;
        // The proxies and runner keep this session; they are replaced each time initProxies runs.
        managerProxy = new ManagerProxy(this);
        taskSpaceProxy = new TaskSpaceProxy(this);
        runner = new Runner(this);
    }

    public void connect(String host, int port) throws NamingException
    {
        getNamingRef().connect(host, port);
    }

    public void disconnect() throws NamingException
    {
        // After the naming disconnect the scenario model is reset to empty and the cached task
        // space dropped, so the next getTaskSpace looks it up again.
        getNamingRef().disconnect();
        setScenarioModel(null);
        currentTaskSpace = null;
    }

    public NamingServer getNaming() throws NamingException
    {
        // Calling getNamingRef first makes sure the naming field used directly below is not null.
        NamingServer namingServer = getNamingRef().getNaming();

        // A connected reference is returned only if its server answers a ping; any exception falls
        // through to a reconnect.
        if (naming.isConnected())
        {
            try
            {
                namingServer.ping();
                return namingServer;
            } catch (Exception ne)
            {
            }
        }
        try
        {
            // Reconnect errors are swallowed; the server fetched next is returned whatever state
            // the reconnect left.
            naming.reconnect();
        } catch (NamingException ne)
        {
        }
        namingServer = getNamingRef().getNaming();

        return namingServer;
    }

    public NamingRef getNamingRef()
    {
        if (naming == null)
        {
            naming = new NamingRef();
        }
        return naming;
    }

    public void setNamingRef(NamingRef naming)
    {
        // The cached task space came from the old naming server, so it is dropped and looked up
        // again on next use.
        this.naming = naming;
        this.currentTaskSpace = null;
    }

    public boolean isConnected()
    {
        return getNamingRef().isConnected();
    }

    public synchronized TaskSpace getTaskSpace() throws NamingException,
            RemoteException
    {
        if (currentTaskSpace != null)
        {
            try
            {
                // The cached task space is reused only while it answers a ping; a RemoteException
                // leads to a fresh lookup through the naming server.
                currentTaskSpace.ping();
                return currentTaskSpace;
            } catch (RemoteException ex)
            {
            }
        }
        TaskSpaceServerInfo info = getTaskSpaceServerInfo();
        // The remote object of the first registered task space becomes the new cache.
        currentTaskSpace = (TaskSpace) info.getRemoteObject();
        return currentTaskSpace;
    }

    public synchronized TaskSpaceServerInfo getTaskSpaceServerInfo() throws NamingException,
            RemoteException
    {
        ServerInfo info = null;
        // Only the first task space in the naming server's list is used; an empty list throws
        // NamingException with the localized noTaskSpace text.
        Enumeration e = getNaming().getTaskSpaces().elements();
        if (e.hasMoreElements())
        {
            info = (ServerInfo) e.nextElement();
        }
        if (info == null)
        {
            throw new NamingException(I18N.getString( getClass(), "noTaskSpace"));
        }
        return (TaskSpaceServerInfo) info;
    }

    public ManagerProxy getManagerProxy()
    {
        return managerProxy;
    }

    public TaskSpaceProxy getTaskSpaceProxy()
    {
        return taskSpaceProxy;
    }

    public Runner getRunner()
    {
        return runner;
    }

    public PersistentStorageRunner getPersistentStorageRunner()
    {
        return persistentRunner;
    }
    
    public PersistentStorageRunner createPersistentStorageRunner()
    {
        // Each call creates and stores a new runner, replacing the earlier reference.
        persistentRunner = new PersistentStorageRunner(this);
        return persistentRunner;
    }

    public ResultStore getResultStore()
    {
        return resultStoreImpl;
    }

    public ResultAccess getResultAccess()
    {
        return resultAccessImpl;
    }

    public boolean isRunning()
    {
        return running;
    }

    private XmlManager getXmlManager()
    {
        if (xmlManager == null)
        {
            xmlManager = new XmlManager();
        }
        return xmlManager;
    }

    public void save(boolean managers, boolean tasks, boolean taskSequences,
            boolean generators, boolean monitors, String path)
    {
        File file = new File(path);
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            try
            {
                // Managers and monitors are written only when their flag is set, otherwise null is
                // passed; the monitor branch reads the monitorModel field directly, which is null
                // until getMonitorModel or readDocument has set it.
                getXmlManager().save( out, getScenarioModel(), tasks,
                        taskSequences, generators,
                        managers ? managerProxy.getManagerInfos() : null,
                        monitors ? monitorModel : null );
            }
            finally
            {
                // Closed even when writing fails.
                out.close();
            }
            // Reached only after a successful write: the file becomes current, is added to recent
            // files, and configuration event 1 fires.
            setCurrentPLCFile(path);
            eventManager.fireConfigurationStateChanged(this, currentPLCFile, 1);
        } catch (Exception ex)
        {
            System.out.println( I18N.getString(getClass(), "saveFailed") + " " + ex.getMessage() );
            // Any failure, including opening the stream, is printed and passed to
            // PureFileChooser.loadFailed; nothing is thrown to the caller.
            PureFileChooser.loadFailed(ex);
        }
    }

    /**
     * Only parses the file into the XmlManager; readDocument must be called afterwards to apply
     * the parsed models to this session.
     */
    public void load(String path) throws IOException
    {
        // Files carrying a Java serialization header are refused before any XML parsing.
        if (isSerializedData(path))
        {
            throw new IOException("Old (serialized) format not supported anymore!");
        }

        FileInputStream in = new FileInputStream(path);
        try
        {
            getXmlManager().load(in);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * The ObjectInputStream constructor reads and checks the serialization stream header, so
     * getting past it means the old serialized format; any IOException, such as a missing file or
     * a non-matching header, yields false.
     */
    private boolean isSerializedData(String path)
    {
        boolean isSerialized = true;
        FileInputStream in = null;
        try
        {
            in = new FileInputStream(path);
            ObjectInputStream oin = new ObjectInputStream(in);
            in.close();
        } catch (IOException ex)
        {
            // ignore; all is fine!
            isSerialized = false;
            // The stream may be open when the header check fails, so it is closed here.
            if (in != null)
            {
                try
                {
                    in.close();
                } catch (IOException closeEx)
                {
                }
            }
        }
        return isSerialized;
    }

    public boolean isScenariosInDocument()
    {
        return getXmlManager().isScenariosInDocument();
    }

    public boolean isCustomTaskTypesInDocument()
    {
        return getXmlManager().isCustomTaskTypesInDocument();
    }

    public boolean isDataSourcesInDocument()
    {
        return getXmlManager().isDataSourcesInDocument();
    }

    public boolean isManagersInDocument()
    {
        return getXmlManager().isManagersInDocument();
    }

    public boolean isMonitorInDocument()
    {
        return getXmlManager().isMonitorInDocument();
    }

    /**
     * elementsToLoad of -1 replaces everything; any other value is a bit mask for a partial import
     * into the current models.
     */
    public void readDocument(String fileName,int elementsToLoad) throws IOException
    {
        MonitorModel tmpMonitorModel = getXmlManager().getMonitorModel();
        ScenarioModel tmpScenarioModel = getXmlManager().getScenarioModel();
        // Event type 2 reports a full replace, 3 a partial import.
        int eventType = 2;

        if (elementsToLoad != -1)
        {
            eventType = 3;

            // The whole mask goes to importScenarioModel; setScenarioModel then fires the scenario
            // event for the same model.
            scenarioModel.importScenarioModel( tmpScenarioModel, elementsToLoad );
            setScenarioModel( scenarioModel );

            // Bit 8 selects managers; for example a mask of 0x18 (24) has both bit 8 and bit 0x10
            // set, so it imports managers and monitors.
            if ((elementsToLoad & 8) != 0)
            {
                managerProxy.loadManagers(getXmlManager().getWorkerManagers());
            }
            

            // The document's monitors are merged into the current model rather than replacing it.
            if ( (elementsToLoad & 0x10) != 0 )
            {
                MonitorModel currentMonitorModel = getMonitorModel();
                currentMonitorModel.addModel(tmpMonitorModel);
                setMonitorModel(currentMonitorModel);
            }
        }
        else
        {
            // A full replace installs the document models directly; managers load only while
            // connected, and only this branch sets the current file.
            setMonitorModel(tmpMonitorModel);
            setScenarioModel(tmpScenarioModel);

            if (getSession().isConnected())
            {
                managerProxy.loadManagers(getXmlManager().getWorkerManagers());
            }
            setCurrentPLCFile(fileName);
        }
        // Dropping the XmlManager means the next load or document query starts with a new one.
        xmlManager = null;
        // After a partial import the event carries the unchanged current file.
        eventManager.fireConfigurationStateChanged(this, currentPLCFile,
                eventType);
    }

    public void applyWorkerProperties()
    {
        managerProxy.applyWorkerProperties();
    }

    public void startExecution()
    {
        // Order: mark running and tell the naming server, fire execution event 0, then start the
        // task space, managers and runner.
        setServersRunning(true);
        eventManager.fireExecutionStateChanged(runner, 0);
        taskSpaceProxy.startExecution();
        getManagerProxy().startExecution();
        runner.start();
        // The monitor runtime starts only if it was created earlier; a CollectException disables
        // monitoring for this run without stopping the rest.
        if (monitorRuntime != null)
        {
            try
            {
                monitorRuntime.start();
            }
            catch (CollectException ce)
            {
                System.out.println("Can not start monitor: " + ce.getMessage());
                System.out.println("Monitor disabled.");
            }
        }
    }

    public void startPresistentExecution()
    {
        if (persistentRunner == null)
        {
            // Created on first use and kept for later starts.
            persistentRunner =  createPersistentStorageRunner();
        }
        persistentRunner.start();
    }

    public void stopExecution()
    {
        stopExecution(true);
    }

    public void stopExecution(boolean forceStop)
    {
        // Runners stop first, then the task space and managers; only after that is the running
        // flag cleared and event 2 fired.
        runner.stop();
        if (persistentRunner != null)
        {
            persistentRunner.stop();
        }

        session.getTaskSpaceProxy().stopExecution();

        // forceStop is inverted here: stopExecution() passes true, so the managers receive false.
        session.getManagerProxy().stopExecution(!forceStop);

        session.setServersRunning(false);
        eventManager.fireExecutionStateChanged(runner, 2);
        if(monitorRuntime != null)
        {
            monitorRuntime.stop();
        }
    }

    protected boolean checkIfServersRunning()
    {
        // Servers count as running while the task space executes or the manager proxy reports
        // workers running.
        boolean serversRunning = taskSpaceProxy.isExecuting()
                || managerProxy.isWorkersRunning();
        if (!serversRunning)
        {
            // Through setServersRunning, so that the naming server hears of the end.
            setServersRunning(false);
        }
        return serversRunning;
    }

    protected void setServersRunning(boolean running)
    {
        // The naming server hears only of a real change; its errors are swallowed, and the local
        // flag is updated either way.
        if (this.running != running)
        {
            try
            {
                NamingServer naming = getNaming();
                if (running)
                {
                    naming.loadTestStarted();
                }
                else
                {
                    naming.loadTestStopped();
                }
            }
            catch (Exception ex)
            {
            }            
        }
        this.running = running;
    }

    public UserProperties getUserProps()
    {
        if (userProps == null)
        {
            userProps = new UserProperties();
        }
        return userProps;
    }

    public String getCurrentPLCFile()
    {
        return currentPLCFile;
    }

    private void setCurrentPLCFile(String path)
    {
        currentPLCFile = path;
        // A null path clears the current file without touching the recent-file list.
        if (path != null)
        {
            getUserProps().addRecentFile(path);
        }
    }

    /**
     * Reacts to naming state changes: event 1 reloads the system task types, choosing the web set
     * when the edition is not Enterprise, which may fetch the license from the naming server;
     * event 2 clears the cached license so getLicenseInfo fetches it again.
     */
    class EventAdapter extends SessionEventAdapter
    {
        @Override
        public void namingStateChanged(NamingStateChangedEvent ce)
        {
            if (ce.getEvent() == 1)
            {
                if(Session.this.isEnterpriseEdition()) //Web Edition has it's own Task Types
                {
                    ScenarioModel.setSystemTaskTypes(SystemTasksHandler.getSystemTaskTypes());
                }
                else
                {
                    ScenarioModel.setSystemTaskTypes(SystemTasksHandler.getWebSystemTaskTypes());
                }
            }
            else if (ce.getEvent() == 2)
            {
                // reset license/edition info:
                licenseInfo = null;
            }
        }
    }
}
