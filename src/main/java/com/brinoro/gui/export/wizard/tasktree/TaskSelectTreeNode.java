package com.brinoro.gui.export.wizard.tasktree;

import com.brinoro.gui.result.TaskTreeNode;

/**
 * A tree node that contains a couple of attributes additional to
 * the default node (toString()).
 *  
 */
public class TaskSelectTreeNode extends TaskTreeNode
{
	/**
	 * Starts false, and rebuildTree creates fresh nodes, so earlier selections are lost unless
	 * setSelectedNodes applies them again.
	 */
	private boolean isSelected;

	/**
	 * Constructor.
	 * 
	 * @param name the name of the node
	 * @param type the type of session object this node represents.
	 */
	public TaskSelectTreeNode( String name, int type ) {
		super( name, type );
	}
    
	/**
	 * Set the selection state of this node.
	 * @param newValue
	 */
	public void setSelected( boolean newValue ) {
		isSelected = newValue;
	}

	/**
	 * Get the selection state of this node.
	 * @return <code>true</code> if selected.
	 */
	public boolean isSelected() {
		return isSelected;
	}
	


}
