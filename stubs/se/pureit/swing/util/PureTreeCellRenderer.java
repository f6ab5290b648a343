/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: a tree renderer that takes each node's icon from getNodeIcon.
 */
package se.pureit.swing.util;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class PureTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * @return the icon for the node, or null to keep the default one
     */
    public Icon getNodeIcon(Object value, boolean expanded, boolean leaf) {
        return null;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Icon icon = getNodeIcon(value, expanded, leaf);
        if (icon != null) {
            setIcon(icon);
        }
        return this;
    }
}
