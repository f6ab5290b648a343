package com.brinoro.gui.result.failed.tree;

import javax.swing.Icon;

import se.pureit.swing.util.PureTreeCellRenderer;

/**
 * Shows each FailedTreeNode with its text and its own icon.
 */
class FailedTreeNodeRenderer extends PureTreeCellRenderer {

	public Icon getNodeIcon(Object value, boolean expanded, boolean leaf) {
		if (value instanceof FailedTreeNode) {
			return ((FailedTreeNode) value).getIcon();
		}
		return null;
	}
}
