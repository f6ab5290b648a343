/*
 * Edits a monitor model through a tree of root, collector and resource nodes, shown beside an info
 * panel for the selected node. setModel fills the tree from the model. Create, cut, copy and paste
 * commands, registered with the action manager, act on the tree selection. Creating nodes writes
 * to both the model and the tree. Each selection change refreshes the info panel and enables the
 * commands that fit the selected node's type.
 */
package com.brinoro.gui.monitor.config;

import com.brinoro.gui.monitor.dialogs.AskForCollector;
import com.brinoro.gui.monitor.dialogs.AskForResources;
import com.brinoro.gui.monitor.tree.BaseTreeNode;
import com.brinoro.gui.monitor.tree.CollectorTreeNode;
import com.brinoro.gui.monitor.tree.MonitorTree;
import com.brinoro.gui.monitor.tree.MonitorTreeModel;
import com.brinoro.gui.monitor.tree.ResourceTreeNode;
import com.brinoro.gui.monitor.tree.RootTreeNode;
import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.model.MonitorModel;
import com.brinoro.monitor.resource.Resource;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import se.pureit.swing.util.ActionCommand;
import se.pureit.swing.xmlactions.ActionManager;

/**
 * Panel for editing monitor model.
 */
@SuppressWarnings("serial")
public class MonitorConfigPanel extends JPanel {

    /**
     * Model being edited; assigned in setModel, and addToNode adds newly chosen collectors to it.
     */
    private MonitorModel monitorModel;
    private MonitorTreeModel treeModel;
    private MonitorTree tree;
    private MonitorInfoPanel infoPanel;
    private final ActionManager actionManager;

    /**
     * Built in initActions and registered with the action manager; enableControls switches them on
     * or off after setModel and after each selection change.
     */
    private ActionCommand createCommand;
    private ActionCommand cutCommand;
    private ActionCommand copyCommand;
    private ActionCommand pasteCommand;

    public MonitorConfigPanel(ActionManager actionManager) {
        this.actionManager = actionManager;
        init();
    }

    /**
     * Rebuilds the tree from scratch: it clears the tree, points the root at the new model, then
     * adds a collector node per collector with resource nodes under it. Resources are passed with
     * updateModel false because they already belong to the collector model; true would call
     * addResource again for resources the model already holds.
     */
    public void setModel(MonitorModel model) {
        treeModel.clear();
        monitorModel = model;
        ((RootTreeNode) treeModel.getRoot()).setMonitorModel(model);

        CollectorModel[] collectorModels = model.getCollectorModels();
        for (CollectorModel collectorModel : collectorModels) {
            CollectorTreeNode colectorNode = addCollectorNode((RootTreeNode) treeModel.getRoot(), collectorModel);
            Resource[] resources = collectorModel.getResources();
            // A collector whose getResources returns null gets a node with no children.
            if (resources != null) {
                addResourceNodes(colectorNode, resources, false);
            }
        }

        // Expand tree
        tree.expandAll();

        enableControls();
    }

    public MonitorTreeModel getTreeModel() {
        return treeModel;
    }

    /**
     * Actions are created first so the commands already exist when later steps refer to them.
     */
    private void init() {
        initActions();
        setLayout(new BorderLayout());

        // Create panels
        JComponent treePane = createTreePane();
        // Built after the tree pane because MonitorInfoPanel is constructed with the tree field,
        // which createTreePane assigns; swapping the two lines would pass null.
        JComponent infoPane = createInfoPane();

        // Create split line
        JSplitPane hSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane, infoPane);
        add("Center", hSplit);
    }

    /**
     * Wraps create, cut, copy and paste in ActionCommand objects that call back into this panel,
     * then registers all four with the shared action manager.
     */
    private void initActions() {
        createCommand = new ActionCommand(this, "create-command") {

            public void execute() {
                MonitorConfigPanel.this.addToSelectedNodes();
            }
        };

        cutCommand = new ActionCommand(this, "cut-command") {

            public void execute() {
                MonitorConfigPanel.this.cut();
            }
        };

        copyCommand = new ActionCommand(this, "copy-command") {

            public void execute() {
                MonitorConfigPanel.this.copy();
            }
        };

        pasteCommand = new ActionCommand(this, "paste-command") {

            public void execute() {
                MonitorConfigPanel.this.paste();
            }
        };

        actionManager.addActionCommand(createCommand);
        actionManager.addActionCommand(cutCommand);
        actionManager.addActionCommand(copyCommand);
        actionManager.addActionCommand(pasteCommand);
    }

    /**
     * For each selected node, asks the user what to add and selects any node that was created;
     * with several nodes selected, each one opens its own dialog.
     */
    public void addToSelectedNodes() {
        BaseTreeNode[] selNodes = tree.getSelectedNodes();
        if (selNodes != null) {

            // Create new node
            for (BaseTreeNode selNode : selNodes) {
                BaseTreeNode newNode = addToNode(selNode);
                if (newNode != null) {

                    // Select newly created node
                    tree.selectNode(newNode);
                }
            }
        }
    }

    public void cut() {

        // Cut selected collectors & resources
        BaseTreeNode[] selNodes = tree.getSelectedNodes();
        if (selNodes != null) {
            tree.cutNodes(selNodes);
        }
    }

    public void copy() {

        // Copy selected collectors & resources
        BaseTreeNode[] selNodes = tree.getSelectedNodes();
        if (selNodes != null) {
            tree.copyNodes(selNodes);
        }
    }

    /**
     * Pastes only when exactly one node is selected, since that node is the single paste target;
     * zero or several selected nodes do nothing.
     */
    public void paste() {

        // Paste nodes to selected
        BaseTreeNode[] selNodes = tree.getSelectedNodes();
        if (selNodes != null && selNodes.length == 1) {
            tree.pasteNodes(selNodes[0]);
        }
    }

    /**
     * A root node gets a new collector chosen in a dialog, and a collector node gets resources
     * picked from that collector's available list. Any other node, or a dialog returning null,
     * yields null and nothing is added.
     */
    private BaseTreeNode addToNode(BaseTreeNode selNode) {
        if (selNode instanceof RootTreeNode) {

            // Add selected collector to monitor model
            CollectorModel collectorModel = AskForCollector.ask(this);
            if (collectorModel != null) {

                // Add collector to model
                monitorModel.addCollectorModel(collectorModel);

                // Add collector node to tree
                return addCollectorNode((RootTreeNode) selNode, collectorModel);
            }
        } else if (selNode instanceof CollectorTreeNode) {

            // Find all available resources
            CollectorModel collectorModel = ((CollectorTreeNode) selNode).getCollectorModel();

            Resource[] resourceArray = collectorModel.getAvailableResources();
            resourceArray = AskForResources.ask(this, resourceArray);
            if (resourceArray != null) {

                // Add selected resource to model and add node to tree
                return addResourceNodes((CollectorTreeNode) selNode, resourceArray, true);
            }
        }

        return null;
    }

    private CollectorTreeNode addCollectorNode(RootTreeNode parent, CollectorModel collectorModel) {
        return tree.addNode(parent, collectorModel);
    }

    /**
     * With updateModel true, every resource is first added to the parent's collector model; tree
     * nodes are added either way, and the returned node comes from tree.addNodes.
     */
    private ResourceTreeNode addResourceNodes(CollectorTreeNode parent, Resource[] resources, boolean updateModel) {

        // Add selected resources to model and add nodes to tree
        if (updateModel) {
            CollectorModel collectorModel = parent.getCollectorModel();

            for (Resource resource : resources) {
                collectorModel.addResource(resource);
            }
        }

        return tree.addNodes(parent, resources);
    }

    private JComponent createInfoPane() {
        infoPanel = new MonitorInfoPanel(tree);
        // The info pane prefers 400 by 500 pixels and can shrink to no less than 300 wide, while
        // the tree pane may go down to 100.
        infoPanel.setPreferredSize(new Dimension(400, 500));
        infoPanel.setMinimumSize(new Dimension(300, 500));
        return infoPanel;
    }

    private JComponent createTreePane() {
        createTree();
        JScrollPane scroll = new JScrollPane(tree);
        scroll.setPreferredSize(new Dimension(160, 500));
        scroll.setMinimumSize(new Dimension(100, 100));
        return scroll;
    }

    private void createTree() {
        treeModel = new MonitorTreeModel();
        tree = new MonitorTree(treeModel);

        // Every selection change refreshes the shown info card and the command states.
        tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {

            public void valueChanged(TreeSelectionEvent e) {
                MonitorConfigPanel.this.selectionChanged();
                MonitorConfigPanel.this.enableControls();
            }
        });
    }

    private void selectionChanged() {
        infoPanel.showInfo(tree.getSelectedNode());
        enableControls();
    }

    private void enableControls() {
        BaseTreeNode node = tree.getSelectedNode();
        // Create applies to the root (adds a collector) and to collectors (adds resources). Cut
        // and copy apply only to collector and resource nodes, so the root can be neither cut nor
        // copied. Paste needs just some selected node. With nothing selected, all four are
        // disabled.
        createCommand.setEnabled(node != null && (node instanceof RootTreeNode || node instanceof CollectorTreeNode));
        cutCommand.setEnabled(node != null && (node instanceof CollectorTreeNode || node instanceof ResourceTreeNode));
        copyCommand.setEnabled(node != null && (node instanceof CollectorTreeNode || node instanceof ResourceTreeNode));
        pasteCommand.setEnabled(node != null);
    }

    private void removeFromModel(BaseTreeNode[] nodes) {
        for (BaseTreeNode node : nodes) {
            if (node instanceof CollectorTreeNode) {
                CollectorModel collectorModel = ((CollectorTreeNode) node).getCollectorModel();
                monitorModel.removeCollectorModel(collectorModel);
            } else if (node instanceof ResourceTreeNode) {
                CollectorTreeNode parent = (CollectorTreeNode) node.getParent();
                CollectorModel collectorModel = parent.getCollectorModel();
                collectorModel.removeResource(((ResourceTreeNode) node).getResource());
            }
        }
    }
}
