/*
 * Tree node wrapping a CollectorModel: it shows the collector icon and is labelled by the model's
 * display name. It always reports itself as a non-leaf, so a collector with no resources still
 * shows as a folder.
 */
package com.brinoro.gui.monitor.tree;

import com.brinoro.monitor.model.CollectorModel;

import javax.swing.Icon;

import se.pureit.swing.icons.StdIconFactory;

public class CollectorTreeNode extends BaseTreeNode {
	private static final Icon ICON = StdIconFactory.getIconFromCollection("MonitorCollector");
	
	CollectorTreeNode(CollectorModel model) {
		super(model);
		
		name = model.getName();
	}

	public Icon getIcon() {
		return ICON;
	}
	
	public boolean isLeaf() {
		return false;
	}

	public CollectorModel getCollectorModel() {
		return (CollectorModel) getUserObject();		
	}
	
	/**
	 * Falls back to the name captured in the constructor when the user object is null.
	 */
	public String toString() {
		if (getCollectorModel() != null)
			return getCollectorModel().getDisplayName();
		else
			return super.toString();
	}

}
