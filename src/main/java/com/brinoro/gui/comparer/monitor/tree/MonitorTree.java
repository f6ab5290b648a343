/*
 * Builds a tree with a hidden root, holding one child per result set, under which that set's
 * resource paths are merged by name into shared branches. addNodes grafts a set's paths and
 * attaches each ResourceDataModel to the node created for the path's last component. Selection
 * queries drop the result-set level, while getSelectedRootNodes reports the selected result-set
 * nodes themselves.
 */
package com.brinoro.gui.comparer.monitor.tree;

import com.brinoro.monitor.model.ComparerResourceData;
import com.brinoro.monitor.model.ResourceDataModel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import se.pureit.swing.util.PureSwingUtil;

public class MonitorTree extends JTree {
    private MonitorTreeNode root;
    private DefaultTreeModel treeModel;

    public MonitorTree() {
        super();
        initTree();
    }

    public void clear() {
        root.removeAllChildren();
        treeModel.reload(root);
    }

    /**
     * Drops paths of length two or less. For example, [Root, set] is a result-set node and is
     * excluded, while [Root, set, collector] has a count of 3 and is kept.
     */
    public TreePath[] getSelectionPaths() {
        TreePath[] modelPath = super.getSelectionPaths();
        if (modelPath == null)
            return null;

        List<TreePath> tmp = new ArrayList<TreePath>();
        for (TreePath path : modelPath) {
            if (path.getPathCount() > 2)
                tmp.add(path);
        }
        return (TreePath[]) tmp.toArray(new TreePath[tmp.size()]);
    }

    public MonitorTreeNode[] getSelectedNodes() {
        TreePath[] selPaths = getSelectionPaths();
        if (selPaths == null)
            return null;

        MonitorTreeNode[] nodes = new MonitorTreeNode[selPaths.length];
        for (int i = 0; i < selPaths.length; i++) {
            TreePath selPath = selPaths[i];
            nodes[i] = (MonitorTreeNode) selPath.getLastPathComponent();
        }
        return nodes;
    }

    public DefaultMutableTreeNode[] getSelectedRootNodes() {
        List<DefaultMutableTreeNode> tmp = new ArrayList<DefaultMutableTreeNode>();
        Enumeration e = root.children();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            // Checks the raw selection directly, because the filtered getSelectionPaths would hide
            // these nodes.
            if (isPathSelected(new TreePath(node.getPath())))
                tmp.add(node);
        }
        return (DefaultMutableTreeNode[]) tmp.toArray(new DefaultMutableTreeNode[tmp.size()]);
    }

    public void addNodes(ComparerResourceData data, String name) {
        MonitorTreeNode resultSetNode = new MonitorTreeNode(name);
        root.add(resultSetNode);

        List<TreePath> treePathList = data.getTreePathList();
        List<ResourceDataModel> resourceDataModelList = data.getResourceDataModelList();

        // The two lists are read in parallel by index, so the model list must be at least as long
        // as the path list.
        for (int i = 0; i < treePathList.size(); i++) {
            TreePath treePath = treePathList.get(i);
            ResourceDataModel resourceDataModel = resourceDataModelList.get(i);
            addNode(resultSetNode, treePath, resourceDataModel);
        }
        // Update the tree
        ((DefaultTreeModel) getModel()).reload();
        PureSwingUtil.expandTree(this, root, 2);
    }

    void addNode(MonitorTreeNode parent, TreePath path, ResourceDataModel resourceDataModel) {
        // Starts at index 1, skipping the source path's own root. For a path [R, A, B], it walks A
        // and then B below the result-set node.
        for (int j = 1; j < path.getPathCount(); j++) {
            String pathName = path.getPathComponent(j).toString();

            boolean found = false;
            Enumeration e = parent.children();
            // There is no break, so when several children share the name, the last match becomes
            // the parent.
            while (e.hasMoreElements()) {
                MonitorTreeNode node = (MonitorTreeNode) e.nextElement();
                if (node.toString().equals(pathName)) {
                    parent = node;
                    found = true;
                }
            }
            if (!found) {
                MonitorTreeNode newNode = new MonitorTreeNode(pathName);
                // Only a node newly created for the last component receives the model. If that
                // node already existed, its model is left unchanged.
                if (j == path.getPathCount() - 1)
                    newNode.setModel(resourceDataModel);
                parent.add(newNode);
                parent = newNode;
            }
        }
    }

    public JScrollPane getJScrollPane() {
        // Each call wraps the tree in a new scroll pane and moves it out of any earlier one,
        // because a Swing component has a single parent.
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(this);
        scrollPane.setPreferredSize(new Dimension(150, 150));
        scrollPane.setMinimumSize(new Dimension(50, 50));
        return scrollPane;
    }

    private void initTree() {
        putClientProperty("JTree.lineStyle", "Angled");
        setCellRenderer(new MonitorTreeNodeRenderer());
        setRootVisible(false);
        root = new MonitorTreeNode("Root");
        // asksAllowsChildren is false, so leaves are decided by isLeaf, which MonitorTreeNode
        // bases on child count.
        treeModel = new DefaultTreeModel(root, false);
        setModel(treeModel);
    }
}
