/*
 * Tree node whose type decides both its leaf status and its icon: type 1 nodes hold children, type
 * 0 nodes are leaves. The info constructor takes its type from the node's task summary and keeps
 * the info for row lookup. The name constructor leaves info null, so getTaskSummary returns null
 * and getTreeNodeInfo returns null for such nodes.
 */
package com.brinoro.gui.result;

import com.brinoro.task.result.TaskSummary;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import se.pureit.swing.icons.StdIconFactory;

/**
 *
 * TreeNode
 */

public class TaskTreeNode extends DefaultMutableTreeNode {
    

    
  private int type;
  private TreeNodeInfo info;

    
   protected TaskTreeNode(TreeNodeInfo info) {
      super(info.toString());
      type = info.getTaskSummary().getType(); 
      this.info = info;
   }  

    /**
     * Create Task tree node
     */
    public TaskTreeNode(String name, int type) {
       super(name);
       this.type = type;        
    }

    public Icon getIcon() {
       // Type 1 is a scenario or task sequence
       if (type == 1) {
          // Level 1 is a direct child of the root, so top-level type-1 nodes get the scenario icon
          // and deeper ones the sequence icon.
          if (getLevel() == 1) {
           return StdIconFactory.getIconFromCollection("Scenario");                              
          }
          else {
           return StdIconFactory.getIconFromCollection("TaskSequence");              
          }
       }
       else {
          // Matched by display text, so any leaf named exactly "All Tasks" gets the group icon.
          if (toString().equals("All Tasks")) {
            return StdIconFactory.getIconFromCollection("Tasks");                              
          }
          else {
            return StdIconFactory.getIconFromCollection("Task");                                
          }
       }       
    }       

    /**
     * Uses the type, not the child count, so a type-1 node with no children still shows as
     * expandable.
     */
    @Override
    public boolean isLeaf() {
       // Type 0 is a single task
       return (type == 0);
    }

    public TreeNodeInfo getTreeNodeInfo() {
       return info;
    }

    public TaskSummary getTaskSummary() {
       return (info != null ? info.getTaskSummary() : null);
    }

}
