package com.brinoro.gui.monitor.tree;

import javax.swing.Icon;

import se.pureit.swing.util.PureTreeCellRenderer;

/**
 * Shows each BaseTreeNode with its text and its own icon.
 */
class MonitorTreeNodeRenderer extends PureTreeCellRenderer {

	public Icon getNodeIcon(Object value, boolean expanded, boolean leaf) {
		if (value instanceof BaseTreeNode) {
			return ((BaseTreeNode) value).getIcon();
		}
		return null;
	}
}
