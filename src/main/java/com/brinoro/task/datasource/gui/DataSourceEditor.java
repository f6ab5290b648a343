/*
 * Edits the named value lists of a scenario's DataSourceModel: the name list picks a data source
 * and the text area shows its values, one per line. A change of selection calls showValues, which
 * fills the area from the model. Typing fires valuesChanged, which writes the non-blank lines back
 * through setValues, and that call also restarts the source at its first value. The showingValues
 * flag keeps the two apart, so filling the area is not taken as an edit. The add and remove
 * commands are registered with the ActionManager and work on the model that setScenarioModel sets.
 */
package com.brinoro.task.datasource.gui;

import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.model.ScenarioModel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import se.pureit.swing.util.ActionCommand;
import se.pureit.swing.xmlactions.ActionManager;
import se.pureit.util.i18n.I18N;

/**
 * The data sources of the model (the parameter generators): a list of names and the values of
 * the selected one, one per line. Edits go to the model as they are typed; blank lines are no
 * values. A task property "${name}" takes the values of data source name.
 */
public class DataSourceEditor extends JPanel {

    private final ActionManager actionManager;
    /**
     * This stays null until setScenarioModel is called, and until then showValues keeps the add
     * command disabled.
     */
    private DataSourceModel dataSourceModel;
    private final DefaultListModel<String> names = new DefaultListModel<String>();
    final JList<String> nameList = new JList<String>(names);
    final JTextArea valuesArea = new JTextArea();
    private final JLabel valuesLabel = new JLabel(" ");
    /**
     * True only while showValues sets the text, so the document events this causes are ignored.
     */
    private boolean showingValues;
    private ActionCommand addCommand;
    private ActionCommand removeCommand;

    public DataSourceEditor(ActionManager actionManager) {
        super(new BorderLayout());
        this.actionManager = actionManager;
        nameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Every change of selection, including one made in code, reloads the values area.
        nameList.addListSelectionListener(e -> showValues());
        valuesArea.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                valuesChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                valuesChanged();
            }

            // Attribute changes leave the text as it is, so they are not edits.
            public void changedUpdate(DocumentEvent e) {
            }
        });
        JPanel namePanel = new JPanel(new BorderLayout());
        namePanel.add(new JLabel(getText("dataSources")), BorderLayout.NORTH);
        namePanel.add(new JScrollPane(nameList), BorderLayout.CENTER);
        JPanel valuesPanel = new JPanel(new BorderLayout());
        valuesPanel.add(valuesLabel, BorderLayout.NORTH);
        valuesPanel.add(new JScrollPane(valuesArea), BorderLayout.CENTER);
        namePanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        valuesPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, namePanel, valuesPanel);
        split.setDividerLocation(220);
        add(split, BorderLayout.CENTER);
        // initActions must run before showValues, which enables the commands; the list is still
        // empty here, so the model is not read while it is null.
        initActions();
        showValues();
    }

    public void setScenarioModel(ScenarioModel model) {
        dataSourceModel = model.getDataSourceModel();
        names.clear();
        for (String name : dataSourceModel.getNames()) {
            names.addElement(name);
        }
        // Selecting the first name shows its values through the selection listener. The call after
        // it covers an empty model, where no selection event updates the area and commands.
        if (!names.isEmpty()) {
            nameList.setSelectedIndex(0);
        }
        showValues();
    }

    private void initActions() {
        addCommand = new ActionCommand(this, "create-command") {
            public void execute() {
                String name = JOptionPane.showInputDialog(DataSourceEditor.this, getText("addDataSource"),
                        getText("addDataSource.title"), JOptionPane.QUESTION_MESSAGE);
                // Cancel returns null; blank names and names already listed are ignored, and the
                // name is stored trimmed.
                if (name != null && name.trim().length() > 0 && !names.contains(name.trim())) {
                    dataSourceModel.setValues(name.trim(), new ArrayList<String>());
                    names.addElement(name.trim());
                    // Selecting the new name shows its empty value list and enables the remove
                    // command.
                    nameList.setSelectedValue(name.trim(), true);
                    valuesArea.requestFocusInWindow();
                }
            }
        };
        removeCommand = new ActionCommand(this, "cut-command") {
            public void execute() {
                String name = nameList.getSelectedValue();
                // Removing the name from the model's key set drops that data source from the
                // model; the command is enabled only while a name is selected.
                dataSourceModel.getNames().remove(name);
                names.removeElement(name);
            }
        };
        actionManager.addActionCommand(addCommand);
        actionManager.addActionCommand(removeCommand);
    }

    private void showValues() {
        String name = nameList.getSelectedValue();
        showingValues = true;
        // setText replaces the text with one remove event and one insert event; without the flag
        // these would write the shown values back and restart the source's position.
        valuesArea.setText(name != null ? String.join("\n", dataSourceModel.getValues(name)) : "");
        showingValues = false;
        valuesArea.setEnabled(name != null);
        valuesLabel.setText(name != null ? getText("values", name) : " ");
        addCommand.setEnabled(dataSourceModel != null);
        removeCommand.setEnabled(name != null);
    }

    private void valuesChanged() {
        String name = nameList.getSelectedValue();
        if (showingValues || name == null) {
            return;
        }
        List<String> values = new ArrayList<String>();
        // Non-blank lines are kept as typed, not trimmed: the text "a", an empty line and " b"
        // gives two values, "a" and " b".
        for (String line : valuesArea.getText().split("\n")) {
            if (line.trim().length() > 0) {
                values.add(line);
            }
        }
        dataSourceModel.setValues(name, values);
    }

    private static String getText(String key) {
        return I18N.getString(DataSourceEditor.class, key);
    }

    private static String getText(String key, String arg) {
        // The name is passed as the message argument of the "values" text.
        return I18N.getString(DataSourceEditor.class, key, new Object[] { arg });
    }
}
