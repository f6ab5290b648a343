/*
 * Builds the results view as a tabbed Swing panel. The tabs hold a manager tree beside a card area
 * with the summary table, a shared task tree beside a time slot table and two charts, a
 * failed-tasks tab and, when monitoring is present, two monitoring tabs. Session events set
 * needToUpdate and call updateSummary, which rebuilds the views only while the panel is displayed
 * and the data is stale. Action commands are registered with the ActionManager, and enableControls
 * turns them on or off from the session state. Exports are chosen by the selected tab index, and
 * graph and comparer exports run on SwingWorkers that restore the normal cursor in done.
 */
package com.brinoro.gui.result;

import com.brinoro.base.FailedTaskSummary;
import com.brinoro.base.WorkerInfo;
import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.comparer.ComparerDataHandler;
import com.brinoro.gui.BrinoRo;
import com.brinoro.gui.export.ExportManager;
import com.brinoro.gui.export.wizard.ExportWizard;
import com.brinoro.gui.manager.BasicTreeNode;
import com.brinoro.gui.manager.ManagerTree;
import com.brinoro.gui.manager.WorkerThreadTreeNode;
import com.brinoro.gui.manager.WorkerTreeNode;
import com.brinoro.gui.monitor.MonitorControl;
import com.brinoro.gui.monitor.result.MonitorGraphResultPanel;
import com.brinoro.gui.monitor.result.MonitorTableResultPanel;
import com.brinoro.gui.props.ObjectPropsHandler;
import com.brinoro.gui.report.ReportPanel;
import com.brinoro.gui.result.chart.TaskSummaryBarChart;
import com.brinoro.gui.result.chart.TimeSlotLineChart;
import com.brinoro.gui.result.failed.FailedTasksPanel;
import com.brinoro.monitor.model.ComparerResourceData;
import com.brinoro.result.impl.TimeSlotModelImpl;
import com.brinoro.session.Session;
import com.brinoro.session.event.ExecutionStateChangedEvent;
import com.brinoro.session.event.ManagerStateChangedEvent;
import com.brinoro.session.event.NamingStateChangedEvent;
import com.brinoro.session.event.SessionEventAdapter;
import com.brinoro.session.event.UserPropertiesChangedEvent;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingworker.SwingWorker;

import se.pureit.swing.filechooser.PureFileChooser;
import se.pureit.swing.icons.StdIconFactory;
import se.pureit.swing.util.ActionCommand;
import se.pureit.swing.util.BackgroundPanel;
import se.pureit.swing.util.PureSwingUtil;
import se.pureit.swing.xmlactions.ActionManager;
import se.pureit.util.i18n.I18N;

/**
 * The tab positions come from the *_TAB constants: init inserts five tabs at indices 0 to 4 and
 * initMonitoringResults inserts the monitoring tabs at 5 and 6, so export, updateAll, ExportGraph
 * and checkFailedTabIcon depend on that insertion order.
 */
public class ResultPanel extends JPanel {
    private JTabbedPane tabbedPane;
    /**
     * Single-selection tree of managers; the selected node's user object decides which rows the
     * summary table shows, and a selection is required for the properties action.
     */
    private ManagerTree managerTree;
    private JPanel managerTreePanel;
    
    /**
     * Shared by the time slot table and both chart tabs; the tab change listener moves it into
     * whichever of those split panes is selected, because a Swing component has only one parent at
     * a time, and its selection becomes the task columns of the time slot model.
     */
    private TaskTreePanel taskTreePanel;
 
    private TaskSummaryPanel summaryPanel;
    private TimeSlotSummaryPanel timeSlotSummaryPanel;
    private TaskSummaryBarChart metricsBarGraph;
    private TimeSlotLineChart metricsLineChart;
    private FailedTasksPanel failedTasksPanel;

    private ReportPanel reportPanel;

    // Monitoring results
    private MonitorGraphResultPanel monitorGraphResultPanel;
    /**
     * Both monitor panels stay null until initMonitoringResults finds a MonitorControl and inserts
     * the monitoring tabs.
     */
    private MonitorTableResultPanel monitorTableResultPanel;  

    /**
     * Right side of the summary tab; the CardLayout switches it between the DISCONNECT, EMPTY and
     * SUMMARY cards by name.
     */
    private JPanel cardsPanel;
    private CardLayout cards;
    
    /**
     * Created on the first export and reused afterwards; askForExportFile resets its filters on
     * every use.
     */
    PureFileChooser fileChooser;
    PureFileChooser comparerFileChooser;
    

    /**
     * Receives every action command of this panel and is told this panel is the current context
     * whenever a split-pane tab is selected.
     */
    private ActionManager actionManager;
    private ActionCommand updateAction;
    private ActionCommand propsAction;
    private ActionCommand reportAction;
    private ActionCommand exportAction;
    private ActionCommand exportWizardAction;
    private ActionCommand exportCompareDataAction;
    /**
     * Set by the ancestor listener; updateSummary does nothing while it is false, so events that
     * arrive while the panel is hidden only mark the data stale.
     */
    private boolean displayed = false;
    /**
     * Starts true so the first time the panel is shown it loads results; managerStateChanged sets
     * it again and updateSummary clears it before rebuilding.
     */
    private boolean needToUpdate = true;

    /**
     * Indices into tabbedPane, which must match the order in which the tabs are inserted.
     */
    private static final int SUMMARY_TAB       = 0;
    private static final int SUMMARY_GRAPH_TAB = 1;
    private static final int TIMESLOT_TAB = 2;
    private static final int TIMESLOT_GRAPH_TAB = 3;
    private static final int FAILED_TAB = 4;
    private static final int MONITOR_TAB = 5;
    private static final int MONITOR_GRAPH_TAB = 6;

    /**
     * Static so checkFailedTabIcon can compare the current tab icon against these instances by
     * reference.
     */
    private static final Icon failedOkIcon =
            StdIconFactory.getIconFromCollection("TaskOk");
    private static final Icon failedErrorIcon =
            StdIconFactory.getIconFromCollection("TaskError");

    /**
     * init must run first because it creates tabbedPane, the actions and both trees, which
     * enableDependingOnEditions and enableControls read; the session listener is added only after
     * all of these fields exist.
     */
    public ResultPanel(ActionManager actionManager) {
        this.actionManager = actionManager;
        init();
        enableDependingOnEditions();
        enableControls();
        Session.getSession().getEventManager().addListener(new EventAdapter());
        // Tracks whether the panel is part of a shown hierarchy, so the views refresh only when
        // they can be seen.
        addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent e) {
                displayed = true;
                // When the panel is shown again, this refreshes at once if events marked the data
                // stale while it was hidden.
                updateSummary();
            }

            public void ancestorMoved(AncestorEvent e) {
            }

            public void ancestorRemoved(AncestorEvent e) {
                displayed = false;
            }
        });
    }

    /**
     * Returns every node of the task tree as a path, not just the selected ones;
     * exportComparerData passes these to the exporter.
     */
    public TreePath[] getTreePath() {
         return taskTreePanel.getNodesAsTreePathArray();
    }

    public TreePath[] getTreeSelectionPaths() {
        return taskTreePanel.getSelectionPaths();
    }

    /**
     *
     * Gets ready to show graphs and tables with the monitoring Results.
     * Adds the result tabs (Table,Graph) where the results
     * will be shown.
     */
    public void initMonitoringResults() {
        // Init monitoring result and tabs
        MonitorControl mControl = BrinoRo.getInstance().getMonitorControl();
        // init inserts five tabs, so a count above five means the monitoring tabs are already
        // there; this keeps a repeated call from adding them twice.
        int tabCount = tabbedPane.getTabCount();

        // Without a MonitorControl nothing is added, and the monitor fields stay null.
        if (mControl != null && tabCount <= 5) {
            monitorTableResultPanel = mControl.getMonitorTableResultPanel();
            monitorGraphResultPanel = mControl.getMonitorGraphResultPanel();
            final JComponent monitorResultTree = mControl.createTreePane();

            // The monitor tree is one component shared by both monitoring tabs; hSplit2 starts
            // with an empty left side and the listener below moves the tree into whichever monitor
            // split pane is selected.
            final JSplitPane hSplit1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, monitorResultTree, monitorTableResultPanel);
            final JSplitPane hSplit2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, null, monitorGraphResultPanel);

            // This is a second listener, next to the one from init; for the monitoring tabs it
            // reattaches only the monitor tree.
            tabbedPane.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    JTabbedPane tabPane = (JTabbedPane) evt.getSource();
                    JComponent selComp = (JComponent) tabPane.getSelectedComponent();
                    if (selComp instanceof JSplitPane) {
                        JSplitPane splitPane = (JSplitPane) selComp;
                        if ( (splitPane == hSplit1) || (splitPane == hSplit2)) {
                            splitPane.setLeftComponent(monitorResultTree);
                        }
                    }
                }
            });

            // Add the results for tables an graphs
            tabbedPane.insertTab(getText("monitorTable"),StdIconFactory.getIconFromCollection("Grid"),
                                 hSplit1, getText("monitorTable.info"), MONITOR_TAB);
            // Inserted right after MONITOR_TAB so the graph ends up at index MONITOR_GRAPH_TAB.
            tabbedPane.insertTab(getText("monitorGraph"),StdIconFactory.getIconFromCollection("LineGraph"),
                                 hSplit2, getText("monitorGraph.info"), MONITOR_GRAPH_TAB);
        }
    }

    /**
     * Initializes and includes all tables and graphs in
     * TabbedPane. Also includes the tabbedPane in the ResultPanel.
     */
    private void init() {
        setLayout(new BorderLayout());
        // Actions are created before any listener set up below can call enableControls, which
        // enables or disables them.
        initActions();

        // Create the task graph tree 
        // used in different split panes.
        taskTreePanel = new TaskTreePanel();

        TreeSelectionModel selectModel = taskTreePanel.getTree().getSelectionModel();
        // Several task nodes can be selected at once, and each one becomes a column of the time
        // slot model.
        selectModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

        // Every change in the task tree selection is passed on as the new set of time slot
        // columns.
        selectModel.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                TreePath[] paths = taskTreePanel.getSelectionPaths();
                setSelectedTreePaths(paths);
            }
        });

        cards = new CardLayout();
        cardsPanel = new JPanel(cards);
        JPanel disconnectPanel = initDisconnectPanel();
        // CardLayout shows the first card added, so the panel starts on the DISCONNECT card until
        // a card switch happens.
        cardsPanel.add(DISCONNECT, disconnectPanel);
        // Create the manager tree panel
        managerTreePanel = initManagerTreePanel();
        // Summary table, shown in the first tab.
        summaryPanel = new TaskSummaryPanel();

        JPanel emptyPanel = initEmptyPanel();
        cardsPanel.add(EMPTY, emptyPanel);
        // The summary table is one card here rather than its own tab, so the EMPTY card can
        // replace it when no manager is selected.
        cardsPanel.add(SUMMARY, summaryPanel);
        // Add the tree and the table
        final JSplitPane hSplit1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, managerTreePanel, cardsPanel);

        // Create results table for tasks
        // Each column reperesent a task, and the rows
        // its a timeslot for that tasks 
        timeSlotSummaryPanel =
                new TimeSlotSummaryPanel(Session.getSession().getResultAccess().getTimeSlotModel());

        // The left side starts empty, like hSplit3 and hSplit4; the tab listener puts the shared
        // task tree there when this tab is selected.
        final JSplitPane hSplit2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, null, timeSlotSummaryPanel);

        // Metrics Bar Graph
        metricsBarGraph = new TaskSummaryBarChart();

        final JSplitPane hSplit3 =
                new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, null, metricsBarGraph);
        // Metrics Line Graph
        metricsLineChart = new TimeSlotLineChart(null, true);
       
        final JSplitPane hSplit4 =
                new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, null, metricsLineChart);

        // Tabs are placed along the bottom edge.
        tabbedPane = PureSwingUtil.createNoBorderTabbedPane(SwingConstants.BOTTOM);
        // Runs on every tab switch: split-pane tabs make this panel the action context, the three
        // task-based tabs receive the shared task tree, and updateSummary runs for every tab but
        // returns early unless the panel is displayed and the data is stale.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                JTabbedPane tabPane = (JTabbedPane) evt.getSource();
                JComponent selComp = (JComponent) tabPane.getSelectedComponent();
                if (selComp instanceof JSplitPane) {
                    actionManager.setCurrentContext(ResultPanel.this);
                    JSplitPane splitPane = (JSplitPane) tabPane.getSelectedComponent();
                    if ( (splitPane == hSplit2) || (splitPane == hSplit3)
                            || (splitPane == hSplit4)) {
                        // Reparenting removes the task tree from the pane that held it before, so
                        // only the selected tab shows it.
                        splitPane.setLeftComponent(taskTreePanel);
                    }
                }
                updateSummary();
            }
        });

        // Tabs are inserted at increasing indices so each index is valid when used; note that the
        // bar chart (hSplit3) goes to index 1 and the time slot table (hSplit2) to index 2.
        tabbedPane.insertTab(getText("executionSummary"), StdIconFactory.getIconFromCollection("TextTree"),
                hSplit1, getText("executionSummaryTip"), SUMMARY_TAB);

        tabbedPane.insertTab(getText("executionSummaryGraph"),
                             StdIconFactory.getIconFromCollection("BarGraph"),
                             hSplit3, getText("executionSummaryGraphTip"), SUMMARY_GRAPH_TAB);

        tabbedPane.insertTab(getText("timeSlotSummary"),StdIconFactory.getIconFromCollection(
                "Grid"), hSplit2, getText("timeSlotSummaryTip"), TIMESLOT_TAB);

        tabbedPane.insertTab(getText("metricsLineGraph"), StdIconFactory.getIconFromCollection("LineGraph"),
             hSplit4, getText("metricsLineGraphTip"), TIMESLOT_GRAPH_TAB);

        // Create results table for failed tasks
        failedTasksPanel = new FailedTasksPanel();
        // The failed tab holds its panel directly, not in a split pane, so it gets no task tree
        // and does not set the action context; its icon starts as OK and checkFailedTabIcon
        // changes it.
        tabbedPane.insertTab(getText("taskresult"), failedOkIcon, failedTasksPanel,
                getText("taskresult.info"), FAILED_TAB);

        // The "Center" string is the BorderLayout.CENTER constraint.
        add("Center", tabbedPane);
   }

    /**
     * In the free edition both time slot tabs are disabled and their tooltips gain a second HTML
     * line with the reason.
     */
    private void enableDependingOnEditions() {
        if (Session.getSession().isFreeEdition()) {
            tabbedPane.setEnabledAt(TIMESLOT_TAB, false);
            tabbedPane.setToolTipTextAt(TIMESLOT_TAB, "<html>" + getText("timeSlotSummaryTip") +
                                                      "<br>" + getText("disabledInFreeTip") + "</html>");
            tabbedPane.setEnabledAt(TIMESLOT_GRAPH_TAB, false);
            tabbedPane.setToolTipTextAt(TIMESLOT_GRAPH_TAB, "<html>" + getText("metricsLineGraphTip") +
                                                            "<br>" + getText("disabledInFreeTip") + "</html>");
        }
    }

    public static final String EMPTY = "empty";
    public static final String DISCONNECT = "disconnect";
    public static final String SUMMARY = "summary";

    /**
     * The card name must be one of EMPTY, DISCONNECT or SUMMARY, the names used when the cards
     * were added.
     */
    private void switchCard(String card) {
       cards.show(cardsPanel, card);
    }

    private JPanel initEmptyPanel() {
        return new JPanel();
    }

    /**
     * The disconnect card shows the localized message as a red label on a BackgroundPanel.
     */
    private JPanel initDisconnectPanel() {
        String msg = getText("disconnectmsg");
        BackgroundPanel bgPanel =
                new BackgroundPanel();
        bgPanel.setLabel(msg, Color.red);

        return bgPanel;
    }

    /**
     * Initializes some actions that Swing will use to
     * decide if enable or disable the commands.
     */
    private void initActions() {
        // Each command is bound to this panel by its command name; execute runs when the user
        // triggers it, and enableControls sets whether it can run.
        updateAction = new ActionCommand(this, "reload-command") {
            public void execute() {
                updateAll();
            }
        };
        propsAction = new ActionCommand(this, "object-properties-command") {
            public void execute() {
                showObjectProps();
            }
        };
        reportAction = new ActionCommand(this, "generate-report-command") {
            public void execute() {
                // The report panel is built on first use and reused for later reports.
                if (reportPanel == null) {
                    reportPanel = new ReportPanel(ResultPanel.this);
                }
                reportPanel.showDialog(ResultPanel.this);
            }
        };
        exportAction = new ActionCommand(this, "export-command") {
            public void execute() {
                export();
            }
        };
        exportWizardAction = new ActionCommand(this, "export-wizard-command") {
            public void execute() {
                exportWizard();
            }
        };
        exportCompareDataAction = new ActionCommand(this, "export-comparer-data-command") {
            public void execute() {
                exportComparerData();
            }
        };

        // The report, export wizard and comparer export commands are registered as static actions;
        // the others are added with addActionCommand.
        actionManager.addActionCommand(updateAction);
        actionManager.addActionCommand(propsAction);
        actionManager.addStaticActionCommand(reportAction);
        actionManager.addActionCommand(exportAction);
        actionManager.addStaticActionCommand(exportWizardAction);
        actionManager.addStaticActionCommand(exportCompareDataAction);
    }

    /**
     * Reloads the results shown in the currently selected tab.
     */
    protected void updateAll() {
        // On the failed tab only that panel reloads; any other tab asks the managers to reload and
        // shows the wait cursor, which setReady at the end of updateSummary restores.
        int tab = tabbedPane.getSelectedIndex();
        if (tab != FAILED_TAB) {
            // Reload results from managers.
            setBusy();
            Session.getSession().getManagerProxy().reloadManagers();
            return;
        }
        // Reload failed task results
        failedTasksPanel.reload();
    }

    /**
     * Gets the selected object from tree and
     * get some information about this object.
     */
    private void showObjectProps() {
        // Make sure just one node is selected.
        if (managerTree.getSelectionCount() != 1) {
            // The manager tree allows a single selection, so this shows an error dialog when no
            // node is selected.
            JOptionPane.showMessageDialog(this, getText("selectOneNodeOnly"),
                                          "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        BasicTreeNode node = managerTree.getSelectedNode();
        // Guards against the tree reporting a selection without returning a node.
        if (node == null) {
            return;
        }
        setBusy();

        // A worker thread node is shown together with its parent worker, so the dialog gets both
        // the WorkerInfo and the WorkerThreadInfo; any other node passes only its own user object.
        if (node instanceof WorkerThreadTreeNode) {
            WorkerTreeNode parent = (WorkerTreeNode) node.getParent();
            WorkerInfo workerInfo = (WorkerInfo) parent.getUserObject();
            WorkerThreadInfo threadInfo = (WorkerThreadInfo) node.getUserObject();
            ObjectPropsHandler.showObjectInDialog(this, workerInfo, threadInfo);
        } else {
            ObjectPropsHandler.showObjectInDialog(this, node.getUserObject());
        }
        // After the dialog, the summary card is shown again and the wait cursor is removed.
        switchCard(SUMMARY);
        setReady();
    }

    /**
     * Creates the manager tree panel.
     * 
     * @return a panel with the tree view and a scrollbar
     */
    private JPanel initManagerTreePanel() {
        JPanel managerTreePanel = new JPanel(new BorderLayout());
        // Create a tree view of the managers.
        managerTree = new ManagerTree(true, TreeSelectionModel.SINGLE_TREE_SELECTION);

        TreeSelectionModel selectModel = managerTree.getSelectionModel();
        selectModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // On a selection change, commands are re-enabled, the summary shows rows for the chosen
        // object, an open properties dialog follows the new node, and the SUMMARY card is shown;
        // with the selection cleared, the EMPTY card is shown instead.
        selectModel.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                enableControls();
                if (managerTree.getSelectionCount() > 0) {
                    BasicTreeNode node = managerTree.getSelectedNode();
                    summaryPanel.updateTable(node.getUserObject());
                    // If a properties dialog is already open, it is refreshed for the newly
                    // selected node.
                    if (ObjectPropsHandler.isShowingObjectInDialog()) {
                        showObjectProps();
                    }
                    switchCard(SUMMARY);
                } else {
                    switchCard(EMPTY);
                }
            }
        });

        // Add scrollbar to the tree.
        JScrollPane scrollPane = new JScrollPane(managerTree);
        // A preferred width of 150 sets the tree's starting share of the split pane, and the
        // minimum width of 50 limits how far the divider can narrow it.
        scrollPane.setPreferredSize(new Dimension(150, 100));
        scrollPane.setMinimumSize(new Dimension(50, 100));
        managerTreePanel.add(scrollPane, BorderLayout.CENTER);
        return managerTreePanel;
    }

    /**
     * Updates the summary tables, task tree and graphs
     * when shown and new results are available.
     */
    private void updateSummary() {
        // Hidden panels do nothing here; needToUpdate stays set, so the ancestorAdded handler
        // refreshes later.
        if(!displayed) {
            return;
        }
        // While a run is in progress the summary card is shown even when nothing is stale.
        if(Session.getSession().isRunning()) {
            switchCard(SUMMARY);
        }

        if (!needToUpdate) {
            return;
        }
        // Cleared before rebuilding, so later tab switches skip the work until an event marks the
        // data stale again.
        needToUpdate = false;
 
        // With a manager selected, the table shows that manager's object; otherwise updateTable
        // without arguments is used.
        if (managerTree.getSelectionCount() > 0) {
            BasicTreeNode node = managerTree.getSelectedNode();
            summaryPanel.updateTable(node.getUserObject());
        } else {
            summaryPanel.updateTable();
        }
        taskTreePanel.updateTree();
        // If the rebuilt task tree has no selection, the default node is selected; this fires the
        // task tree selection listener, so the time slot model gets a column again.
        if (taskTreePanel.isSelectionEmpty()) {
            TreePath[] tp = new TreePath[1];
            tp[0] = taskTreePanel.getDefaultSelectedNodePath();
            TreeSelectionModel selectModel = taskTreePanel.getTree().getSelectionModel();
            selectModel.setSelectionPath(tp[0]);
        }
        // The time slot table and both charts are refreshed after the task tree, so they follow
        // the columns just set.
        timeSlotSummaryPanel.updateTable();
        metricsLineChart.updateGraph();
        metricsBarGraph.updateGraph();
        // Restores the cursor set by setBusy in updateAll or showObjectProps.
        setReady();
    }

    /**
     * Sets the selected nodes in the task tree as the task
     * columns of the time slot model.
     */
    private void setSelectedTreePaths(final TreePath[] paths) {
        // Deferred with invokeLater so the model is changed only after the selection event has
        // finished; the paths array is captured as it was when the event arrived.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Session.getSession().getResultAccess().getTimeSlotModel().setTaskColumns(paths);
            }
        });
    }

    /**
     * Sets the default node as the only column directly on the time slot model, without changing
     * the task tree selection and without waiting for a later pass of the event queue.
     */
    public void setDefaultSelectedNodePath() {
        TreePath[] tp = new TreePath[1];
        tp[0] = taskTreePanel.getDefaultSelectedNodePath();

        Session.getSession().getResultAccess().getTimeSlotModel().setTaskColumns(tp);
    }
 
    /**
     * Show the export Wizard.
     */
    private void exportWizard() {
        // The wizard gets this panel and the shared ExportManager instance.
        ExportWizard wiz = new ExportWizard(this, ExportManager.getInstance());
        wiz.show();
    }

    /**
     * Decides what will be exported depending
     * on the TabbedPane index.
     */
    private void export() {
        // Example: with the line chart tab selected the index is 3, so exportGraph(3) runs and
        // ExportGraph encodes metricsLineChart; an index with no case, such as -1 when no tab is
        // selected, exports nothing.
        int tab = tabbedPane.getSelectedIndex();
        switch (tab) {
        case SUMMARY_TAB:
            exportSummaryTable();
            break;
        case SUMMARY_GRAPH_TAB:
        case TIMESLOT_GRAPH_TAB:
        case MONITOR_GRAPH_TAB:
            exportGraph(tab);
            break;
        case TIMESLOT_TAB:
            exportTimeSlotTable();
            break;
        case FAILED_TAB:
            exportFailed();
            break;
        case MONITOR_TAB:
            exportMonitorTable();
            break;
        default:
            break;
        }
    }

    /**
     * Exports the graphs results to an PNG picture
     * 
     * @param tab index of the tab whose graph is exported
     */
    private void exportGraph(int tab) {
        // Graphs are saved as PNG; a cancelled chooser returns null and nothing is exported.
        File file = askForExportFile(true);
        if (file == null) {
            return;
        }
        // Encoding runs on a background thread, and ExportGraph.done reports any error on the
        // event thread.
        ExportGraph eg = new ExportGraph(file.getPath(), tab);
        eg.execute();
    }

    /**
     * Exports the Summary Table from the first
     * tab in the ResultPanel. The exported format
     * its CSV. 
     */
    private void exportSummaryTable() {
        // Tables are saved as CSV; a null file means the user cancelled.
        File file = askForExportFile(false);
        if (file == null) {
            return;
        }
        try {
            // The summary is exported from the model behind the summary table, so it follows
            // whichever manager was last selected.
            TaskSummaryModel model = summaryPanel.getTaskSummaryModel();
            ExportManager.getInstance().exportSummary(model, file);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, e, getText("exportErrorTitle"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     *  Exports the selected Parameteres and time slots
     *  values to a CSV format.
     */
    private void exportTimeSlotTable() {
        File file = askForExportFile(false);
        if (file == null) {
            return;
        }
        try {
            // Exports the time slot table model, whose columns are the task tree nodes selected at
            // that moment.
            TableModel model = timeSlotSummaryPanel.getTableModel();
            ExportManager.getInstance().exportTable(model, file);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, e, getText("exportErrorTitle"), JOptionPane.ERROR_MESSAGE);
        }
    }     

    /**
     * Exports the monitoring result if
     * the monitoring was used .
     */
    private void exportMonitorTable() {
        File file = askForExportFile(false);
          if (file == null) {
            return;
        }

        try {
            // Reached only from MONITOR_TAB, which exists only after initMonitoringResults has set
            // monitorTableResultPanel.
            TableModel model = monitorTableResultPanel.getTableModel();
            ExportManager.getInstance().exportTable(model, file);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, e, getText("exportErrorTitle"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Exports the table or the graph of failed tasks.
     */
    private void exportFailed() {
        // Ask the user if he wants the table or the graph.
        String[] options = {"Export Table", "Export Graph", "Cancel"};
        // The return value is the index of the chosen button: 0 exports the table, 1 the graph,
        // and Cancel (2) or closing the dialog (CLOSED_OPTION, -1) falls through to default and
        // does nothing.
        int choice = JOptionPane.showOptionDialog(null,
                "Select information to be exported",
                "Export",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,     //do not use a custom Icon
                options,  //the titles of buttons
                options[0]); //default button title
        switch (choice) {
        case 0:
            exportFailedTable();
            break;
        case 1:
            exportGraph(FAILED_TAB);
            break;
        default:
            break;
        }
    }

    /**
     * Export the table of failed tasks
     * 
     */
    void exportFailedTable() {
        File file = askForExportFile(false);
        if (file == null)
            return;
        try {
            AbstractTableModel model = failedTasksPanel.getFailedTaskResultsTableModel();
            // A null model means there is nothing to export, so an error dialog is shown instead
            // of writing a file.
            if (model != null) {
                ExportManager.getInstance().exportTable(model, file);
            } else {
                JOptionPane.showMessageDialog(null, getText("noDataError"), 
                                              getText("exportErrorTitle"), JOptionPane.ERROR_MESSAGE);
            }
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, e, getText("exportErrorTitle"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Shows an PureSwing File Chooser with
     * suffix filtering. This dialog is opened when
     * required by the export tables and graphs methods.
     * 
     * @param graph true if a graph needs to be exported, false if a table.
     * @return the chosen file, or null if none was chosen
     */
    private File askForExportFile(boolean graph) {
        // Filters are reset on every call so the CSV and PNG filters from earlier exports do not
        // pile up.
        if (fileChooser == null) {
            fileChooser = new PureFileChooser();
       }
        fileChooser.resetChoosableFileFilters();
        File file;
        if (graph) {
            fileChooser.addFilter(getText("pngSuffix"), getText("pngText"));
            // The suffix from the text bundle, with a dot added, is passed as the default
            // extension for the saved file.
            file = fileChooser.getSaveFile(this, "." + getText("pngSuffix"));
        } else {
            fileChooser.addFilter(getText("csvSuffix"), getText("csvText"));
            file = fileChooser.getSaveFile(this, "." + getText("csvSuffix"));
        }
        return file;
    }

    /**
     * Writes the comparer data file on a background thread; the chooser here has no filter or
     * default extension, unlike askForExportFile.
     */
    private void exportComparerData() {
        if (comparerFileChooser == null) {
            comparerFileChooser = new PureFileChooser();
        }
        final File file = comparerFileChooser.getSaveFile(this);
        if (file == null) {
            return;
        }
        // The current task selection is saved first and given back to the time slot model in done,
        // whether the export succeeds or fails.
        final TreePath[] selectedPaths = taskTreePanel.getSelectionPaths();
        final TimeSlotModelImpl model =
                (TimeSlotModelImpl) Session.getSession().getResultAccess().getTimeSlotModel();
        // All task tree nodes, not only the selected ones, are passed to the exporter.
        final TreePath[] paths = getTreePath();
        // The session data is read on the event thread before the worker starts, and the anonymous
        // worker only uses these final copies.
        final FailedTaskSummary failedTaskSummary =
            Session.getSession().getManagerProxy().getFailedTaskSummary();

        setBusy();
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

            // Runs on a worker thread; monitoring resource data is included only when a
            // MonitorControl exists, otherwise null is passed.
            protected Void doInBackground() throws Exception {
                ComparerResourceData resourceData = null;
                MonitorControl mControl = BrinoRo.getInstance().getMonitorControl();
                if (mControl != null) {
                    resourceData = mControl.getComparerResourceData();
                }
                ComparerDataHandler.exportComparerData(file,
                                                       model,
                                                       paths,
                                                       failedTaskSummary,
                                                       resourceData);
                return null;
            }

            // Runs on the event thread; get rethrows any failure from doInBackground as an
            // ExecutionException, whose cause is unwrapped so the dialog shows the original
            // message.
            protected void done() {
                try {
                    get();
                } catch (InterruptedException ie) {
                    // ignore
                } catch (ExecutionException ee) {
                    Throwable ex = ee;
                    if (ee.getCause() != null) {
                        ex = ee.getCause();
                    }
                    JOptionPane.showMessageDialog(ResultPanel.this,
                                                  I18N.getString(ResultPanel.class,
                                                                 "exportComparerDataError",
                                                                 new Object[] {ex.getMessage()}),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                } finally {
                    // The cursor and the task columns are restored in finally, so this also
                    // happens after an error or an interruption.
                    setReady();
                    model.setTaskColumns(selectedPaths, false);
                }

            }
        };
        worker.execute();

    }

    /**
     * Strings are looked up for the runtime class of this panel.
     */
    private String getText(String key)
    {
        return I18N.getString(getClass(), key);
    }

    private void resetTreeModel() {
        managerTree.resetSharedModel();
    }

    /**
     * The manager tree's shared model is reset every time visibility changes, before the
     * superclass applies it.
     */
    public void setVisible(boolean visible) {
        resetTreeModel();
        super.setVisible(visible);
    }

    /**
     * Only the manager tree and the summary panel get the wait cursor; the other tabs keep their
     * own cursor.
     */
    private void setBusy()
    {
        Cursor cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        managerTree.setCursor(cursor);
        summaryPanel.setCursor(cursor);
    }

    private void setReady()
    {
        Cursor cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        managerTree.setCursor(cursor);
        summaryPanel.setCursor(cursor);
    }

    /**
     * Enables commands based on various aspects of the current state.
     */
    private void enableControls() {
        // Example: a connected free edition with results that is not running enables update and
        // export, enables properties only when a manager is selected, and disables report, export
        // wizard and comparer export.
        boolean isFreeEdition = Session.getSession().isFreeEdition();
        boolean hasResults = Session.getSession().getResultAccess().hasAnyResultsReported();
        boolean selected = managerTree.getSelectionCount() > 0;
        boolean connected = Session.getSession().isConnected();
        boolean running = Session.getSession().isRunning();
        
        updateAction.setEnabled(connected);
        propsAction.setEnabled(selected && connected);
        reportAction.setEnabled(!isFreeEdition && hasResults && !running);
        exportAction.setEnabled(connected && hasResults);
        exportWizardAction.setEnabled(!isFreeEdition && hasResults && !running);
        exportCompareDataAction.setEnabled(!isFreeEdition && hasResults);

        // The failed tab icon is checked on every enable pass, so it follows each state change.
        checkFailedTabIcon();
    }

    /**
     * Swaps the failed tab icon between error and OK; the reference check avoids setting the icon
     * when it is already correct.
     */
    private void checkFailedTabIcon() {
        failedTasksPanel.hasFailedTasks();
        Icon currIcon = tabbedPane.getIconAt(FAILED_TAB);
        Icon newIcon = failedTasksPanel.hasFailedTasks() ? failedErrorIcon : failedOkIcon;
        if (currIcon != newIcon) {
            tabbedPane.setIconAt(FAILED_TAB, newIcon);
        }
    }

    /**
     * Turns session events into refreshes of this panel; event types not overridden here keep the
     * empty behaviour of SessionEventAdapter.
     */
    class EventAdapter extends SessionEventAdapter
    {
        /**
         * A manager change marks the results stale before updateSummary, so a displayed panel
         * rebuilds at once and a hidden one rebuilds when shown again.
         */
        public void managerStateChanged(ManagerStateChangedEvent e) {
            needToUpdate = true;
            updateSummary();
            checkFailedTabIcon();
            enableControls();
        }

        public void executionStateChanged(ExecutionStateChangedEvent e) {
            switch(e.getType()) {
            // Type 0 empties every result view, the manager selection and any monitoring data,
            // and shows the summary card, also when the panel is hidden. Type 2 refreshes the
            // summary. All other types are ignored.
            case 0:
                // Clear result data
                summaryPanel.removeAllRows();
                taskTreePanel.clearTree();
                managerTree.clearSelection();
                switchCard(SUMMARY);
                failedTasksPanel.clear();
                // Monitoring data is cleared only when a MonitorControl exists.
                MonitorControl mControl = BrinoRo.getInstance().getMonitorControl();
                if (mControl != null) {
                    mControl.clear();
                }
                // Commands are re-enabled from the cleared state, which also resets the failed tab
                // icon.
                enableControls();
                break;
            case 2:
                updateSummary();
                enableControls();
                break;
            default:
                break;
            }
        }

        /**
         * Rebuilds the summary table for the selected manager's object, or with null when nothing
         * is selected.
         */
        public void userPropertiesChanged(UserPropertiesChangedEvent e) {
            Object userObj = null;
            if (managerTree.getSelectionCount() > 0) {
                BasicTreeNode node = managerTree.getSelectedNode();
                userObj = node.getUserObject();
            }
            summaryPanel.resetTable(userObj);
        }

        public void namingStateChanged(NamingStateChangedEvent ce) {
            // Event 1 resets the manager tree and shows the EMPTY card; event 2 also clears the
            // summary rows and shows the DISCONNECT card; any other value only re-enables
            // controls.
            if (ce.getEvent() == 1) {
                resetTreeModel();
                switchCard(EMPTY);
            } else if (ce.getEvent() == 2) {
                resetTreeModel();
                summaryPanel.removeAllRows();
                switchCard(DISCONNECT);
            }
            enableControls();
        }
    }

    /**
     * Encodes one tab's graph to a file path off the event thread; the tab index picks which graph
     * component writes it.
     */
    class ExportGraph extends SwingWorker<Void, Void>
    {
        private String path;
        private int tab;
        
        public ExportGraph(String path, int tab) {
            this.path = path;
            this.tab = tab;
        }

        @Override
        protected Void doInBackground() throws Exception
        {
            // FAILED_TAB comes from exportFailed, the other indices from export; any other value
            // writes no file but still goes through done.
            switch (tab) {
            case SUMMARY_GRAPH_TAB:
                metricsBarGraph.encodeGraph(path);
                break;
            case TIMESLOT_GRAPH_TAB:
                metricsLineChart.encodeGraph(path);
                break;
            case FAILED_TAB:
                failedTasksPanel.encodeGraph(path);
                break;
            case MONITOR_GRAPH_TAB:
                monitorGraphResultPanel.encodeGraph(path);
                break;
            default:
                break;
            }
            return null;
        }

        /**
         * Runs on the event thread; errors from encoding are unwrapped from the ExecutionException
         * and shown with the encodeError message.
         */
        @Override
        protected void done() {
            try {
                get();
            } catch (InterruptedException ie) {
                // ignore
            } catch (ExecutionException ee) {
                Throwable ex = ee;
                if (ee.getCause() != null) {
                    ex = ee.getCause();
                }
                JOptionPane.showMessageDialog(ResultPanel.this, 
                                              I18N.getString(ResultPanel.class, "encodeError", new Object[] {ex.getMessage()}), 
                                              "Error", JOptionPane.ERROR_MESSAGE);
            } finally {
                // Restores the normal cursor whether or not encoding succeeded.
                setReady();
            }
        }
    }
}
