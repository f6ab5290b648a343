/*
 * Keeps a scenario tree and a property editor in step. Each selection change first commits the
 * editor's values into lastSelectedNode, then loads the newly selected node into the editor, then
 * re-enables the commands, and that order is what stops edits from being lost or written to the
 * wrong node. The editor is a card panel: "none" for no node, the root or a multiple selection,
 * and otherwise a name row above a "scenario", "sequence" or "task" card. While showSelectedNode
 * fills the fields, showingNode is true, so the task type box does not take its own filling as a
 * user change. setScenarioModel must be called before the commands can add scenarios.
 */
package com.brinoro.task.model.gui.scenariotree;

import com.brinoro.task.model.AbstractInfoNode;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.ScenarioTreeModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceNode;
import com.brinoro.task.model.TaskSequenceRootNode;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import se.pureit.swing.icons.StdIconFactory;
import se.pureit.swing.textfield.IntegerTextField;
import se.pureit.swing.util.ActionCommand;
import se.pureit.swing.util.PureSwingUtil;
import se.pureit.swing.xmlactions.ActionManager;
import se.pureit.util.i18n.I18N;

/**
 * The scenario editor: the scenario tree, the commands that add and remove scenarios, sequences
 * and tasks, an editor for the properties of the selected node, and a debug tool bar whose
 * toggle switches debug mode, reported as the property "debugMode".
 */
public class ScenarioTreeControl extends JPanel {

    /** The scenario tree; it has no model until setScenarioModel. */
    protected ScenarioTree tree;

    private final ActionManager actionManager;
    /**
     * Null until setScenarioModel, and addScenarioCommand stays disabled while it is null.
     */
    private ScenarioModel scenarioModel;
    /** The node shown in the editor, whose edits applyChangesForLastSelectedNode commits. */
    private AbstractInfoNode lastSelectedNode;
    /**
     * Changed only through setDebugMode, so that the toggle button and the "debugMode" property
     * event stay in step with it.
     */
    private boolean debugMode;

    private ActionCommand addScenarioCommand;
    private ActionCommand addSequenceCommand;
    private ActionCommand addTaskCommand;
    private ActionCommand removeCommand;
    private ActionCommand debugToolBarCommand;

    private JToolBar debugToolBar;
    private JToggleButton debugButton;
    /**
     * Layout of cardPanel, which switches between "none" and "node"; nodeCards has its own
     * CardLayout for the kind of node.
     */
    private CardLayout cards;
    private JPanel cardPanel;
    private JPanel nodeCards;
    /**
     * Editor fields shared by initEditor, showSelectedNode and applyChangesForLastSelectedNode.
     */
    JTextField nameField;
    JCheckBox activeBox;
    IntegerTextField instancesField;
    IntegerTextField stopTimeField;
    JTextField logicalNamesField;
    JComboBox<String> taskTypeBox;
    JTable propertyTable;
    private DefaultTableModel propertyModel;
    /**
     * True while showSelectedNode fills the editor, so the task type box listener ignores the
     * action events that filling it fires.
     */
    private boolean showingNode;

    public ScenarioTreeControl(ActionManager actionManager) {
        super(new BorderLayout());
        this.actionManager = actionManager;
        tree = new ScenarioTree();
        // Commit, show, enable: the commit still sees the old lastSelectedNode, and
        // showSelectedNode then replaces it.
        tree.addTreeSelectionListener(e -> {
            applyChangesForLastSelectedNode();
            showSelectedNode();
            enableControls();
        });
        debugButton = new JToggleButton(getText("debugMode"), StdIconFactory.getIconFromCollection("Debug"));
        debugButton.setToolTipText(getText("debugMode.tooltip"));
        // Only a user click reaches this listener; setDebugMode's own setSelected call fires no
        // action event, so there is no loop.
        debugButton.addActionListener(e -> setDebugMode(debugButton.isSelected()));
        debugToolBar = new JToolBar();
        debugToolBar.setFloatable(false);
        debugToolBar.add(debugButton);
        JPanel treePanel = new JPanel(new BorderLayout());
        treePanel.add(debugToolBar, BorderLayout.NORTH);
        treePanel.add(new JScrollPane(tree), BorderLayout.CENTER);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, initEditor());
        split.setDividerLocation(280);
        add(split, BorderLayout.CENTER);
        // The commands must exist before enableControls, which sets their enabled state.
        initActions();
        enableControls();
    }

    private JComponent initEditor() {
        nameField = new JTextField(20);
        activeBox = new JCheckBox();
        instancesField = new IntegerTextField(8);
        instancesField.setAllowSignedValue(false);
        stopTimeField = new IntegerTextField(8);
        stopTimeField.setAllowSignedValue(false);
        logicalNamesField = new JTextField(20);
        logicalNamesField.setToolTipText(getText("logicalNames.tooltip"));
        // Enter in any of these fields commits the editor at once, without a change of selection.
        for (JTextField field : new JTextField[] { nameField, instancesField, stopTimeField, logicalNamesField }) {
            field.addActionListener(e -> applyChangesForLastSelectedNode());
        }
        taskTypeBox = new JComboBox<String>();
        // A user change of type lists the new type's properties again, keeping the values already
        // in the table. For example, a url typed for the old type stays as a row even if the new
        // type has no url property.
        taskTypeBox.addActionListener(e -> {
            if (!showingNode) {
                showTaskProperties((String) taskTypeBox.getSelectedItem(), getTableValues());
            }
        });
        // Only the value column can be edited; the property names come from the task type and the
        // node.
        propertyModel = new DefaultTableModel(new Object[] { getText("property"), getText("value") }, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return column == 1;
            }
        };
        propertyTable = new JTable(propertyModel);
        propertyTable.setToolTipText(getText("value.tooltip"));

        JPanel scenarioForm = new JPanel(new GridBagLayout());
        addRow(scenarioForm, "active", activeBox);
        addRow(scenarioForm, "instances", instancesField);
        addRow(scenarioForm, "stopTime", stopTimeField);
        addRow(scenarioForm, "logicalNames", logicalNamesField);
        JPanel taskForm = new JPanel(new BorderLayout(0, 4));
        JPanel typeForm = new JPanel(new GridBagLayout());
        addRow(typeForm, "taskType", taskTypeBox);
        taskForm.add(typeForm, BorderLayout.NORTH);
        taskForm.add(new JScrollPane(propertyTable), BorderLayout.CENTER);

        JPanel nameForm = new JPanel(new GridBagLayout());
        addRow(nameForm, "name", nameField);
        // Card names here must match the ones that showSelectedNode passes to show.
        nodeCards = new JPanel(new CardLayout());
        nodeCards.add(top(scenarioForm), "scenario");
        nodeCards.add(new JPanel(), "sequence");
        nodeCards.add(taskForm, "task");
        JPanel nodePanel = new JPanel(new BorderLayout());
        nodePanel.add(nameForm, BorderLayout.NORTH);
        nodePanel.add(nodeCards, BorderLayout.CENTER);
        nodePanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

        cards = new CardLayout();
        cardPanel = new JPanel(cards);
        JLabel noNode = new JLabel(getText("noNode"));
        noNode.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        cardPanel.add(top(noNode), "none");
        cardPanel.add(nodePanel, "node");
        return cardPanel;
    }

    /**
     * Pins a component to the top of the space, so a short form does not stretch over the whole
     * card.
     */
    private static JPanel top(JComponent c) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(c, BorderLayout.NORTH);
        return panel;
    }

    private static void addRow(JPanel form, String labelKey, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        // Each row adds two components, a label and a field, so half the count is the next row. On
        // the third call the form holds 4 components, which gives row 2.
        c.gridy = form.getComponentCount() / 2;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 2, 2, 6);
        JLabel label = new JLabel(getText(labelKey));
        // one label width, so the name row lines up with the rows below it
        label.setPreferredSize(new Dimension(110, label.getPreferredSize().height));
        form.add(label, c);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        form.add(field, c);
    }

    /**
     * Creates and registers the commands of this editor.
     */
    protected void initActions() {
        addScenarioCommand = new ActionCommand(this, "add-scenario-command") {
            public void execute() {
                AbstractInfoNode root = tree.getTreeModel().getRootNode();
                // The number in the default name is one more than the current scenario count; with
                // 2 scenarios the new one is numbered 3.
                addNode(root, new TaskSequenceDistributorNode(getText("newScenario", root.getChildCount() + 1)));
            }
        };
        addSequenceCommand = new ActionCommand(this, "add-sequence-command") {
            public void execute() {
                AbstractInfoNode parent = getTargetSequence();
                addNode(parent, new TaskSequenceNode(getText("newSequence", parent.getChildCount() + 1)));
            }
        };
        addTaskCommand = new ActionCommand(this, "add-task-command") {
            public void execute() {
                AbstractInfoNode parent = getTargetSequence();
                // The first system task type is the default. enableControls enables this command
                // only when hasDefaultTaskNode reports that there is at least one such type, so
                // index 0 exists.
                addNode(parent, new TaskNode(getText("newTask", parent.getChildCount() + 1),
                        ScenarioModel.getSystemTaskTypes()[0]));
            }
        };
        // Registered under the cut command id, so the cut action removes the selected nodes.
        removeCommand = new ActionCommand(this, "cut-command") {
            public void execute() {
                removeSelectedNodes();
            }
        };
        // Flips the visibility of the debug tool bar; hiding it also turns debug mode off.
        debugToolBarCommand = new ActionCommand(this, "debug-toolbar-command") {
            public void execute() {
                showDebugToolBar(!isDebugToolBarVisible());
            }
        };
        actionManager.addActionCommand(addScenarioCommand);
        actionManager.addActionCommand(addSequenceCommand);
        actionManager.addActionCommand(addTaskCommand);
        actionManager.addActionCommand(removeCommand);
        actionManager.addActionCommand(debugToolBarCommand);
    }

    /**
     * Enables the commands for the model and the selection.
     */
    protected void enableControls() {
        ScenarioTreeSelectionModel selection = tree.getTreeSelectionModel();
        // getTargetSequence works without a model, since it returns null when there is no single
        // selection.
        addScenarioCommand.setEnabled(scenarioModel != null);
        addSequenceCommand.setEnabled(getTargetSequence() != null);
        addTaskCommand.setEnabled(getTargetSequence() != null && TaskNode.hasDefaultTaskNode());
        // The root can never be removed, so a selection that includes it disables removal.
        removeCommand.setEnabled(selection.getSelectionCount() > 0 && !selection.isRootSelected());
    }

    public void setScenarioModel(ScenarioModel model) {
        // Setting the same model again commits the open edits first. For a different model the
        // edits are not committed, and the node is cleared so that the selection change below
        // commits nothing into the old tree.
        if (model == scenarioModel) {
            applyChangesForLastSelectedNode();
        }
        lastSelectedNode = null;
        scenarioModel = model;
        ScenarioTreeModel treeModel = model.getScenarioTreeModel();
        tree.setModel(treeModel);
        // JTree ignores a model that is set again, so the view is reloaded in any case.
        treeModel.reload();
        // Selecting the root fires the selection listener, which shows the "none" card and enables
        // the commands.
        tree.setSelectionPath(new TreePath(treeModel.getRoot()));
        enableControls();
    }

    /**
     * Commits the values in the editor to the node it shows.
     */
    public void applyChangesForLastSelectedNode() {
        AbstractInfoNode node = lastSelectedNode;
        if (node == null) {
            return;
        }
        // Ends an active cell edit so that the value still being typed reaches the table model
        // before getTableValues reads it.
        if (propertyTable.isEditing()) {
            propertyTable.getCellEditor().stopCellEditing();
        }
        // A blank name keeps the old name rather than leaving the node without one.
        if (nameField.getText().trim().length() > 0) {
            node.setName(nameField.getText().trim());
        }
        if (node instanceof TaskSequenceDistributorNode) {
            TaskSequenceDistributorNode scenario = (TaskSequenceDistributorNode) node;
            scenario.setActive(activeBox.isSelected());
            scenario.setNoOfInstances(instancesField.getIntValue());
            scenario.getDistributionInfo().setStopTime(stopTimeField.getIntValue());
            String names = logicalNamesField.getText().trim();
            // An empty text is stored as null, which the scenario reads as all workers.
            scenario.setLogicalNames(names.length() > 0 ? names : null);
        } else if (node instanceof TaskNode) {
            TaskNode task = (TaskNode) node;
            task.setTaskType((String) taskTypeBox.getSelectedItem());
            // The node's properties are rebuilt from the table, so a value cleared in the table is
            // dropped from the node. For example, url "a" and timeout "" keep only url.
            task.getProperties().clear();
            for (Map.Entry<String, String> e : getTableValues().entrySet()) {
                if (e.getValue().length() > 0) {
                    task.setProperty(e.getKey(), e.getValue());
                }
            }
        }
        // Repaints the node's row, which shows its new name and its active state.
        tree.getTreeModel().nodeChanged(node);
    }

    /**
     * Makes the selected scenarios active and the others inactive; all of them if the root is
     * selected.
     */
    public void setActiveFlagForSelection() {
        ScenarioTreeSelectionModel selection = tree.getTreeSelectionModel();
        AbstractInfoNode root = tree.getTreeModel().getRootNode();
        for (int i = 0; i < root.getChildCount(); i++) {
            TaskSequenceDistributorNode scenario = (TaskSequenceDistributorNode) root.getChildAt(i);
            // With scenarios A, B and C and only B selected, B becomes active and A and C
            // inactive; with the root selected all three become active.
            scenario.setActive(selection.isRootSelected()
                    || selection.isPathSelected(new TreePath(scenario.getPath())));
            tree.getTreeModel().nodeChanged(scenario);
        }
    }

    public void autoExpandTree() {
        // Nothing to expand before setScenarioModel has given the tree a model.
        if (tree.getTreeModel() != null) {
            PureSwingUtil.expandTree(tree, tree.getTreeModel().getRootNode());
        }
    }

    public void showDebugToolBar(boolean visible) {
        // Debug mode is switched off before hiding, so it never stays on without a visible toggle.
        if (!visible) {
            setDebugMode(false);
        }
        debugToolBar.setVisible(visible);
    }

    public boolean isDebugToolBarVisible() {
        return debugToolBar.isVisible();
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    private void setDebugMode(boolean debug) {
        boolean old = debugMode;
        debugMode = debug;
        // Keeps the toggle in step when the mode is set from code, as in showDebugToolBar(false).
        debugButton.setSelected(debug);
        // JComponent fires no event when the old and new values are equal, so listeners see only
        // real changes.
        firePropertyChange("debugMode", old, debug);
        enableControls();
    }

    /**
     * @return the sequence that a new sequence or task goes into: the selected scenario or
     *         sequence, or the parent of the selected task; null otherwise
     */
    private AbstractInfoNode getTargetSequence() {
        ScenarioTreeSelectionModel selection = tree.getTreeSelectionModel();
        Object node = selection.getSelectedNode();
        // With no selection or with several nodes selected, nothing can receive a new node.
        if (selection.getSelectionCount() != 1) {
            return null;
        }
        if (node instanceof TaskNode) {
            node = ((TaskNode) node).getParent();
        }
        // A scenario is also a TaskSequenceNode and qualifies; the root is not one, so with the
        // root selected the result is null.
        return node instanceof TaskSequenceNode ? (AbstractInfoNode) node : null;
    }

    /**
     * Inserts the node after the selected task, or as the last child, and selects it.
     */
    private void addNode(AbstractInfoNode parent, AbstractInfoNode node) {
        Object selected = tree.getTreeSelectionModel().getSelectedNode();
        // If a task of this parent at index 2 is selected, the new node goes to index 3; in any
        // other case it is appended.
        int index = selected instanceof TaskNode && ((TaskNode) selected).getParent() == parent
                ? parent.getIndex((TaskNode) selected) + 1 : parent.getChildCount();
        tree.getTreeModel().insertNodeInto(node, parent, index);
        TreePath path = new TreePath(node.getPath());
        // Selecting the new node runs the selection listener, which commits the previous node and
        // opens the new one in the editor.
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
    }

    private void removeSelectedNodes() {
        // Cleared first, so that the selection changes caused by the removals commit nothing into
        // removed nodes.
        lastSelectedNode = null;
        ScenarioTreeModel treeModel = tree.getTreeModel();
        // If a sequence and one of its tasks are both selected and the sequence is removed first,
        // the task's root becomes that sequence rather than the tree's root, so the task is
        // skipped.
        for (Object node : tree.getTreeSelectionModel().getSelectedNodes()) {
            AbstractInfoNode infoNode = (AbstractInfoNode) node;
            // A node below another selected node is gone with it.
            if (infoNode.getParent() != null && infoNode.getRoot() == treeModel.getRoot()) {
                treeModel.removeNodeFromParent(infoNode);
            }
        }
    }

    private void showSelectedNode() {
        ScenarioTreeSelectionModel selection = tree.getTreeSelectionModel();
        Object node = selection.getSelectedNode();
        // The root has no editable values, so it is shown like having no node selected.
        if (selection.getSelectionCount() != 1 || node instanceof TaskSequenceRootNode) {
            lastSelectedNode = null;
            cards.show(cardPanel, "none");
            return;
        }
        showingNode = true;
        lastSelectedNode = (AbstractInfoNode) node;
        nameField.setText(lastSelectedNode.getName());
        String card = "sequence";
        if (node instanceof TaskSequenceDistributorNode) {
            TaskSequenceDistributorNode scenario = (TaskSequenceDistributorNode) node;
            activeBox.setSelected(scenario.isActive());
            instancesField.setText(scenario.getNoOfInstances());
            stopTimeField.setText(scenario.getDistributionInfo().getStopTime());
            logicalNamesField.setText(scenario.getLogicalNames() != null ? scenario.getLogicalNames() : "");
            card = "scenario";
        } else if (node instanceof TaskNode) {
            TaskNode task = (TaskNode) node;
            // The list holds the system types, then the custom types, then the node's own type. A
            // LinkedHashSet drops duplicates and keeps that order, so a type found in neither list
            // still appears and can stay selected.
            Set<String> types = new LinkedHashSet<String>();
            for (String type : ScenarioModel.getSystemTaskTypes()) {
                types.add(type);
            }
            types.addAll(scenarioModel.getCustomTaskTypes());
            types.add(task.getTaskType());
            taskTypeBox.removeAllItems();
            for (String type : types) {
                taskTypeBox.addItem(type);
            }
            taskTypeBox.setSelectedItem(task.getTaskType());
            showTaskProperties(task.getTaskType(), task.getProperties());
            card = "task";
        }
        ((CardLayout) nodeCards.getLayout()).show(nodeCards, card);
        cards.show(cardPanel, "node");
        // Reset after the cards are shown, so that later user changes of the type box take effect
        // again.
        showingNode = false;
    }

    /**
     * Lists the writable bean properties of the task type and the properties set in values.
     */
    private void showTaskProperties(String taskType, Map<String, String> values) {
        Set<String> names = new LinkedHashSet<String>();
        try {
            Class<?> c = Class.forName(ScenarioModel.getTaskClassName(taskType));
            // Introspection stops at Object, so only the task class's own setters count, and
            // read-only properties are left out.
            for (PropertyDescriptor pd : Introspector.getBeanInfo(c, Object.class).getPropertyDescriptors()) {
                if (pd.getWriteMethod() != null) {
                    names.add(pd.getName());
                }
            }
        } catch (Exception ex) {
            // a type that does not load shows only the values that are set
        }
        // Set values come after the bean properties and only add names not yet there. A type with
        // setter url and values {url, timeout} gives the rows url and timeout.
        names.addAll(values.keySet());
        propertyModel.setRowCount(0);
        for (String name : names) {
            // A property without a value gets an empty cell, which is not stored on commit.
            propertyModel.addRow(new Object[] { name, values.containsKey(name) ? values.get(name) : "" });
        }
    }

    private Map<String, String> getTableValues() {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (int i = 0; i < propertyModel.getRowCount(); i++) {
            // Values are trimmed, so a value of only spaces counts as empty and is not stored.
            values.put((String) propertyModel.getValueAt(i, 0), ((String) propertyModel.getValueAt(i, 1)).trim());
        }
        return values;
    }

    private static String getText(String key) {
        return I18N.getString(ScenarioTreeControl.class, key);
    }

    private static String getText(String key, int n) {
        return I18N.getString(ScenarioTreeControl.class, key, new Object[] { Integer.valueOf(n) });
    }

    /**
     * The tree of a scenario model.
     */
    public static class ScenarioTree extends JTree {

        ScenarioTree() {
            // The cast picks the TreeModel constructor, since a bare null would be ambiguous among
            // JTree's constructors.
            super((TreeModel) null);
            // getTreeSelectionModel relies on this model class being installed.
            setSelectionModel(new ScenarioTreeSelectionModel());
            setCellRenderer(new NodeRenderer());
        }

        /**
         * @return the model, or null before one is set
         */
        public ScenarioTreeModel getTreeModel() {
            return (ScenarioTreeModel) getModel();
        }

        public ScenarioTreeSelectionModel getTreeSelectionModel() {
            return (ScenarioTreeSelectionModel) getSelectionModel();
        }

        /**
         * @return the logical names of the selected scenarios, or of all if the root is selected;
         *         scenarios without logical names add nothing
         */
        public ArrayList<String> getLogicalNames() {
            ArrayList<String> names = new ArrayList<String>();
            ScenarioTreeSelectionModel selection = getTreeSelectionModel();
            // Needs a model, so it is called only after setScenarioModel.
            AbstractInfoNode root = getTreeModel().getRootNode();
            for (int i = 0; i < root.getChildCount(); i++) {
                TaskSequenceDistributorNode scenario = (TaskSequenceDistributorNode) root.getChildAt(i);
                if (scenario.getLogicalNames() != null && (selection.isRootSelected()
                        || selection.isPathSelected(new TreePath(scenario.getPath())))) {
                    // Each entry is one scenario's whole comma separated string, not split:
                    // scenarios with "w1,w2" and "w3" give two entries.
                    names.add(scenario.getLogicalNames());
                }
            }
            return names;
        }
    }

    /**
     * Shows each node with the icon of its kind; inactive scenarios are grayed.
     */
    private static class NodeRenderer extends DefaultTreeCellRenderer {

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // The superclass sets text, colors and its default icon first, and the icon is then
            // replaced below.
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            // Scenarios are tested before TaskSequenceNode, which they extend, so that they get
            // their own icon.
            String icon = value instanceof TaskSequenceRootNode ? "Root"
                    : value instanceof TaskSequenceDistributorNode ? "Scenario"
                    : value instanceof TaskSequenceNode ? "TaskSequence" : "Task";
            setIcon(StdIconFactory.getIconFromCollection(icon));
            // Only scenarios can be grayed; every other node is always drawn enabled.
            setEnabled(!(value instanceof TaskSequenceDistributorNode)
                    || ((TaskSequenceDistributorNode) value).isActive());
            return this;
        }
    }
}
