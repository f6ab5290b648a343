package com.brinoro.gui.comparer.timeslot.tree;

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

/**
 * The tree that contains all the Tasks in a Comparer.
 */
public class TaskTree extends JTree {

    private TaskTreeNode root; //The root node in the tree.
    private DefaultTreeModel treeModel;  //The tree model for this tree

    /**
     * Default constructor.
     */
    public TaskTree() {
        initTree();
    }

    /**
     * Remove all nodes in the tree
     */
    public void clear() {
        // Removing children does not notify the model, so this reload is what makes the view drop
        // the old nodes.
        root.removeAllChildren();
        treeModel.reload(root);
    }

    /**
     * Returns the selected paths, leaving out paths that only reach
     * the root or a result set node.
     *
     * The following code also handles multiple levels and not only two levels.
     */
    @Override
    public TreePath[] getSelectionPaths() {
        TreePath[] modelPath = super.getSelectionPaths();

        if (modelPath == null) {
            // No selection gives null, as JTree does. A selection made only of root or result set
            // paths gives an empty array instead.
            return null;
        }

        List<TreePath> tmp = new ArrayList<TreePath>();

        for (TreePath path : modelPath) {
            //Skip "Root" and result set paths -> start below the ComparerFile level.
            if (path.getPathCount() > 2) {
                tmp.add(path);
            }
        }

        return tmp.toArray(new TreePath[tmp.size()]);
    }

    /**
     * Returns the result set nodes, the direct children of the hidden root, whose own path is
     * selected. Selecting only nodes below them does not count. Returns an empty array if none are
     * selected.
     */
    public DefaultMutableTreeNode[] getSelectedRootNodes() {
        List<DefaultMutableTreeNode> tmp = new ArrayList<DefaultMutableTreeNode>();
        TreePath path;
        DefaultMutableTreeNode node;
        Enumeration e = root.children();

        while (e.hasMoreElements()) {
            node = (DefaultMutableTreeNode) e.nextElement();
            path = new TreePath(node.getPath());

            if (isPathSelected(path)) {
                tmp.add(node);
            }
        }

        return tmp.toArray(new DefaultMutableTreeNode[tmp.size()]);
    }

    /**
     * The tree nodes are built up as follows:
     *
     * treeRoot
     *      -->(Title, File Name)
     *           -->Scenario Name
     *                -->Task Sequence Name
     *                     -->Task Name 1
     *                     -->Task Name 2
     *                     -->Task Name 3 ...
     *                -->Task Sequence Name 2
     *                     -->Task Name 1 ...
     *           -->Scenario Name 2
     *                -->Task Sequence Name ... etc...
     *
     *
     * The (Title, File Name), ie ComparerFile tree nodes identifies a specific opened file.
     * The Scenario, Task Sequence, Task is taken from the result data itself.
     *
     * The Task Name can be identical even for different scenarios and task sequences.
     * The following rules are used to connect the new tree paths to existing nodes.
     *
     * - If a scenario name is used by the same file, the existing scenario node under that file node is reused.
     * - If a task sequence name is used by the same scenario, the existing Task Sequence node under that scenario node is reused.
     * - If a task name is used by the same Task Sequence name, the existing task node is reused.
     */
    public void addNodes(TreePath[] path, String name) {
        // A new result set node is appended on every call, even if one with the same name exists.
        // Node reuse applies only below it.
        TaskTreeNode resultSetNode = new TaskTreeNode(name);
        root.add(resultSetNode);

        for (TreePath tp : path) {
            addNode(resultSetNode, tp);
        }

        ((DefaultTreeModel) this.getModel()).reload();

        // The expansion must come after the reload, because reload fires a structure change that
        // collapses expanded paths.
        PureSwingUtil.expandTree(this, root, 2);
    }

    /**
     * Adds the given path below the parent node, reusing existing nodes with the same name.
     *
     * @param parent The node to add the path below
     * @param path The path to add
     */
    private void addNode(DefaultMutableTreeNode parent, TreePath path) {

        Enumeration e;
        DefaultMutableTreeNode node;

        //Always start at one, the first component is the root
        for (int j = 1; j < path.getPathCount(); j++) {
            // Matching uses toString and exact, case-sensitive equality, so the given path may
            // hold any node type.
            String pathName = path.getPathComponent(j).toString();
            boolean found = false;

            e = parent.children();
            // The scan does not stop at a match. If siblings share a name, the last one is
            // followed.
            while (e.hasMoreElements()) {
                node = (DefaultMutableTreeNode) e.nextElement();

                //Found existing element
                if (node.toString().equals(pathName)) {
                    parent = node;
                    found = true;
                }
            }

            //Name doesn't exist, add new
            if (!found) {
                DefaultMutableTreeNode newNode = new TaskTreeNode(pathName);
                parent.add(newNode);
                // Later components nest under the new node. Once one name is missing, every
                // remaining component is created fresh.
                parent = newNode;
            }
        }
    }

    /**
     * Creates a JScrollPane version of this tree.
     *
     * @return A JScrollPane and its content
     */
    public JScrollPane getJScrollPane() {

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(this);
        scrollPane.setPreferredSize(new Dimension(150, 150));
        scrollPane.setMinimumSize(new Dimension(50, 50));

        return scrollPane;
    }

    /**
     * Initialize this tree.
     */
    private void initTree() {
        putClientProperty("JTree.lineStyle", "Angled");

        setCellRenderer(new TaskTreeNodeRenderer());

        // Hide the tree's root node
        setRootVisible(false);

        root = new TaskTreeNode("Root");
        // With asksAllowsChildren false, the model asks each node's isLeaf, which TaskTreeNode
        // bases on child count.
        treeModel = new DefaultTreeModel(root, false);
        this.setModel(treeModel);
    }
}
