/*
 * Placeholder child shown with an animated icon while a results fetch runs. It is a leaf with no
 * children, and the model's populate removes it.
 */
package com.brinoro.gui.result.failed.tree;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import se.pureit.swing.icons.AnimatedIcon;
import se.pureit.swing.icons.IconFactory;

class LoadingTreeNode extends FailedTreeNode 
{
	private static String ICON_PATH = "/com/brinoro/gui/icons/animatedProgressRed.gif";

	private static Icon LOADING_ICON = new AnimatedIcon(new ImageIcon(IconFactory.getInstance().getImage(ICON_PATH)));
	
	public LoadingTreeNode()
	{
		super(null);
		this.name = "Loading...";
	}

	public Icon getIcon() 
	{
		return LOADING_ICON;
	}
	
	public boolean isLeaf() 
	{
		return true;
	}

	@Override
	public int getChildCount() {
		return 0;
	}

}
