/*
 * Hidden root of the failed-results tree: no user object, the name "Root", one shared icon, and a
 * name-based hashCode that matches the inherited equals.
 */
package com.brinoro.gui.result.failed.tree;

import javax.swing.Icon;

import se.pureit.swing.icons.StdIconFactory;

public class FailedRootTreeNode extends FailedTreeNode 
{

	private static final Icon ICON = StdIconFactory.getIconFromCollection("Root");

	FailedRootTreeNode() 
	{
		super(null);
		this.name = "Root";
	}
	
	public Icon getIcon() 
	{
		return ICON;
	}

	public int hashCode() 
	{		
		return getName().hashCode();
	}

}
