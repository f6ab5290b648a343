/*
 * Base node for the manager tree. It routes adds and removals through the ManagerTreeModel given
 * to setModel, so setModel must be called before add or removeTaggedChildren. It keeps a map from
 * each child's getId to that child, updated in insert and remove. Refreshing is mark and sweep:
 * tag every child, untag the ones still present, then remove the ones still tagged. The load,
 * reload and remove hooks do nothing here.
 */
package com.brinoro.gui.manager;

import java.awt.Color;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import se.pureit.util.i18n.I18N;

public class BasicTreeNode extends DefaultMutableTreeNode
{
	private ManagerTreeModel model;
	private boolean doRemove;
	/**
	 * Keyed by getId, which returns "dummy" here, so unless a subclass overrides it all children
	 * share one key and a later insert replaces the earlier entry.
	 */
	private HashMap childMap = new HashMap();
	
	public BasicTreeNode(Object object) {
		super( object );
	}

	public void setModel(ManagerTreeModel model) {
		this.model = model;
	}
	
	public ManagerTreeModel getModel() {
		return model;
	}
	
	public void reload() {
	}

	public void loadChildren() {
	}

	public void createChild( int noOfChildren, int noGrandChildren )
	{
	}

	public void remove() {
	}

	public void add( BasicTreeNode childNode ) {
		// The child is appended at the end through the model rather than inserted directly.
		model.insertNodeInto( childNode, this, getChildCount() );
	}
	
	/**
	 * Return the marked to be removed state.
	 */
	protected boolean isTaggedForRemove( ) {
		return doRemove;
	}

	/**
	 * Mark/unmark the node to be removed.
	 * @param tag
	 */
	protected void tagToBeRemoved( boolean tag ) {
		doRemove = tag;
	}

	/**
	 * Mark all children to be removed.
	 */
	protected void tagChildrenToBeRemoved( ) {
		Enumeration e = children();
		while( e.hasMoreElements( ) ) {
			BasicTreeNode node = (BasicTreeNode) e.nextElement( );
			node.tagToBeRemoved( true );
		}
	}

	/**
	 * Remove all children tagged to be removed.
	 */
	protected void removeTaggedChildren( ) {
		// The loop runs from the last index down, so removing a child does not shift the indices
		// still to be visited.
		for( int i=super.getChildCount()-1; i>=0; --i ) {
			BasicTreeNode node = (BasicTreeNode) getChildAt( i );
			if( node.isTaggedForRemove( ) ) {
				model.removeNodeFromParent( node );
			}
		}
	}


	public BasicTreeNode findChild( String id ) {
		return (BasicTreeNode) childMap.get( id );
	}

	public void insert(MutableTreeNode newChild, int childIndex) {
		super.insert( newChild, childIndex );
		BasicTreeNode node = (BasicTreeNode) newChild;
		childMap.put( node.getId(), node );
	}
	
	public void remove(int childIndex) {
		BasicTreeNode node = (BasicTreeNode) getChildAt( childIndex );
		// The map entry is dropped only if it points to this exact node, because a later child
		// with the same id may have replaced it.
		if( childMap.get( node.getId() ) == node ) {
			childMap.remove( node.getId() );
		}
		super.remove( childIndex );
	}
	
	public boolean isLeaf() {
		// The node reports itself as a non-leaf even when it has no children.
		return false;
	}
	
	public Icon getIcon() {
	    return null;
	}

	public String getId() {
		return "dummy";
	}
	
    public String getStatusAsString()
    {
        return null;
    }
    
    public Color getStatusColor()
    {
        return null;
    }
    
	protected String getText( String key ) {
		return I18N.getString( BasicTreeNode.class, key );
	}

}
