package com.brinoro.gui.comparer.monitor.tree;

import javax.swing.Icon;

import se.pureit.swing.util.PureTreeCellRenderer;

/**
 * Shows each MonitorTreeNode with its text and its own icon.
 */
class MonitorTreeNodeRenderer extends PureTreeCellRenderer {

    public Icon getNodeIcon(Object value, boolean expanded, boolean leaf) {
        if (value instanceof MonitorTreeNode) {
            return ((MonitorTreeNode) value).getIcon();
        }
        return null;
    }
}
