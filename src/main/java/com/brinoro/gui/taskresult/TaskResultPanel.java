/*
 * Shows task results as a one-column table beside a detail panel for the selected row, and ties a
 * reload action and this panel's own tab to a results-available flag. Session events and a scan of
 * task summaries for failures raise or lower that flag, and some events also clear the table.
 * Reloading clears everything, then a Swing timer shows a wait message on its first tick; on its
 * second tick it installs sorting header renderers, raises the flag and restores the cursor. Being
 * re-added to a hierarchy with the flag raised but an empty table triggers a reload.
 */
package com.brinoro.gui.taskresult;

import com.brinoro.session.Session;
import com.brinoro.session.event.ExecutionStateChangedEvent;
import com.brinoro.session.event.ManagerStateChangedEvent;
import com.brinoro.session.event.NamingStateChangedEvent;
import com.brinoro.session.event.ScenarioStateChangedEvent;
import com.brinoro.session.event.SessionEventAdapter;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.result.TaskSummary;
import com.brinoro.task.result.gui.BasicTaskResultPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import se.pureit.swing.table.FitTable;
import se.pureit.swing.table.SortTableHeaderListener;
import se.pureit.swing.table.SortTableHeaderRenderer;
import se.pureit.swing.util.ActionCommand;
import se.pureit.swing.util.WaitMessageWindow;
import se.pureit.swing.xmlactions.ActionManager;
import se.pureit.util.i18n.I18N;

//-----------------------------------------------------------------------
/**
* The TaskResultPanel class shows the result of the executed scenario.
*/
public class
TaskResultPanel
extends
JPanel
{
    /**
     * Layout components
     */
    private FitTable table;
    private TaskResultTableModel dataModel;
    private BasicTaskResultPanel taskResultObjectPanel;
    private Component toolBar;

    private ActionManager actionManager;

    private ActionCommand updateAction;

    /**
     * Gates both the reload action and the tab; the second timer tick or a failed task found in
     * the summaries raises it, while reloadData and some session events lower it.
     */
    private boolean resultsAvailable;

    /**
     * Constructor
     */
    public
    TaskResultPanel
    (
        ActionManager actionManager
    )
    {
        this.actionManager = actionManager;
        init();

        // Registered after init because the handlers touch the table, the detail panel and
        // updateAction, which init creates.
        Session.getSession().getEventManager().addListener(new EventAdapter());

        addAncestorListener(
            new AncestorListener()
            {
                public void ancestorAdded(AncestorEvent e)
                {
                    // Runs each time the panel joins a new ancestor chain; reloadDataIfNeeded
                    // decides whether anything happens.
                    reloadDataIfNeeded();
                }

                public void ancestorMoved(AncestorEvent e) {;}
                public void ancestorRemoved(AncestorEvent e) {;}
            }
        );
    }

    /**
     * Creates the main panels
     */
    private void
    init
    ()
    {
        setLayout(new BorderLayout());

        /*
         * Register actions
         */
        initActions();

        /*
         * Create the panels that make up the main window
         */
        ScenarioModel scenarioModel = Session.getSession().getScenarioModel();
        // Starts with the session's current scenario model; scenarioStateChanged swaps in a newer
        // one later.
        taskResultObjectPanel = new BasicTaskResultPanel(scenarioModel);
        taskResultObjectPanel.setDebugMode(false);
        
        JPanel tablePanel = initTablePanel();
        
        // Must follow initActions, since enableControls dereferences updateAction; the panel has
        // no parent yet, so enablePane leaves any tab untouched here.
        enableControls();

        JSplitPane hSplit =
            new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tablePanel, taskResultObjectPanel);

        // Table on the left, detail panel on the right; the BorderLayout centre gives the split
        // pane all the space.
        add("Center", hSplit);
    }

    /**
     * Registers the reload action.
     */
    private void
    initActions
    ()
    {
        updateAction = new ActionCommand(this, "reload-command") {
            public void execute()
            {
                reloadData();
            }
        };
        // The manager dispatches the command from here on, while enableControls toggles this same
        // object.
        actionManager.addActionCommand(updateAction);
    }

    /**
     * Adds a selected JCheckBox to the tool bar, using the name and short
     * description of the given action as caption and tool tip.
     */
    private JCheckBox
    addCheckBoxToToolBar
    (
        JToolBar toolBar,
        AbstractAction action
    )
    {
        JCheckBox cb = new JCheckBox((String)action.getValue(Action.NAME), true);
        cb.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
        toolBar.add(cb);
        return cb;
    }

    /**
     * @return panel
     */
    private JPanel
    initTablePanel
    ()
    {
        JPanel panel = new JPanel(new BorderLayout());

        dataModel = new TaskResultTableModel();
        table = new FitTable(dataModel);
        JTableHeader header = table.getTableHeader();
        SortTableHeaderListener shl = new SortTableHeaderListener(table);
        header.addMouseListener(shl);
        header.addMouseMotionListener(shl);

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(
            new ListSelectionListener()
            {
                public void
                valueChanged
                (
                    ListSelectionEvent e
                )
                {
                    // Single selection means at most one row. -1 (no selection) clears the detail
                    // panel instead of indexing the model. A sorted header orders the view rows.
                    int row = table.getSelectedRow();
                    if (row >= 0)
                    {
                        BasicTaskResult taskResult = dataModel.getObject(table.convertRowIndexToModel(row));
                        taskResultObjectPanel.setResultObject(taskResult);
                    }
                    else
                    {
                        taskResultObjectPanel.setResultObject(null);
                    }

                    enableControls();
                }
            }
        );

        JScrollPane scroll = table.getScrollPane();
        // The preferred and minimum sizes bound how far the split divider can squeeze the table.
        scroll.setPreferredSize(new Dimension(160, 100));
        scroll.setMinimumSize(new Dimension(50, 100));
        panel.add(scroll, "Center");

        return panel;
    }

    
    /**
     * Clears the shown results and starts collecting them again.
     */
    private void
    reloadData
    ()
    {
        setBusy();
        resultsAvailable = false;
        // Empties the model, because update(null) makes it swap in a new empty list.
        clearAll();
        // With the flag lowered, this disables the reload action and greys out the tab while
        // collection runs.
        enableControls();

        // Returns at once; the timer finishes the reload later on the event thread.
        collectTaskResults();
    }

    private void
    reloadDataIfNeeded
    ()
    {
        // Example: namingStateChanged cleared the table and then found failed tasks, so the flag
        // is true with zero rows and re-showing the panel reloads; with the flag false or rows
        // present nothing happens.
        if (resultsAvailable && dataModel.getRowCount() == 0)
        {
            reloadData();
        }
    }

    /**
     * Clears the table, its selection and the result panel.
     */
    private void
    clearAll
    ()
    {
        // Clearing the selection first makes the listener reset the detail panel before the rows
        // it points to disappear.
        table.clearSelection();
        dataModel.update(null);
        taskResultObjectPanel.setResultObject(null);
    }

    /**
     * Sets the enable property to "active" for all controls that are affected by a
     * connection state change.
     */
    private void
    enableControls
    ()
    {
        boolean connected = Session.getSession().isConnected();

        // Needs both a connection and results; connected but with nothing collected yet, the
        // action stays disabled.
        updateAction.setEnabled(connected && resultsAvailable);
        
        enablePane();

    }

     /**
     * Enables or disables pane's tab depending if there are results.
     */
    private void
    enablePane
    ()
    {
        // Only acts when the direct parent is a JTabbedPane; elsewhere the flag affects the reload
        // action alone.
        if (getParent() instanceof JTabbedPane)
        {
            JTabbedPane tab = (JTabbedPane) getParent();
            int index = tab.indexOfComponent(this);
            tab.setEnabledAt(index, resultsAvailable);
        }
    }


    private void
    setBusy
    ()
    {
        java.awt.Cursor cursor = java.awt.Cursor
        .getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR);

        // Only the table and the detail panel show the wait cursor, and setReady reverts exactly
        // these two.
        table.setCursor(cursor);
        taskResultObjectPanel.setCursor(cursor);
    }
    private void
    setReady
    ()
    {
        java.awt.Cursor cursor = java.awt.Cursor
        .getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR);

        table.setCursor(cursor);
        taskResultObjectPanel.setCursor(cursor);
    }

    /**
     * Check if there is any failed tasks and if it, set resultsAvailable to true.
     */
    private void
    checkIfResultsAvailable
    ()
    {
        // Only ever raises the flag; callers that need it lowered clear it first, as
        // namingStateChanged does.
        if (resultsAvailable == false)
        {
            if (isAnyFailedTasks())
            {
                resultsAvailable = true;
            }
        }
    }

    /**
     * Checks the task summaries for tasks that have failed.
     * @return true if there is any failed tasks, false otherwise
     */
    public boolean
    isAnyFailedTasks
    ()
    {
        List summaries = Session.getSession().getResultAccess().getTaskSummaries();
        // Iteration holds the list's own monitor, which excludes only other code that also
        // synchronizes on this list.
        synchronized(summaries)
        {
            Iterator it = summaries.iterator();
            while (it.hasNext()) {
                TaskSummary taskSummary = (TaskSummary)it.next();
                // Returns on the first summary with a failure; an empty list yields false.
                if (taskSummary.getTasksFailedCount() > 0)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param key
     * @return the String for the requested key
     */
    private String
    getText
    (
        String key
    )
    {
        return I18N.getString(TaskResultPanel.class, key);
    }

    private void
    collectTaskResults
    ()
    {
        // First tick after 300 ms shows the wait message, and the second tick 500 ms later
        // finishes, so completion comes about 800 ms after this call.
        Timer timer = new Timer(500, new TimerAction());
        timer.setInitialDelay(300);
        timer.start();
    }

    class TimerAction implements ActionListener
    {
        /**
         * Flips to false on the first tick, which turns the next tick into the finishing one.
         */
        boolean displayMessageFrame = true;
        boolean clearData = true;
        public void
        actionPerformed
        (
            ActionEvent ae
        )
        {
            if (displayMessageFrame)
            {
                WaitMessageWindow.showMessage(getText("waitMessage"), 0x5);
                displayMessageFrame = false;
            }
            else
            {
                /*
                 * On the second tick update the table headers and stop the timer
                 */
                updateTableModel();

                // Raised before enableControls so the reload action and the tab become enabled in
                // this same pass.
                resultsAvailable = true;
                enableControls();
                setReady();
                Timer timer = (Timer)ae.getSource();

                // Stops only this timer; each reload creates its own timer with a fresh
                // TimerAction.
                timer.stop();
            }
        }
    }

    /**
     * Sets a sorting header renderer on every table column.
     */
    private void
    updateTableModel
    ()
    {
        TableColumnModel cm = table.getColumnModel();
        int nCols = cm.getColumnCount();
        
        for (int col = 0; col < nCols; col++)
        {
            // Each column gets its own renderer, all reading the same data model.
            cm.getColumn(col).setHeaderRenderer(new SortTableHeaderRenderer(dataModel));
        }
    }

    /**
     * Handles session events
     */
    class EventAdapter extends SessionEventAdapter
    {
        public void
        managerStateChanged(ManagerStateChangedEvent e)
        {
            checkIfResultsAvailable();
            enableControls();
        }

        public void
        executionStateChanged(ExecutionStateChangedEvent e)
        {
            // Type 0 clears the table and lowers the flag; any other type can only raise it
            // through the failed-task check.
            if (e.getType() == 0)
            {
                clearAll();
                resultsAvailable = false;
            }
            else
            {
                checkIfResultsAvailable();
            }
            enableControls();
        }

        public void
        namingStateChanged(NamingStateChangedEvent e)
        {
            // Lowered before the check, since checkIfResultsAvailable does nothing while the flag
            // is already true.
            resultsAvailable = false;
            clearAll();
            checkIfResultsAvailable();
            enableControls();
        }

        public void
        scenarioStateChanged(ScenarioStateChangedEvent e)
        {
            ScenarioModel scenarioModel = Session.getSession().getScenarioModel();
            // Keeps the detail panel on the scenario model the session currently holds.
            taskResultObjectPanel.setScenarioModel(scenarioModel);
        }
    }
}
