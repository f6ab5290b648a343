/*
 * Base for the monitor tree's nodes: subclasses set name in their constructors and supply an icon,
 * and the children can be reordered by their display text.
 */
package com.brinoro.gui.monitor.tree;

import java.util.Collections;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class BaseTreeNode extends DefaultMutableTreeNode {
	private static final Comparator ORDERBY_TOSTRING = new Comparator() {
		@Override
		public int compare(Object o1, Object o2) {
			return o1.toString().compareTo(o2.toString());
		}
	};
	
	String name;
	
	BaseTreeNode(Object userObj) {
		super(userObj);
	}

	String getName() {
		return name;
	}
	
	public Icon getIcon() {
		return null;
	}
	
	@Override
	public boolean isLeaf() {
		return false;
	}
	
	/**
	 * Sorts by toString, case-sensitively, so "Zeta" comes before "alpha". A child must be
	 * inserted first, because the children list is null until then.
	 */
	public void sortChildren() {
		Collections.sort(children, ORDERBY_TOSTRING);
	}
	
	@Override
	public String toString() {
		return name;
	}
}
