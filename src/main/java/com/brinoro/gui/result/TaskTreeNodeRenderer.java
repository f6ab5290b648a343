package com.brinoro.gui.result;

import javax.swing.Icon;

import se.pureit.swing.util.PureTreeCellRenderer;

/**
 * Shows each TaskTreeNode with its text and its own icon.
 */
public class TaskTreeNodeRenderer extends PureTreeCellRenderer {

    public Icon getNodeIcon(Object value, boolean expanded, boolean leaf) {
        if (value instanceof TaskTreeNode) {
            return ((TaskTreeNode) value).getIcon();
        }
        return null;
    }
}
