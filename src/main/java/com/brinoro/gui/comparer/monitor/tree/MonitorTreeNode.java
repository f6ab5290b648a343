/*
 * A tree node that carries an optional ResourceDataModel and picks its icon from its position: a
 * result-set node at level 1, an inner node below that, or a leaf.
 */
package com.brinoro.gui.comparer.monitor.tree;

import com.brinoro.monitor.model.ResourceDataModel;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import se.pureit.swing.icons.StdIconFactory;

public class MonitorTreeNode extends DefaultMutableTreeNode {
    private ResourceDataModel model;

    MonitorTreeNode(String name) {
        super(name);
    }

    public ResourceDataModel getModel() {
        return model;
    }

    public void setModel(ResourceDataModel model) {
        this.model = model;
    }

    public Icon getIcon() {
        if (!this.isLeaf()) {
            if (getLevel() == 1)
                return StdIconFactory.getIconFromCollection("ComparerFile");
            return StdIconFactory.getIconFromCollection("MonitorCollector");
        }
        return StdIconFactory.getIconFromCollection("MonitorResource");
    }

    public boolean isLeaf() {
        // Based on child count alone, so a result-set node with no children counts as a leaf and
        // gets the resource icon.
        return getChildCount() == 0;
    }

}
