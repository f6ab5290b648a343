package com.brinoro.gui.comparer.timeslot.tree;

import javax.swing.Icon;

import se.pureit.swing.util.PureTreeCellRenderer;

/**
 * Shows each TaskTreeNode with its text and its own icon.
 */
class TaskTreeNodeRenderer extends PureTreeCellRenderer {

    public Icon getNodeIcon(Object value, boolean expanded, boolean leaf) {
        if (value instanceof TaskTreeNode) {
            return ((TaskTreeNode) value).getIcon();
        }
        return null;
    }
}
