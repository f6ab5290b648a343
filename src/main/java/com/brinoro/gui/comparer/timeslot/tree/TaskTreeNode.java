package com.brinoro.gui.comparer.timeslot.tree;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import se.pureit.swing.icons.StdIconFactory;

class TaskTreeNode extends DefaultMutableTreeNode {

    /**
     * Creates a Task Tree node.
     *
     * @param name The name for this node
     */
    TaskTreeNode(String name) {
        super(name);
    }

    /**
     *
     * @return The icon for this tree element.
     */
    public Icon getIcon() {

        // Level 1 is a result set node and level 2 a scenario. Anything deeper that has children
        // is a task sequence.
        if (!isLeaf()) {
            if (getLevel() == 1) {
                return StdIconFactory.getIconFromCollection("ComparerFile");
            } else if (getLevel() == 2) {
                return StdIconFactory.getIconFromCollection("Scenario");
            } else {
                return StdIconFactory.getIconFromCollection("TaskSequence");
            }
        } else {
            // Only a leaf named exactly "All Tasks" gets the group icon. All other leaves get the
            // task icon.
            if (getUserObject().equals("All Tasks")) {
                return StdIconFactory.getIconFromCollection("Tasks");
            }
        }
        return StdIconFactory.getIconFromCollection("Task");
    }

    // A node is a leaf only while it has no children.
    @Override
    public boolean isLeaf() {
        return (this.getChildCount() == 0);
    }
}
