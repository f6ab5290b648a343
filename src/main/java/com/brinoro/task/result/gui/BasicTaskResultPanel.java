/*
 * Displays one BasicTaskResult as a column of labelled values above a read-only error text area.
 * setResultObject fills the six value labels in the order of FIELDS and finds the task type by
 * walking the scenario tree model along the result's path, matching names only. The scenario model
 * can be swapped at any time; the swap only affects results set afterwards, not the one already
 * shown.
 */
package com.brinoro.task.result.gui;

import com.brinoro.task.model.AbstractInfoNode;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.result.TaskExecutionError;
import com.brinoro.task.result.TaskPathElement;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import se.pureit.util.i18n.I18N;

/**
 * Shows one task result: the task's path and type, status, times, the error message and the stack
 * trace. The task type is looked up by the path in the scenario model.
 */
public class BasicTaskResultPanel extends JPanel {

    /**
     * Localisation keys of the rows, in the order setResultObject fills values by index: values[0]
     * is the path and values[5] the execute time.
     */
    private static final String[] FIELDS = { "taskPath", "taskType", "status", "startTime", "stopTime",
            "executeTime" };

    /**
     * May be null, in which case findTask returns null and the type row stays blank.
     */
    private ScenarioModel scenarioModel;
    private final JLabel[] values = new JLabel[FIELDS.length];
    private final JTextArea errorText = new JTextArea(10, 40);

    /**
     * @param scenarioModel the model the tasks are looked up in, or null
     */
    public BasicTaskResultPanel(ScenarioModel scenarioModel) {
        super(new BorderLayout(0, 5));
        this.scenarioModel = scenarioModel;
        // Both grids have one column and any number of rows, so label i and value i line up on the
        // same row.
        JPanel labels = new JPanel(new GridLayout(0, 1));
        JPanel fields = new JPanel(new GridLayout(0, 1));
        for (int i = 0; i < FIELDS.length; i++) {
            labels.add(new JLabel(getText(FIELDS[i]) + ": "));
            fields.add(values[i] = new JLabel());
        }
        JPanel form = new JPanel(new BorderLayout());
        form.add(labels, BorderLayout.WEST);
        form.add(fields, BorderLayout.CENTER);
        errorText.setEditable(false);
        JScrollPane scroll = new JScrollPane(errorText);
        scroll.setBorder(BorderFactory.createTitledBorder(getText("error")));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(form, BorderLayout.NORTH);
        add(scroll, BorderLayout.CENTER);
    }

    public void setScenarioModel(ScenarioModel scenarioModel) {
        this.scenarioModel = scenarioModel;
    }

    /**
     * The panel shows no more in debug mode.
     */
    public void setDebugMode(boolean debugMode) {
    }

    /**
     * @param result the result to show; null clears the panel
     */
    public void setResultObject(BasicTaskResult result) {
        // Stays empty when there is no result or the result has no error, which also clears the
        // error area.
        String text = "";
        if (result == null) {
            for (JLabel value : values) {
                value.setText("");
            }
        } else {
            TaskNode task = findTask(result);
            DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
            values[0].setText(result.getTaskPath() != null ? result.getTaskPath().getPathName() : "");
            values[1].setText(task != null ? task.getTaskType() : "");
            // The key is built from the numeric status; for example, status 3 looks up "status.3".
            values[2].setText(getText("status." + result.getExecutionStatus()));
            values[3].setText(format.format(new Date(result.getStartTime())));
            values[4].setText(format.format(new Date(result.getStopTime())));
            values[5].setText(result.getExecuteTime() + " ms");
            TaskExecutionError error = result.getExecutionError();
            if (error != null) {
                // Message and stack trace are separated by a blank line, and a missing part shows
                // as empty.
                text = (error.getErrorMessage() != null ? error.getErrorMessage() : "") + "\n\n"
                        + (error.getStackTrace() != null ? error.getStackTrace() : "");
            }
        }
        errorText.setText(text);
        // Moves the caret to the start so the view opens at the error message rather than further
        // down the text.
        errorText.setCaretPosition(0);
    }

    /**
     * @return the task node at the result's path in the scenario model, or null
     */
    private TaskNode findTask(BasicTaskResult result) {
        if (scenarioModel == null || result.getTaskPath() == null) {
            return null;
        }
        // The walk starts at the root, so the path's first element, the scenario, is matched among
        // the root's children.
        AbstractInfoNode node = scenarioModel.getScenarioTreeModel().getRootNode();
        for (TaskPathElement element : result.getTaskPath().getPath()) {
            AbstractInfoNode next = null;
            // Matches on name only and takes the first child that fits, ignoring the element's
            // index; the loop ends as soon as next is set.
            for (int i = 0; i < node.getChildCount() && next == null; i++) {
                AbstractInfoNode child = (AbstractInfoNode) node.getChildAt(i);
                if (child.getName().equals(element.getName())) {
                    next = child;
                }
            }
            // A step with no matching child ends the lookup with null.
            if (next == null) {
                return null;
            }
            node = next;
        }
        // A path that ends at a sequence or scenario node yields null, so the type row is blank.
        return node instanceof TaskNode ? (TaskNode) node : null;
    }

    private static String getText(String key) {
        return I18N.getString(BasicTaskResultPanel.class, key);
    }
}
