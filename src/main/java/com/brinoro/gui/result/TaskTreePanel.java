/*
 * Task-selection tree built from the session's task summaries under a hidden root. A fixed default
 * node labelled with the all-tasks label is inserted after construction and re-inserted by
 * clearTree, so it is the first child whenever the tree has been cleared. Updates merge summaries
 * into the existing nodes by name under each parent, so repeating an update adds only new names
 * and removes nothing. Every insertion goes through the DefaultTreeModel so the JTree receives
 * events, and a top-level node is expanded one level when anything new lands under it.
 */
package com.brinoro.gui.result;

import com.brinoro.result.ResultAccess;
import com.brinoro.result.ViewInfo;
import com.brinoro.session.Session;
import com.brinoro.task.result.TaskSummary;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import se.pureit.swing.util.PureSwingUtil;

/**
 * Task select tree
 */
public class TaskTreePanel extends JPanel {

   private JTree tree;
   
   private TaskTreeNode root;
   /**
    * Kept across clears so the same instance is re-added and its path stays valid.
    */
   private TaskTreeNode defaultSelectedNode;
   
   private DefaultTreeModel treeModel;


   TaskTreePanel() {                 
      super(new BorderLayout());
      // initTree must run first because the tree has to exist before setModel is called on it.
      initTree();
      // Type 1 is a scenario / task sequence, type 0 a single task
      root = new TaskTreeNode("Root", 1);          
      defaultSelectedNode = new TaskTreeNode(ViewInfo.ALL_TASKS.getLabel(), 0);
      treeModel = new DefaultTreeModel(root, false);
      tree.setModel(treeModel);
      addDefaultNode();
   }


    /**
     * Update model
     */
    public void updateTree() {
       updateModelFromSession();
    }

    /**
     * Clear tree leaving only default node.
     */
    public void clearTree() {

       int nChilds = treeModel.getChildCount(root);

       // With one child only the default node is present, since clearTree re-adds it after
       // removing it.
       if (nChilds == 1) {
          return;
       }

       // Removes from the last index down so the remaining indices stay valid; the default node
       // goes too and is re-added as the only child.
       for (int i = nChilds - 1; i >= 0; i--) {
          MutableTreeNode node = (MutableTreeNode)treeModel.getChild(root, i);
          treeModel.removeNodeFromParent(node);
       }

       addDefaultNode();

    }

    /**
     * Return the tree containing the task summaries.
     */
    public JTree getTree() {
       return tree;
    }


    public TreePath[] getSelectionPaths() {
       return tree.getSelectionPaths();
    }


    /**
     * Breadth-first order lists top-level nodes, including the default node, before any of their
     * children; the root is left out.
     */
    public TreePath[] getNodesAsTreePathArray() {
       List<TreePath> tmp = new ArrayList<TreePath>();
       Enumeration e = root.breadthFirstEnumeration();
       while(e.hasMoreElements()) {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
          if (!node.isRoot()) {
             tmp.add(new TreePath(node.getPath()));
          }
       }

       return tmp.toArray(new TreePath[tmp.size()]);
    }

    public boolean isSelectionEmpty() {
       return tree.isSelectionEmpty();
    }


    public TreePath getDefaultSelectedNodePath() {
       return new TreePath(defaultSelectedNode.getPath());
    }


    private void initTree() {

       tree = new JTree();
       // Drops the sample model a no-argument JTree creates; the constructor installs the real
       // model.
       tree.setModel(null);

       // Turn on the tree's line-style property.
       tree.putClientProperty("JTree.lineStyle", "Angled");
       tree.setCellRenderer(new TaskTreeNodeRenderer());
       tree.setRootVisible(false);
       tree.setShowsRootHandles(true);
       tree.setLargeModel(true);

       JScrollPane scrollPane = new JScrollPane();
       scrollPane.getViewport().add(tree);
       scrollPane.setPreferredSize(new Dimension(150, 150));
       scrollPane.setMinimumSize(new Dimension(50, 50));

       add(scrollPane, BorderLayout.CENTER);

    }


    private void addDefaultNode() {
       // Appended through the model so the tree is notified of the insertion.
       treeModel.insertNodeInto(defaultSelectedNode, root, root.getChildCount());
    }


    /**
     * Update model from session.
     */
    private void updateModelFromSession() {
       ResultAccess resultAccess = Session.getSession().getResultAccess();
       addNodes(resultAccess.getTaskSummaries());
    }


    /**
     * Adds summaries based on parent node.
     * @param taskSummaries Summaries to be added.
     */
    private void addNodes(List taskSummaries) {
       if (taskSummaries == null) {
          return;
       }
       for (Object taskSummary : taskSummaries) {
          addNode(root, (TaskSummary) taskSummary, 0);
       }
    }


    /**
     * Add node.
     * @param parentNode The parent node.
     * @param ts The task that will be added.
     * @param level The depth below the root.
     * @return true if a node was added.
     */
    private boolean addNode(DefaultMutableTreeNode parentNode, TaskSummary ts, int level) {

       boolean nodeAdded = false;
       TaskTreeNode taskNode = null;

       int nNodes = parentNode.getChildCount();
       for (int i = 0; i < nNodes; i++) {
          TaskTreeNode node = (TaskTreeNode)parentNode.getChildAt(i);
          // Reuse is by name only, so a summary whose type differs from an existing node with the
          // same name keeps that node's type and icon.
          if (node.toString().equals(ts.getName())) {
            taskNode = node;
            break;
          }
       }

       if (taskNode == null) {
          taskNode = new TaskTreeNode(ts.getName(), ts.getType());
          treeModel.insertNodeInto(taskNode, parentNode, parentNode.getChildCount());
          nodeAdded = true;
       }

       // Type 1 summaries contain child summaries
       if (ts.getType() == 1) {
          Iterator it = ts.getIterator();
          while (it.hasNext()) {
             // A new node anywhere below marks this node as added too, so the result propagates up
             // to level 0.
             if (addNode(taskNode, (TaskSummary)it.next(), level + 1)) {
                nodeAdded = true;
             }
          }
       }

       // Example: a new task under an existing top-level sequence returns true up to level 0, and
       // that top-level node is expanded one level.
       if (nodeAdded && level == 0) {
          PureSwingUtil.expandTree(tree, taskNode, 1);
       }

       return nodeAdded;
    }

}
