/*
 * Shows a read-only table of task type names, the system types first and then the custom types of
 * the current scenario model, each with its kind and whether its class loads as a Task. Setting
 * the model or the custom flag rebuilds the table. Adding or removing a custom type edits the
 * model's custom list, rebuilds the table and fires a task-types event through the session.
 * Because system rows come first, a row index minus systemTypeCount gives the index into the
 * custom list.
 */
package com.brinoro.task.model.gui.tasktype;

import com.brinoro.session.Session;
import com.brinoro.task.api.Task;
import com.brinoro.task.model.ScenarioModel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import se.pureit.swing.util.ActionCommand;
import se.pureit.swing.xmlactions.ActionManager;
import se.pureit.util.i18n.I18N;

/**
 * The task types that task nodes are made of: the system task types of the edition and the
 * custom task types of the model (class names). Custom types are added and removed only where
 * custom tasks are allowed. Each type shows whether its class loads as a Task.
 */
public class TaskTypesPanel extends JPanel {

    private final ActionManager actionManager;
    private ScenarioModel scenarioModel;
    private boolean customTasksAllowed;
    /**
     * Count of leading system rows, reset on each rebuild; with 3 system types, row 4 is custom
     * entry 1.
     */
    private int systemTypeCount;
    private final DefaultTableModel tableModel;
    final JTable table;
    private ActionCommand addCommand;
    private ActionCommand removeCommand;

    public TaskTypesPanel(ActionManager actionManager) {
        super(new BorderLayout());
        this.actionManager = actionManager;
        // No cell is editable, so the table only displays; every change goes through the two
        // commands.
        tableModel = new DefaultTableModel(new Object[] { getText("type"), getText("kind"), getText("status") }, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        table = new JTable(tableModel);
        table.getColumnModel().getColumn(0).setPreferredWidth(400);
        table.getSelectionModel().addListSelectionListener(e -> enableControls());
        add(new JScrollPane(table), BorderLayout.CENTER);
        // The commands must exist before enableControls runs, since it sets their enabled state.
        initActions();
        enableControls();
    }

    public void setScenarioModel(ScenarioModel model) {
        scenarioModel = model;
        updateTable();
    }

    /**
     * @param allowed true if custom task types may be added and removed
     */
    public void setCustomTasksAllowed(boolean allowed) {
        customTasksAllowed = allowed;
        updateTable();
    }

    private void initActions() {
        addCommand = new ActionCommand(this, "create-command") {
            public void execute() {
                String type = JOptionPane.showInputDialog(TaskTypesPanel.this, getText("addType"),
                        getText("addType.title"), JOptionPane.QUESTION_MESSAGE);
                // A cancelled dialog yields null; blank input and a trimmed name already in the
                // list are ignored, so the list gets no duplicate of a trimmed name.
                if (type != null && type.trim().length() > 0
                        && !scenarioModel.getCustomTaskTypes().contains(type.trim())) {
                    scenarioModel.getCustomTaskTypes().add(type.trim());
                    typesChanged();
                }
            }
        };
        removeCommand = new ActionCommand(this, "cut-command") {
            public void execute() {
                List<String> types = scenarioModel.getCustomTaskTypes();
                int[] rows = table.getSelectedRows();
                // The selected rows are ascending, so removing from the last one back keeps the
                // indices of the rows not yet removed valid.
                for (int i = rows.length - 1; i >= 0; i--) {
                    types.remove(rows[i] - systemTypeCount);
                }
                typesChanged();
            }
        };
        actionManager.addActionCommand(addCommand);
        actionManager.addActionCommand(removeCommand);
    }

    private void typesChanged() {
        updateTable();
        Session.getSession().getEventManager().fireTaskTypesStateChanged(this, 0);
    }

    private void updateTable() {
        tableModel.setRowCount(0);
        String[] systemTypes = ScenarioModel.getSystemTaskTypes();
        systemTypeCount = systemTypes.length;
        for (String type : systemTypes) {
            addRow(type, "system");
        }
        if (scenarioModel != null) {
            for (String type : scenarioModel.getCustomTaskTypes()) {
                addRow(type, "custom");
            }
        }
        enableControls();
    }

    private void addRow(String type, String kind) {
        String status;
        try {
            // The status is "ok" if the class loads and is a Task, and "noTask" if it loads but is
            // not a Task.
            status = Task.class.isAssignableFrom(Class.forName(ScenarioModel.getTaskClassName(type))) ? "ok" : "noTask";
        } catch (ClassNotFoundException ex) {
            status = "notFound";
        }
        tableModel.addRow(new Object[] { type, getText(kind), getText(status) });
    }

    private void enableControls() {
        int[] rows = table.getSelectedRows();
        // Adding needs a model because execute reads and changes its custom list.
        addCommand.setEnabled(customTasksAllowed && scenarioModel != null);
        // The selected rows are ascending, so a first row at or past the system rows means no
        // system row is selected for removal.
        removeCommand.setEnabled(customTasksAllowed && rows.length > 0 && rows[0] >= systemTypeCount);
    }

    private static String getText(String key) {
        return I18N.getString(TaskTypesPanel.class, key);
    }
}
