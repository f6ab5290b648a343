/*
 * Leaf node wrapping a Resource, shown with the resource icon and labelled by its alias, or by the
 * name captured at construction when the alias is null or empty.
 */
package com.brinoro.gui.monitor.tree;

import com.brinoro.monitor.resource.Resource;

import javax.swing.Icon;

import se.pureit.swing.icons.StdIconFactory;

public class ResourceTreeNode extends BaseTreeNode {
	private static final Icon ICON = StdIconFactory.getIconFromCollection("MonitorResource");
	
	ResourceTreeNode(Resource info) {
		super(info);
		
		name = info.getName();
	}

	public Icon getIcon() {
		return ICON;
	}

	public boolean isLeaf() {
		return true;
	}
	
	public Resource getResource() {
		return (Resource) getUserObject();		
	}

	public String toString() {
		String str = getResource().getAlias();
		if (str == null || str.length() <= 0)
			str = name;
		return str;
	}
}
