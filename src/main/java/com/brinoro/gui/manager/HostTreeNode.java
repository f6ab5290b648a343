/*
 * Tree node that records whether its children have been loaded and always reports itself as a
 * non-leaf, even when empty.
 */
package com.brinoro.gui.manager;

import javax.swing.tree.DefaultMutableTreeNode;

public class HostTreeNode extends DefaultMutableTreeNode
{
	protected boolean hasLoaded;

	public HostTreeNode(Object object) {
		super( object );
	}

	public void setLoaded( boolean bool ) {
		hasLoaded = bool;
	}
	
	public boolean isLoaded() {
		return hasLoaded;
	}
	

	public boolean isLeaf() {
		return false;
	}

}
