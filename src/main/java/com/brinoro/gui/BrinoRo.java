/*
 * Builds and drives the load test tool's main window: a frame with a menu bar, a toolbar, a
 * top-level tabbed pane and a status bar. The top-level pane holds the manager browser, a nested
 * scenario pane and results, and later a monitor tab. User actions are registered as action
 * commands in initActions, and enableControls recomputes which of them are enabled from the
 * session's connected and running state, the start timer and debug mode. Session events arrive
 * through the inner EventAdapter, which refreshes models, the status bar and the controls, and
 * starts execution once a submitted scenario is accepted. Connecting and the shutdown sequence run
 * their remote work on SwingWorker threads and finish on the event thread, with the quitting flag
 * muting events while the tool exits.
 */
package com.brinoro.gui;

import com.brinoro.base.NamingException;
import com.brinoro.base.NamingServer;
import com.brinoro.base.WorkerStorageInfo;
import com.brinoro.gui.comparer.PureResultComparer;
import com.brinoro.gui.manager.ManagerBrowser;
import com.brinoro.gui.monitor.MonitorControl;
import com.brinoro.gui.properties.PropertiesPanel;
import com.brinoro.gui.result.ResultPanel;
import com.brinoro.gui.taskspace.TaskSpacePanel;
import com.brinoro.session.PersistentStorageRunner;
import com.brinoro.session.Session;
import com.brinoro.session.UserProperties;
import com.brinoro.session.event.BusyStateChangedEvent;
import com.brinoro.session.event.ConfigurationChangedEvent;
import com.brinoro.session.event.ExecutionStateChangedEvent;
import com.brinoro.session.event.ManagerStateChangedEvent;
import com.brinoro.session.event.NamingStateChangedEvent;
import com.brinoro.session.event.ProxyExceptionEvent;
import com.brinoro.session.event.ScenarioStateChangedEvent;
import com.brinoro.session.event.SessionEventAdapter;
import com.brinoro.session.event.TaskTypesStateChangedEvent;
import com.brinoro.task.datasource.gui.DataSourceEditor;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.gui.tasktype.TaskTypesPanel;
import com.brinoro.task.model.inspect.bean.TaskBeanInfoUtil;
import com.brinoro.task.result.TaskSummary;
import com.brinoro.task.result.TaskSummaryUtil;
import com.brinoro.tools.gui.AboutPane;
import com.brinoro.tools.gui.crawler.PureCrawler;
import com.brinoro.tools.gui.recorder.PureRecorder;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.jdesktop.swingworker.SwingWorker;

import se.pureit.swing.html.HtmlUtil;
import se.pureit.swing.util.ActionCommand;
import se.pureit.swing.util.PureSwingUtil;
import se.pureit.swing.xmlactions.UIFactory;
import se.pureit.util.i18n.I18N;

/**
 * This is the load test tools main window. It receives events from the model
 * and builds the components that makes up the GUI to create and run tests.
 */
@SuppressWarnings("serial")
public class BrinoRo extends BrinoRoFrame implements ChangeListener {

    /**
     * Property name fired on the root pane, changing from false to true, just before the frame is
     * disposed and the JVM exits during a logoff disconnect.
     */
    public static final String EXIT_PROPERTY = "brinoro.exit";

    /**
     * The tool instance, set when the tool is initialized.
     */
    public static BrinoRo rootFrame;
    /**
     * Set once the exit sequence starts; while true, manager events no longer clear the busy state
     * and proxy exceptions are ignored, so the shutdown is not interrupted by dialogs.
     */
    private boolean quitting;
    /**
     * True from the moment an error dialog is queued until the user closes it; proxy exceptions
     * arriving meanwhile are printed to standard out instead of opening a second dialog.
     */
    private boolean showingErrorDialog;

    private PropertiesPanel propsPanel;
    private ConnectPanel connectPanel;
    /**
     * Created lazily on the first start-at request and then reused; while it is null,
     * enableControls treats the start timer as not running.
     */
    private StartAtPanel startAtPanel;
    /**
     * The crawler, recorder and comparer windows are each built on first use by their display
     * command and kept for reuse, sharing this frame's console.
     */
    private PureCrawler pureCrawler;
    private PureRecorder pureRecorder;
    private PureResultComparer pureResultComparer;

    private StatusBar statusBar;
    private AboutPane aboutPanel;

    private JTabbedPane tabbedPane; // the top level tabs
    private JTabbedPane scenarioTab; // the nested tabs of the scenario tab

    // tab components:
    private ManagerBrowser managerBrowser;
    private TaskSpacePanel taskSpacePanel;
    private DataSourceEditor dataSourceEditor;
    private TaskTypesPanel taskTypesPanel;
    /**
     * Stays null unless a naming connection reports that monitoring is allowed; setModels and the
     * monitor tab depend on that check.
     */
    private MonitorControl monitorControl;
    private ResultPanel resultPanel;

    // -- menu file and related components --//
    private JMenu fileMenu;
    private JMenu fileRecentMenu;

    /**
     * Does the actual plc file loading, saving and recent-file menu updates; it is created near
     * the end of initTool, so the file commands work only after that.
     */
    private LoadSaveHandler loadSaveHandler;


    // -- Action manager command declarations --//
    private ActionCommand debugWindowCommand;
    private ActionCommand openCommand;
    private ActionCommand importCommand;
    private ActionCommand connectCommand;
    private ActionCommand disconnectCommand;
    private ActionCommand toolPropertiesCommand;
    private ActionCommand saveCommand;
    private ActionCommand saveAsCommand;
    private ActionCommand exitCommand;
    private ActionCommand startLoadTestCommand;
    private ActionCommand stopLoadTestCommand;
    private ActionCommand startLoadTestAtCommand;
    private ActionCommand displayCrawlerCommand;
    private ActionCommand displayRecorderCommand;
    private ActionCommand displayComparerCommand;
    private ActionCommand helpUsersGuideCommand;
    private ActionCommand helpAboutCommand;
    private ActionCommand helpLicenseInfoCommand;
    private ActionCommand getPersistentResultsComand;

    /**
     * Passes the title from the application.title system property, falling back to the literal
     * name, and the icon key to the frame setup.
     */
    public BrinoRo() {
        super(true, "BrinoRo");
        super.initializeFrame(System.getProperty("application.title", "BrinoRo"), "BrinoRoAppIcon");
    }

    @Override
    protected void initTool() {
        // Published before any component is built, so getInstance can reach the frame while the
        // rest of initialization runs.
        rootFrame = this;
        JPanel mainPanel = (JPanel) getContentPane();
        mainPanel.setLayout(new BorderLayout());

        // Commands must exist before the factory builds the menu bar and toolbar from the action
        // manager, and before enableControls sets their enabled state.
        initActions();
        createActionManagerComponents();

        // Builds taskSpacePanel, taskTypesPanel and the other tabs, which setModels and
        // enableControls read below, so this call has to come first.
        JComponent appPanel = initAppPanel();
        statusBar = new StatusBar();

        // Closing the window only asks quit to run; the frame stays open if the user cancels in
        // the save or remove-workers prompt.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                quit(true);
            }
        });

        setModels();
        enableControls();

        // From here on, session events update the window through the inner adapter.
        Session.getSession().getEventManager().addListener(new EventAdapter());

        propsPanel = new PropertiesPanel();
        connectPanel = new ConnectPanel();
        loadSaveHandler = new LoadSaveHandler();

        mainPanel.add("Center", appPanel);
        mainPanel.add("South", statusBar);

        // Runs after the menu bar exists, since it looks up the file menu in it to add the
        // recent-files submenu.
        realizeActionManagerComponents();
        setFrameLabel();
    }

    @Override
    protected void initToolFinished() {

        // Deferred to the event thread so the first connection attempt happens after the frame
        // setup finishes. Standalone mode first runs the disconnect command and then connects to
        // the local naming service automatically; otherwise the connect dialog is shown and the
        // controls are refreshed.
        Runnable doLater = new Runnable() {
            public void run() {
                getActionManager().setCurrentContext(managerBrowser);
                if(Session.IS_STANDALONE) {
                    disconnectCommand.execute();
                    defaultConnect();
                } else {
                    connectCommand.execute();
                    enableControls();
                }
            }
        };
        SwingUtilities.invokeLater(doLater);
    }

    /**
     * Get the tool instance
     */
    public static BrinoRo getInstance() {
        // Null until initTool has run.
        return rootFrame;
    }

    public ResultPanel getResultPanel() {
        return resultPanel;
    }

    public MonitorControl getMonitorControl() {
        return monitorControl;
    }

    /*
     * Add jmenubar and toolbar
     */
    private void createActionManagerComponents() {

        // Both lookups are by id; a missing definition leaves out the menu bar or toolbar instead
        // of failing.
        UIFactory factory = actionManager.getUIFactory();

        JMenuBar menubar = factory.createMenuBar("brinoro-main-menu");
        if (menubar != null)
            setJMenuBar(menubar);

        JToolBar toolbar = (JToolBar) factory.createToolBar("brinoro-main-toolbar");
        if (toolbar != null)
            getContentPane().add(toolbar, BorderLayout.NORTH);

    }

    /*
     * Add the recent files sub menu to the file menu.
     */
    private void realizeActionManagerComponents() {

        // File menu
        fileMenu = (JMenu) actionManager.getJComponent(2, "file-menu-command");
        // Inserted at index 1 of the file menu; its items are rebuilt from the user's recent-file
        // list every time the menu opens.
        fileRecentMenu = new JMenu(getText("openRecent"));
        fileMenu.add(fileRecentMenu, 1);

        fileMenu.addMenuListener(new MenuListener() {

            public void menuCanceled(MenuEvent ev) {
            }

            public void menuDeselected(MenuEvent ev) {
            }

            public void menuSelected(MenuEvent ev) {
                updateRecentFiles();
            }
        });
    }

    private JPanel initAppPanel() {

        // building the main appPanel
        JPanel panel = new JPanel(new BorderLayout());

        // Each tab component gets the shared action manager, so a tab selection can switch the
        // active command context in stateChanged.
        managerBrowser = new ManagerBrowser(actionManager);

        taskSpacePanel = new TaskSpacePanel(actionManager);
        // Switching debug mode reruns enableControls, because the start commands stay disabled
        // while debug mode is on.
        taskSpacePanel.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent ev) {
                if (ev.getPropertyName().equals("debugMode")) {
                    if (taskSpacePanel.isDebugMode()) {
                        statusBar.setRunState(6, 0);
                    } else {
                        statusBar.setRunState(1, 0);
                    }
                    enableControls();
                }
            }
        });
        dataSourceEditor = new DataSourceEditor(getActionManager());
        taskTypesPanel = new TaskTypesPanel(getActionManager());
        // These nested tabs at the bottom hold the task space, task types and data source editor,
        // and appear as a single scenario tab in the top-level pane.
        scenarioTab = PureSwingUtil.createNoBorderTabbedPane(SwingConstants.BOTTOM);

        // listening to tabs in scenarioTab.
        scenarioTab.addChangeListener(this);

        resultPanel = new ResultPanel(getActionManager());

        // The order sets the tab indexes: manager 0, scenario 1, result 2, so a monitor tab
        // inserted later at index 2 lands before the results.
        addTab(getText("manager"), null, managerBrowser, getText("manager.info"));
        scenarioTab.addTab(getText("taskspace"), null, taskSpacePanel, getText("taskspace.info"));
        scenarioTab.addTab(getText("tasks"), null, taskTypesPanel, getText("tasks.info"));
        scenarioTab.addTab(getText("parameterGenerator"), null, dataSourceEditor, getText("parameterGenerator.info"));
        addTab(getText("scenario"), null, scenarioTab , getText("scenario.info"));
        addTab(getText("result"), null, resultPanel, getText("result.info"));

        // tabbedPane is non-null here only because the addTab calls above create it lazily.
        panel.add(tabbedPane, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Add a tab with a component
     */
    public void addTab(String title, Icon icon, JComponent component, String tip) {

        // add to the tabbed panel
        if (tabbedPane == null) {
            // Created on first use with this frame as its change listener, so addTab and insertTab
            // can be called in either order.
            tabbedPane = new JTabbedPane();
            tabbedPane.addChangeListener(this);
        }

        tabbedPane.addTab(title, icon, component, tip);
    }

    /**
     * Add a tab with a component in a given position.
     */
    public void insertTab(String title, Icon icon, JComponent component, String tip, int where) {

        // insert in the tabbed panel
        if (tabbedPane == null) {
            tabbedPane = new JTabbedPane();
            tabbedPane.addChangeListener(this);
        }

        // where is a tab index in the top-level pane; for example, the monitor tab goes in at 2,
        // which pushes the result tab to 3.
        tabbedPane.insertTab(title, icon, component, tip, where);
    }

    /**
     * Initialize the action commands for this frame.
     */
    private void initActions() {

        // Always enabled, regardless of the connection state, so the console can be opened at any
        // time.
        debugWindowCommand = new ActionCommand(this, "debug-window-command") {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void execute() {
                getConsole().setVisible(true);
            }
        };

        openCommand = new ActionCommand(this, "open-command") {
            @Override
            public void execute() {
                // A null file name is passed on to the load handler, which decides how to pick the
                // file; the import command does the same.
                loadPlcFile(null);
            }
        };

        importCommand = new ActionCommand(this, "import-command") {
            @Override
            public void execute() {
                importPlcFile(null);
            }
        };

        connectCommand = new ActionCommand(this, "connect-command") {
            @Override
            public void execute() {
                connect();
            }
        };

        disconnectCommand = new ActionCommand(this, "disconnect-command") {
            @Override
            public void execute() {
                disconnect(false);
            }
        };

        toolPropertiesCommand = new ActionCommand(this, "tool-properties-command") {
            @Override
            public void execute() {
                propsPanel.showInFrame();
            }
        };

        saveCommand = new ActionCommand(this, "save-command") {
            @Override
            public void execute() {
                // Without a current file there is no target to overwrite, so the user is sent
                // through save-as instead.
                if (Session.getSession().getCurrentPLCFile() != null) {
                    saveCurrentFile();
                } else {
                    saveAsFile();
                }
            }
        };

        saveAsCommand = new ActionCommand(this, "save-as-command") {
            @Override
            public void execute() {
                saveAsFile();
            }
        };

        exitCommand = new ActionCommand(this, "exit-command") {
            @Override
            public void execute() {
                quit(true);
            }
        };

        startLoadTestCommand = new ActionCommand(this, "start-load-test-command") {
            @Override
            public void execute() {

                // Pending edits in the task space editor are applied first so that the checks and
                // the submitted scenario see them.
                taskSpacePanel.applyChangesForLastSelectedNode();

                // The busy state set here is cleared later in startExecution, once the session
                // reports that the scenario was submitted.
                if (checkIfReadyToStart()) {
                    setBusy(true);
                    taskSpacePanel.addToTaskSpace();
                }
            }
        };

        stopLoadTestCommand = new ActionCommand(this, "stop-load-test-command") {
            @Override
            public void execute() {
                // Disables itself right away, so a second stop cannot be clicked until
                // enableControls runs again on a later session event.
                Session.getSession().stopExecution();
                this.setEnabled(false);
            }
        };

        startLoadTestAtCommand = new ActionCommand(this, "start-load-test-at-command") {
            @Override
            public void execute() {

                if (checkIfReadyToStart()) {

                    // The panel is built once. Its start command only adds the scenarios to the
                    // task space, because the readiness checks already ran when the dialog was
                    // opened. That command reuses the start command id but is not registered with
                    // the action manager.
                    if (startAtPanel == null) {

                        ActionCommand rawStartAction = new ActionCommand(this, "start-load-test-command") {
                            @Override
                            public void execute() {
                                taskSpacePanel.addToTaskSpace();
                            }
                        };

                        startAtPanel = new StartAtPanel(rawStartAction);
                    }
                    startAtPanel.showInDialog(BrinoRo.this);
                }
            }
        };

        displayCrawlerCommand = new ActionCommand(this, "display-crawler-command") {
            @Override
            public void execute() {
                // Built on the first request and shown again afterwards, keeping its state between
                // openings; the recorder and comparer follow the same pattern.
                if (pureCrawler == null) {
                    pureCrawler = new PureCrawler(false);
                    pureCrawler.setConsole(getConsole());
                }
                pureCrawler.setVisible(true);
            }
        };

        displayRecorderCommand = new ActionCommand(this, "display-recorder-command") {
            @Override
            public void execute() {
                if (pureRecorder == null) {
                    pureRecorder = new PureRecorder(false);
                    pureRecorder.setConsole(getConsole());
                }
                pureRecorder.setVisible(true);
            }
        };

        displayComparerCommand = new ActionCommand(this, "display-comparer-command") {
            @Override
            public void execute() {
                if (pureResultComparer == null) {
                    pureResultComparer = new PureResultComparer(false);
                    pureResultComparer.setConsole(getConsole());
                }
                pureResultComparer.setVisible(true);
            }
        };

        helpUsersGuideCommand = new ActionCommand(this, "help-users-guide-command") {
            @Override
            public void execute() {
                // The guide is opened as a local file URL built from the application.home and
                // application.info.url system properties, using the browser executable from the
                // user properties.
                HtmlUtil.showURL(BrinoRo.this, "file:///"
                        + System.getProperty("application.home") +  "/"
                        + System.getProperty("application.info.url"), Session.getSession().getUserProps().getBrowserExec());
            }
        };

        helpAboutCommand = new ActionCommand(this, "help-about-command") {
            @Override
            public void execute() {
                // Created once with the title property and reused for later About requests.
                if (aboutPanel == null) {
                    aboutPanel = new AboutPane(System.getProperty("application.title"));
                }
                aboutPanel.showAboutDialog(BrinoRo.this);
            }
        };

        helpLicenseInfoCommand = new ActionCommand(this, "help-license-info-command") {
            @Override
            public void execute() {
                LicensePane.showLicenseDialog(BrinoRo.this);
            }
        };

        getPersistentResultsComand = new ActionCommand(this, "get-persistent-results-command") {
            @Override
            public void execute() {
                startGetPersitentResultExecution();
            }
        };
        // adding them to action manager
        actionManager.addStaticActionCommand(debugWindowCommand);
        actionManager.addStaticActionCommand(openCommand);
        actionManager.addStaticActionCommand(importCommand);
        actionManager.addStaticActionCommand(connectCommand);
        actionManager.addStaticActionCommand(disconnectCommand);
        actionManager.addStaticActionCommand(toolPropertiesCommand);
        actionManager.addStaticActionCommand(saveCommand);
        actionManager.addStaticActionCommand(saveAsCommand);
        actionManager.addStaticActionCommand(exitCommand);
        actionManager.addStaticActionCommand(startLoadTestCommand);
        actionManager.addStaticActionCommand(stopLoadTestCommand);
        actionManager.addStaticActionCommand(startLoadTestAtCommand);
        actionManager.addStaticActionCommand(displayCrawlerCommand);
        actionManager.addStaticActionCommand(displayRecorderCommand);
        actionManager.addStaticActionCommand(displayComparerCommand);
        actionManager.addStaticActionCommand(helpUsersGuideCommand);
        actionManager.addStaticActionCommand(helpAboutCommand);
        actionManager.addStaticActionCommand(helpLicenseInfoCommand);
        actionManager.addStaticActionCommand(getPersistentResultsComand);
    }

    /**
     * add the models to the components and the components to listen to their
     * respective model
     */
    private void setModels() {

        // Every scenario editing panel gets the same scenario model instance from the session.
        // This runs again after configuration and scenario reset events, so the panels follow a
        // replaced model.
        ScenarioModel scenarioModel = Session.getSession().getScenarioModel();
        taskSpacePanel.setScenarioModel(scenarioModel);
        taskTypesPanel.setScenarioModel(scenarioModel);
        dataSourceEditor.setScenarioModel(scenarioModel);
        // The monitor is bound only once it exists, which happens after a connection allows
        // monitoring.
        if (monitorControl != null)
            monitorControl.setModel(Session.getSession().getMonitorModel());
    }

    /**
     * Runs the pre-start checks in order and stops at the first failure, showing an error dialog
     * and returning false. Workers must be defined, at least one selected scenario must be
     * runnable, the optional environment check must be confirmed with OK, and every scenario
     * logical name must match a worker logical name.
     */
    protected boolean checkIfReadyToStart() {

        String title;
        String msg;

        // check if there are any workers
        if (!Session.getSession().getManagerProxy().isWorkersDefined()) {

            title = getText("startTest.no.worker.title");
            msg = getText("startTest.no.worker.msg");

            showErrorDialog(title, msg);
            return false;
        }

        // check if there is any scenario selected
        if (!taskSpacePanel.selectedScenariosMayBeRun()) {

            title = getText("startTest.no.selected.scenario.title");
            msg = getText("startTest.no.selected.scenario.msg");

            showErrorDialog(title, msg);
            return false;
        }

        // The environment panel appears only when the user property enables it and the panel
        // reports something to show; any answer other than OK aborts the start.
        if (Session.getSession().getUserProps().getShowCheckState()) {
            EnvCheckPanel e = new EnvCheckPanel();
            if (e.needToDisplay()) {
                e.showInDialog(this);
                if (e.getUserResponse() != JOptionPane.OK_OPTION) {
                    return false;
                }
            }
        }

        // check that every scenario logical name matches a worker logical name.
        String workerLogicalName;
        String scenariLogicalName;
        ArrayList workerLogicalNames;
        ArrayList scenarioLogicalNames;
        ArrayList nonMatchingNames;

        // get worker logical names
        workerLogicalNames = new ArrayList();
        // Each worker entry may hold several comma-separated names, which are split and trimmed;
        // for example, "web, db" gives web and db. An entry with no tokens, such as an empty
        // string, is added unchanged.
        List names = Session.getSession().getManagerProxy().getLogicalNames();
        if (names != null) {
            for (Object name1 : names) {
                String name = (String) name1;
                StringTokenizer st = new StringTokenizer(name, ",");
                if (st.countTokens() > 0) {
                    while (st.hasMoreTokens()) {
                        workerLogicalName = st.nextToken();
                        workerLogicalNames.add(workerLogicalName.trim());
                    }
                } else {
                    workerLogicalNames.add(name);
                }
            }
        }

        // get scenario logical names.
        scenarioLogicalNames = new ArrayList();
        // Scenario entries are split the same way, but an entry with no tokens adds nothing.
        names = taskSpacePanel.getLogicalNames();
        if (names != null) {
            for (Object name1 : names) {
                String name = (String) name1;
                StringTokenizer st = new StringTokenizer(name, ",");
                while (st.hasMoreTokens()) {
                    scenariLogicalName = st.nextToken();
                    scenarioLogicalNames.add(scenariLogicalName.trim());
                }
            }
        }

        // check if there is no matching to make a list with the non matched
        // names.
        if (!workerLogicalNames.contains("")) {
            // This block runs only when no worker contributed an empty name; otherwise every
            // scenario name is accepted. Example: workers give web and db, scenarios give web and
            // mail; mail has no match, so the message lists "mail" and the start is refused.
            // Misses are joined with a comma and space, and a repeated scenario name is listed
            // each time.
            nonMatchingNames = new ArrayList();
            String logicalName;
            for (Object scenarioLogicalName : scenarioLogicalNames) {
                logicalName = (String) scenarioLogicalName;
                if (!workerLogicalNames.contains(logicalName)) {
                    nonMatchingNames.add(logicalName);
                }
            }

            StringBuffer error = new StringBuffer();
            for (Object nonMatchingName : nonMatchingNames) {
                logicalName = (String) nonMatchingName;
                if (error.length() > 0) {
                    error.append(", ");
                }
                error.append(logicalName);
            }

            // if nonMatchedNames is not empty then show an error dialog to the
            // user.
            if (error.length() > 0) {
                title = getText("startTest.no.matching.logical.names.title");
                msg = getText("startTest.no.matching.logical.names.msg") + "\n";
                msg += "   " + error.toString();
                showErrorDialog(title, msg);
                return false;
            }
        }
        return true;
    }

    /**
     * Called from the scenario event once a submission succeeds; it clears the busy state set by
     * the start command and sets the status bar run state before the session starts.
     */
    protected void startExecution() {

        setBusy(false);
        statusBar.setRunState(2, 0);

        // execute later on the event dispatch thread
        Runnable doLater = new Runnable() {
            public void run() {
                Session.getSession().startExecution();
            }
        };
        SwingUtilities.invokeLater(doLater);
    }

    protected void startGetPersitentResultExecution() {

        // Returns early, after checkPersistentStorage has shown its info dialog, when no worker
        // reports stored results; the status bar is not touched on this path.
        if (!checkPersistentStorage()) {
            // no available persistent results.
            return;
        }

        statusBar.setRunState(2, 0);

        // execute later on the event dispatch thread
        Runnable doLater = new Runnable() {
            public void run() {
                Session.getSession().startPresistentExecution();
            }
        };
        SwingUtilities.invokeLater(doLater);
    }

    protected boolean checkPersistentStorage() {

        boolean hasResult = false;

        // True when at least one worker reports storage available; null entries and an empty or
        // null list count as no result.
        List list = Session.getSession().getManagerProxy().getStorageInfo();
        if (list != null && list.size() > 0) {
            for (Object aList : list) {
                WorkerStorageInfo wsi = (WorkerStorageInfo) aList;
                if (wsi != null && wsi.isStorageAvailable()) {
                    hasResult = true;
                }
            }
        }

        if (!hasResult) {
            String title = getText("persistence.no.result.title");
            String msg = getText("persistence.no.result.msg");

            showInfoDialog(title, msg);
        }
        return hasResult;
    }

    /**
     * @param doSaveProps whether the user properties should be written.
     */
    public void quit(boolean doSaveProps) {

        // When the scenario model has content, the user picks save, don't save or cancel. Option 0
        // saves to the current file or through save-as, option 2 returns without quitting, and
        // option 1 or closing the dialog goes on without saving.
        if (Session.getSession().getScenarioModel().hasContent()) {
            String msg = getText("exitAndSave.msg");
            Object[] options = { getText("exitAndSave.yes"), getText("exitAndSave.no"), getText("cancel") };
            int rc = JOptionPane.showOptionDialog(this, msg, getText("exitAndSave.label"), JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
            switch (rc) {
            case 0:
                if (Session.getSession().getCurrentPLCFile() != null)
                    saveCurrentFile();
                else
                    saveAsFile();
                break;
            case 2:
                return;
            }
        }

        UserProperties up = Session.getSession().getUserProps();
        // Debug toolbar visibility is stored in the user properties before they are written, so
        // the written properties include it when doSaveProps is true.
        up.setDebugToolbarVisible(taskSpacePanel.isDebugToolBarVisible());

        if (Session.getSession().getUserProps() != null && doSaveProps)
            Session.getSession().getUserProps().writeProps();

        // The logoff disconnect can still be cancelled by the user in its own prompt; otherwise it
        // schedules the JVM exit from a background worker.
        disconnect(true);
    }

    private void connect() {

        // Connects only if the dialog was confirmed. doConnect calls this again after a failure,
        // so the dialog keeps returning until a connection works or the user cancels.
        if (connectPanel.showInDialog(this)) {

            doConnect(connectPanel.getNamingHost(), connectPanel.getNamingPort());
        }
    }

    /**
     * Try and connect to the naming service with the default host and port.
     */
    private void defaultConnect() {

        // naming.port is the port the standalone naming server starts on, by default 1099.
        doConnect("127.0.0.1", Integer.getInteger("naming.port", NamingServer.NAMING_PORT));
    }

    /**
     * @param host host to connect to
     * @param port port for the host
     */
    private void doConnect(final String host, final int port) {

        // The busy state is cleared in done on the event thread, whether the connect succeeded or
        // failed.
        setBusy(true);

        // Session.connect runs off the event thread, so the window stays responsive while the
        // naming service is reached. On failure the cause is shown and the connect dialog opens
        // again; an interrupt is ignored.
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                Session.getSession().connect(host, port);
                return null;
            }

            @Override
            protected void done() {
                setBusy(false);
                try {
                    get();
                } catch (InterruptedException ie) {
                } catch (ExecutionException ee) {
                    JOptionPane.showMessageDialog(null, ee.getCause(), I18N.getString(ConnectPanel.class,
                            "connect.errorLabel"), JOptionPane.ERROR_MESSAGE);
                    connect();
                }
            }
        };
        worker.execute();
    }

    private void disconnect(boolean logoff) {
        // Standalone mode always removes the workers without asking. Otherwise the user is asked
        // only when the second worker count is above zero: option 0 removes them, option 1 or
        // closing the dialog keeps them, and option 2 cancels the whole disconnect, which also
        // stops a quit.
        boolean doRemoveWorkers = false;

        if(Session.IS_STANDALONE) {
            doRemoveWorkers = true;
        } else {
            int[] workers = Session.getSession().getManagerProxy().getWorkerCounts();
            if (workers[1] > 0) {
                Object[] options = { getText("remove"), getText("no"), getText("cancel")};
                String labelKey = "reallyRemoveWorkersLabel";
                String textKey = "reallyRemoveWorkers";
                // A logoff uses the .quit variants of both keys, for example
                // reallyRemoveWorkers.quit.
                if (logoff) {
                    labelKey += ".quit";
                    textKey += ".quit";
                }
                int rc = JOptionPane.showOptionDialog(this, getText(textKey), getText(labelKey), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                        options, options[0]);
                switch (rc) {
                case 0:
                    doRemoveWorkers = true;
                    break;
                case 2:
                    setBusy(false);
                    return;
                }
            }
        }

        if(logoff) {
            // From this point, events no longer clear the busy state or show proxy errors, and the
            // work below ends the process.
            quitting = true;
            setBusy(true);

            final boolean doRemove = doRemoveWorkers;

            // Worker removal and a one-second pause run off the event thread; the disconnect, the
            // exit property event, dispose and System.exit follow in done on the event thread. A
            // NamingException from the disconnect is ignored, so the exit still happens.
            SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

                @Override
                protected Void doInBackground() throws Exception {
                    if (doRemove) {
                        Session.getSession().getManagerProxy().removeAllWorkers();
                    }
                    // wait a little bit and hope the remote cleans up ...
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                    return null;
                }

                @Override
                protected void done() {
                    try {
                        Session.getSession().disconnect();
                    } catch (NamingException ex) {

                    }
                    // Console output is sent back to standard out before the frame goes away.
                    if (getConsole() != null)
                        getConsole().setOutputDestination("Standard Out");
                    JComponent jComp = getRootPane();
                    // Listeners on the root pane get a last notice before the frame is hidden and
                    // disposed and the JVM exits with status 0.
                    jComp.firePropertyChange(EXIT_PROPERTY, false, true);
                    setVisible(false);
                    dispose();

                    System.exit(0);

                }
            };

            worker.execute();

        } else {
            // Without logoff, the removal and the disconnect run directly on the calling thread; a
            // NamingException is reported in an error dialog and the tool keeps running.
            try {
                if (doRemoveWorkers) {
                    Session.getSession().getManagerProxy().removeAllWorkers();
                }

                Session.getSession().disconnect();
            } catch (NamingException ex) {
                if (!logoff)
                    JOptionPane.showMessageDialog(null, ex, "Error!", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public void saveCurrentFile() {

        // Pending task space edits are applied first so that the written file includes them;
        // enableControls runs afterwards to refresh the commands.
        taskSpacePanel.applyChangesForLastSelectedNode();
        loadSaveHandler.savePlcFile(this, Session.getSession().getCurrentPLCFile());
        enableControls();
    }

    public void saveAsFile() {
        taskSpacePanel.applyChangesForLastSelectedNode();
        loadSaveHandler.saveNewPlcFile(this, Session.getSession().getCurrentPLCFile());
        enableControls();
    }

    public void loadPlcFile(String plcFileName) {
        // A null name, as the open command passes, is left to the handler; a path from the command
        // line arrives here after connecting.
        loadSaveHandler.loadPlcFile(this, plcFileName);
    }

    public void importPlcFile(String plcFileName) {
        loadSaveHandler.importPlcFile(this, plcFileName);
    }

    private String getText(String key) {
        // Texts are looked up by key in the resources bound to this class.
        return I18N.getString(BrinoRo.class, key);
    }

    private void enableControls() {
        // Recomputes every command's enabled state from the session and panel state; call it after
        // anything that changes the connection, running state, start timer or debug mode. Example:
        // when connected, not running, with no timer and debug off, start and disconnect are
        // enabled and stop is disabled.
        boolean running = Session.getSession().isRunning();
        boolean connected = Session.getSession().isConnected();
        // With no start-at panel yet, no timer can be running.
        boolean starTimerRunning = startAtPanel != null && startAtPanel.isTimerRunning();
        boolean isDebug = taskSpacePanel.isDebugMode();

        openCommand.setEnabled(!running);

        if (fileRecentMenu != null)
            fileRecentMenu.setEnabled(!running);

        importCommand.setEnabled(!running);

        connectCommand.setEnabled(!connected);
        disconnectCommand.setEnabled(connected && !running);

        startLoadTestCommand.setEnabled(connected && !running && !starTimerRunning && !isDebug);
        stopLoadTestCommand.setEnabled(connected && running);

        // Start-at also stays enabled whenever a start timer is running, even while disconnected
        // or running.
        startLoadTestAtCommand.setEnabled((connected && !running && !isDebug) || starTimerRunning);

        // Persistent results also need the first worker count to be above zero.
        int[] wCounts = Session.getSession().getManagerProxy().getWorkerCounts();
        boolean managersDef = wCounts[0] > 0;
        getPersistentResultsComand.setEnabled(connected && !running && managersDef && !starTimerRunning && !isDebug);

        // License info is offered only while connected.
        helpLicenseInfoCommand.setEnabled(connected);
    }

    /**
     * Update status panel according to the specified state.
     */
    private void updateStatusBar(int state) {

        // state is the execution event type, or 1 when called from managerStateChanged; other
        // values are ignored. In the update cases, a ConcurrentModificationException while reading
        // the results skips only that progress update.
        switch (state) {
        case 0:
            statusBar.setRunState(2, 0);
            break;
        case 1:
            try {
                statusBar.updateRunState(getPercentageDone(), Session.getSession().getResultAccess().getExecTime());
            } catch (ConcurrentModificationException ex) {
            }
            break;
        case 2:
            try {
                statusBar.updateRunState(getPercentageDone(), Session.getSession().getResultAccess().getExecTime());
            } catch (ConcurrentModificationException ex) {
            }
            // After the last progress update, the final run state is shown with the execution time
            // and the task counters are reset to zero.
            statusBar.setRunState(3, Session.getSession().getResultAccess().getExecTime());
            statusBar.setNoOfTasks(new long[] { 0, 0 }, false);
        }
    }

    private int getPercentageDone() {

        // If PersistentRunner is running.
        PersistentStorageRunner psr = Session.getSession().getPersistentStorageRunner();
        // A running persistent storage run reports its own percentage, which takes precedence over
        // the task counts.
        if (psr != null && psr.isRunning())
            return psr.getPrecentageDone();

        // calculate the total number of tasks executed
        List summaries = Session.getSession().getResultAccess().getTaskSummaries();
        TaskSummary total = TaskSummaryUtil.totalSummary(summaries);
        long tasksExecuted = total.getTasksCount() + total.getTasksIgnoredCount();
        if (tasksExecuted == 0)
            return 0;

        // calculate the total number of tasks
        long[] taskSequencesCount = Session.getSession().getNumberOfTasksAtStart();
        long totalTasks = taskSequencesCount[1];
        // A zero total returns 0 instead of dividing.
        if(totalTasks == 0)
            return 0;

        // calculate the percentage
        float percentage = (float) tasksExecuted / (float) totalTasks;

        // return as integer value
        return ((int) (percentage * 100));
    }

    /**
     * If tab is changed in scenarioTab -> set the current context to this tab
     */
    public void stateChanged(ChangeEvent e) {
        // Both the top-level pane and scenarioTab call this, so it always reads the top-level
        // selection first. When that selection is a nested tabbed pane, the context goes to
        // scenarioTab's selected panel, so menu commands act on, for example, the task types panel
        // rather than on the container.
        JComponent comp = (JComponent) tabbedPane.getSelectedComponent();
        if (comp != null) {
            if (comp instanceof JTabbedPane) {
                // current context to the selected subcomponent
                JComponent comp2 = (JComponent) scenarioTab.getSelectedComponent();
                getActionManager().setCurrentContext(comp2);
            } else {
                getActionManager().setCurrentContext(comp);
            }
        }
    }

    public void setFrameLabel() {
        // The title reads the application title, " - ", and then the file name, or the no-file
        // text when nothing is loaded; after connecting, the title property holds the product
        // name.
        String fileName = Session.getSession().getCurrentPLCFile();
        if(fileName == null)
            fileName = getText("loadSave.noFileLoaded");
        else
            fileName = getFileNameLabel(fileName);

        setTitle(System.getProperty("application.title", "BrinoRo") + " - " + fileName);
    }

    /**
     * Make file label, ie file link name, smaller as precondition for GUI View.
     * @param fileName a string which is a file name.
     * @return a truncated string.
     */
    private String getFileNameLabel(String fileName) {

        // Only names longer than 80 characters are cut: a 100-character path keeps its last 80
        // characters behind "...", giving 83 characters, while an 80-character name is unchanged.
        if(fileName.length() > 80)
            fileName = "..." + fileName.substring(fileName.length() - 80 , fileName.length());
        return fileName;
    }

    public void startAtTimerChanged() {
        // Assumes startAtPanel already exists; the status bar and the commands then follow the
        // timer state.
        statusBar.setTimerRunning(startAtPanel.isTimerRunning());
        enableControls();
    }

    private synchronized void showErrorDialog(final String title, final Object message) {
        // Clears the busy state, marks a dialog as pending and queues the modal dialog on the
        // event thread. The flag is cleared only after the user closes the dialog, which lets
        // proxyExceptionEvent avoid stacking dialogs.
        setBusy(false);
        showingErrorDialog = true;
        Runnable doShowErrorDialog = new Runnable() {
            public void run() {
                    JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
                    showingErrorDialog = false;
            }
        };
        SwingUtilities.invokeLater(doShowErrorDialog);
    }

    private synchronized void showInfoDialog(final String title, final Object message) {
        // Unlike the error dialog, this one shows at once and blocks the caller until it is
        // closed, and it leaves the busy state as it is.
        JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
    }


    public void updateRecentFiles() {
        // Rebuilds the recent-files submenu from the user properties; called each time the file
        // menu is selected.
        loadSaveHandler.updateRecentFiles(fileRecentMenu, Session.getSession().getUserProps().getRecentFiles());
    }

    public static void main(String argv[]) {
        // A first argument is kept in the brinoro.plc.path system property; the naming listener
        // loads that file after a successful connection and then clears the property.
        if(argv != null && argv.length > 0) {
            Properties props = System.getProperties();
            props.put("brinoro.plc.path" , argv[0]);
        }
        // create the application
        new BrinoRo();

    }

    /**
     * Adapting events: do whatever is necessary when it happens ...
     */
    class EventAdapter extends SessionEventAdapter {

        @Override
        public void configurationStateChanged(ConfigurationChangedEvent e) {
            // Type 2 rebinds the panels to the session's scenario model; every configuration event
            // refreshes the title and the command states.
            if (e.getType() == 2) {
                setModels();
            }
            setFrameLabel();
            enableControls();
        }

        @Override
        public void executionStateChanged(ExecutionStateChangedEvent e) {
            updateStatusBar(e.getType());
            enableControls();
        }

        @Override
        public void taskTypesStateChanged(TaskTypesStateChangedEvent e) {
            enableControls();
        }

        @Override
        public void scenarioStateChanged(ScenarioStateChangedEvent e) {

            // Scenario events are ignored entirely while a test runs, including the control
            // refresh.
            if (Session.getSession().isRunning())
                return;

            // Type 0 rebinds the panels. Type 2 starts execution only when the submission carried
            // no exception, which completes the start command's two-step flow.
            if (e.getType() == 0) {

                // refresh scenario model
                setModels();
            } else if (e.getType() == 2) {

                // a scenario has been submitted to the server and is ready to
                // be executed
                if (e.getException() == null) {
                    startExecution();
                }
            }
            enableControls();
            // The task counts on the status bar are refreshed only while connected; a
            // RemoteException leaves them unchanged.
            try {
                if(Session.getSession().isConnected()) {
                    statusBar.setNoOfTasks(Session.getSession().getNumberOfTasks(), false);
                }
            } catch (RemoteException ex) {
            }
        }

        @Override
        public void managerStateChanged(ManagerStateChangedEvent e) {
            enableControls();

            // Worker counts go to the status bar on every manager change.
            statusBar.setNoOfWorkers(Session.getSession().getManagerProxy().getWorkerCounts());

            if (Session.getSession().isRunning()) {
                // update progressbar, to detect if a worker has died
                // (then the totalTasksCount may have changed ...)
                updateStatusBar(1);
            }
            // Busy is cleared unless the tool is quitting, so the exit sequence keeps its busy
            // indicator until the process ends.
            if (!quitting) {
                setBusy(false);
            }
        }

        @Override
        public void busyStateChanged(BusyStateChangedEvent e) {

            setBusy(e.isBusy());
        }

        @Override
        public void proxyExceptionEvent(ProxyExceptionEvent e) {

            // During the exit sequence, errors from the remote proxies are dropped.
            if(quitting)
                return;
            setBusy(false);

            // Default title
            String title = getText("error.proxy.title");

            String msg = null;

            // Titles follow the exception type; other types keep the default proxy title.
            switch (e.getType()) {
            case ProxyExceptionEvent.NAMING_EXCEPTION:
                title = getText("error.proxy.naming.title");
                break;
            case ProxyExceptionEvent.TASK_SPACE_EXCEPTION:
                title = getText("error.proxy.taskspace.title");
                break;
            case ProxyExceptionEvent.MANAGER_EXCEPTION:
                title = getText("error.proxy.manager.title");
                break;
            }

            // The exception message is preferred; when it is missing, the exception object itself
            // becomes the dialog message. While a dialog is already pending, the error is printed
            // to standard out instead.
            if (!showingErrorDialog) {
                Exception ex = e.getException();
                if(ex != null && ex.getMessage() != null)
                    msg = ex.getMessage();
                showErrorDialog(title, (msg != null) ? msg : ex);
            } else
                System.out.println(title + ": "
                        + (e.getException() != null ? e.getException().getMessage() : null));

            enableControls();
        }

        @Override
        public void namingStateChanged(NamingStateChangedEvent ce) {

            // Event value 1 marks the session as connected; any other value shows it as
            // disconnected and skips the setup below.
            statusBar.setConnected(ce.getEvent() == 1);

            enableControls();

            if (ce.getEvent() == 1) {
                String prodName = Session.getSession().getProductName();
                // The product name replaces the title property, so the setFrameLabel call at the
                // end shows it.
                System.setProperty("application.title", prodName);

                // A license error message opens the license dialog later on the event thread; any
                // exception while checking is ignored, so the rest of the setup still runs.
                try {
                    if(Session.getSession().getLicenseInfo().getErrorMessage() != null) {
                        Runnable showLicenseLater = new Runnable() {
                            public void run() {
                                LicensePane.showLicenseDialog(BrinoRo.this);
                            }
                        };
                        SwingUtilities.invokeLater(showLicenseLater);
                    }
                } catch (Exception ex) {
                }

                // Custom tasks depend on the edition, and the allowed task modules are stored in a
                // static field of TaskBeanInfoUtil.
                taskTypesPanel.setCustomTasksAllowed(Session.getSession().isEnterpriseEdition());
                TaskBeanInfoUtil.allowedModules = Session.getSession().getLicenseInfo().getModulesSet();

                // The monitor is created once, on the first connection that allows monitoring, and
                // its tab goes in at index 2, before results. Later connections keep it even if
                // monitoring is not allowed.
                if(Session.getSession().isMonitoringAllowed() && monitorControl == null) {
                    monitorControl = new MonitorControl(getActionManager());
                    monitorControl.setModel(Session.getSession().getMonitorModel());

                    insertTab(getText("monitor"), null, monitorControl.getMonitorConfigPanel(), getText("monitor.info"), 2);
                    resultPanel.initMonitoringResults();
                }

                Properties props = System.getProperties();
                String loadPath = props.getProperty("brinoro.plc.path");
                if(loadPath != null && loadPath.length() > 0) {
                    // The property is cleared before loading, so the command-line file loads only
                    // on the first connection and not on reconnects.
                    props.put("brinoro.plc.path" , "");
                    loadPlcFile(loadPath);
                    enableControls();
                }
            }
            setFrameLabel();
        }
    }
}
