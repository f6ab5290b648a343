/*
 * Draws tree cells using each BasicTreeNode's own icon. When built with status info enabled, it
 * appends the node's status text in parentheses and paints the label in the node's status colour.
 */
package com.brinoro.gui.manager;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;

import se.pureit.swing.util.PureTreeCellRenderer;

public class TreeNodeRenderer extends PureTreeCellRenderer {
	
	/**
	 * This is fixed at construction, and false shows only the plain label and icon.
	 */
	private boolean includeStatusInfo;
	
	public TreeNodeRenderer(boolean includeStatusInfo) {
		this.includeStatusInfo = includeStatusInfo;
	}
	
	public Icon getNodeIcon(Object value, boolean expanded, boolean leaf) {
		// Values that are not BasicTreeNodes get no icon.
		if(value instanceof BasicTreeNode)
			return ((BasicTreeNode)value).getIcon();
		return null;
	}
	
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		Component comp = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if(includeStatusInfo && value instanceof BasicTreeNode) {
			BasicTreeNode node = (BasicTreeNode)value;
			if(node.getStatusAsString() != null) {
				String stringValue = getText();
				// For example, the label w1 with status text stopped becomes w1 (stopped).
				stringValue = stringValue + " (" + node.getStatusAsString() + ")";
				setText(stringValue);
			}
			if(node.getStatusColor() != null) {
				comp.setForeground(node.getStatusColor());
			}			
		}
		return comp;
	}
	
}
