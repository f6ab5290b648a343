/*
 * Shows the task summaries from the current session as a tree table whose nodes carry their own
 * selected flag, with Select All and Clear All buttons below it. updateTree pulls the summaries
 * into the model and expands the result. setSelectedNodes and getSelectedNodes move selection in
 * and out as TreePaths, reading and writing the flags on TaskSelectTreeNode. The buttons set every
 * flag at once and redraw the tree while keeping which branches are open.
 */
package com.brinoro.gui.export.wizard.tasktree;

import com.brinoro.gui.result.TaskTreeNodeRenderer;
import com.brinoro.result.ResultAccess;
import com.brinoro.session.Session;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import se.pureit.swing.treetable.PureTreeTable;
import se.pureit.swing.util.JTreeStateHandler;
import se.pureit.swing.util.PureSwingUtil;

/**
 * A panel with the tree table for task select.
 *  
 */
public class TaskSelectTreePanel extends JPanel
{
	private TaskSelectTreeTableModel treeTableModel;
	private PureTreeTable            treeTable;

	/**
	 * Constructor.
	 */
	public TaskSelectTreePanel() {
		// BorderLayout lets the scroll pane take the centre and the button row sit at the bottom.
		super( new BorderLayout() );
		initGUI();
	}
    
	/**
	 * Update tree with new information.
	 */
	public void updateTree() {
		// The model is rebuilt before expanding, so the expansion acts on the newly created nodes.
		updateModelFromSession();
		
		JTree           tree      = treeTable.getTree();
		DefaultMutableTreeNode root      = (DefaultMutableTreeNode) treeTableModel.getRoot();
		// The count comes from PureSwingUtil.getAllChildCount on the root: 49 gives full
		// expansion, while 50 or more opens only two levels.
		if (PureSwingUtil.getAllChildCount( root ) < 50)
            PureSwingUtil.expandTree( tree, root);
		else
			PureSwingUtil.expandTree( tree, root, 2); // Large trees: expand only two levels.
	}
    
	/**
	 * Set the nodes to be selected.
	 * @param newPaths
	 */
	public void setSelectedNodes( TreePath[] newPaths ) {
		// A null array does nothing, and flags already set stay set, because this only ever marks
		// nodes as selected.
		if( newPaths != null ) {
			DefaultMutableTreeNode root          = (DefaultMutableTreeNode) treeTableModel.getRoot();
			for( int i=0; i<newPaths.length; ++i ) {
				setSelectedNode( newPaths[i] );
			}
		}
	}

	private void setSelectedNode( TreePath newPath ) {
		
		// Paths are matched by their string form, which is built from each node's toString, so a
		// path from another tree with the same names in the same order still matches.
		String thePath = newPath.toString();
				
		DefaultMutableTreeNode root          = (DefaultMutableTreeNode) treeTableModel.getRoot();		
		Enumeration            e             = root.breadthFirstEnumeration();
		while( e.hasMoreElements() ) {
			TaskSelectTreeNode node = (TaskSelectTreeNode) e.nextElement();
			
			TreePath thatTreePath = new TreePath(node.getPath());
			String   thatPath     = thatTreePath.toString();
			
			if( thePath.equals( thatPath ) ) {
				node.setSelected( true );
				// The breadth-first walk stops at the first match, so when two nodes share a path
				// string only the shallower one is marked.
				break;
			}
		}
	}
	

	/**
	 * Return the nodes that are selected.
	 * @return array of selected nodes.
	 */
	public TreePath[] getSelectedNodes() {
		List list = new ArrayList();
		
		DefaultMutableTreeNode root          = (DefaultMutableTreeNode) treeTableModel.getRoot();
		// Preorder gives the paths in the top-to-bottom order of the tree, and the root is left
		// out by the isRoot check.
		Enumeration            e             = root.preorderEnumeration();
		
		while( e.hasMoreElements() ) {
			TaskSelectTreeNode node = (TaskSelectTreeNode) e.nextElement();
			if( !node.isRoot() && node.isSelected() ) {
				list.add( new TreePath( node.getPath() ) );
			}
		}
		
		return (TreePath[]) list.toArray( new TreePath[ list.size() ] );
	}

	private void initGUI() {
		createTree();
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().add( treeTable );
		scrollPane.setPreferredSize( new Dimension(200, 300) );
		scrollPane.setMinimumSize( new Dimension(50, 50) );
		add( scrollPane, BorderLayout.CENTER );
		add( createButtonPanel(), BorderLayout.SOUTH );
	}

	private void createTree() {
		treeTableModel = new TaskSelectTreeTableModel();
		treeTable      = new PureTreeTable( treeTableModel );
		treeTable.setResizeColumn( 0 );
		JTree tree     = treeTable.getTree();
		
		tree.setCellRenderer( new TaskTreeNodeRenderer() );
		// With the root hidden, the top-level task nodes show as the first visible rows.
		tree.setRootVisible( false );
	}

	private JPanel createButtonPanel() {
		JButton clearAllButton = new JButton( "Clear All" );
		clearAllButton.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent actionEvent ) {
					selectNodes( false );
				}
		} );
		JButton selectAllButton = new JButton( "Select All" );
		selectAllButton.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent actionEvent ) {
					selectNodes( true );
				}
		} );
		JPanel panel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		panel.add( selectAllButton );
		panel.add( clearAllButton );
		return panel;
	}

	private void selectNodes(boolean doSelect ) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeTableModel.getRoot();
		// The walk includes the hidden root, so its flag changes too, but getSelectedNodes ignores
		// it.
		Enumeration            e    = root.breadthFirstEnumeration();
		while( e.hasMoreElements() ) {
			TaskSelectTreeNode node = (TaskSelectTreeNode) e.nextElement();
			node.setSelected( doSelect );
		}
		// Keep the tree expansion state across the structure change.
		JTreeStateHandler stateHandler = new JTreeStateHandler( treeTable.getTree(), false );
		stateHandler.save();
		// The structure change is fired from the root, so the tree reads every node again and the
		// Export column shows the new flags.
		treeTableModel.fireDataChanged();
		stateHandler.restore();
	}

	private void updateModelFromSession() {
	    ResultAccess resultAccess = Session.getSession().getResultAccess();
		// A null summary list leaves the tree empty, because the model skips adding nodes.
		treeTableModel.rebuildTree(resultAccess.getTaskSummaries());
	}

}
