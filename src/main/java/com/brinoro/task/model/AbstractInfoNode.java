package com.brinoro.task.model;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Base of all nodes in the scenario tree: a named tree node. The tree is serialized with the
 * model, so nodes hold no GUI objects.
 */
public abstract class AbstractInfoNode extends DefaultMutableTreeNode {

    private String name;

    protected AbstractInfoNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the number of task nodes below this node, nested sequences included
     */
    public int getNumberOfTasks() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            AbstractInfoNode child = (AbstractInfoNode) getChildAt(i);
            count += child instanceof TaskNode ? 1 : child.getNumberOfTasks();
        }
        return count;
    }

    @Override
    public String toString() {
        return name;
    }
}
