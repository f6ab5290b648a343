/*
 * Shows the manager tree with angled lines, tooltips and a status-aware renderer, and keeps it in
 * step with session events. Its model is static and shared by all instances, so setModel on one
 * tree sets what trees created later start with. Reloads happen only while the tree is displayed,
 * tracked by an ancestor listener. During a reload selection events are muted, the selection is
 * saved and restored, and the tree is expanded a fixed number of levels.
 */
package com.brinoro.gui.manager;

import com.brinoro.session.Session;
import com.brinoro.session.event.ManagerStateChangedEvent;
import com.brinoro.session.event.SessionEventAdapter;
import com.brinoro.session.event.UserPropertiesChangedEvent;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

public class ManagerTree extends JTree
{
	private int alwaysExpandLevels = 1;
	private boolean displayed = false;
	/**
	 * Shared by every ManagerTree; the ManagerTreeModel overload of setModel writes it.
	 */
	private static ManagerTreeModel sharedTreeModel;
	private ManagerTreeSelectionModel selectionModel;

	public ManagerTree()
	{
		this(true, 1);
	}

	/**
	 * If alwaysExpandLevels > 0, expand tree n levels after a tree reload
	 */
	public ManagerTree(boolean includeStatusInfo, int alwaysExpandLevels)
	{
		super();

		this.alwaysExpandLevels = alwaysExpandLevels;

		// A new tree starts with whatever model was last stored, which may be null.
		setModel(sharedTreeModel);
		setSelectionModel(selectionModel = new ManagerTreeSelectionModel());

		setRootVisible(true);
		putClientProperty("JTree.lineStyle", "Angled");
		setCellRenderer(new TreeNodeRenderer(includeStatusInfo));
		ToolTipManager.sharedInstance().registerComponent(this);

		addAncestorListener(new AncestorListener()
		{
			public void ancestorAdded(AncestorEvent e)
			{
				displayed = true;
				// Reloads on being shown, since reloads are skipped while not displayed.
				reloadFromSesssion();
			}
			public void ancestorMoved(AncestorEvent e) {}
			public void ancestorRemoved(AncestorEvent e)
			{
				displayed = false;
			}
		});

		Session.getSession().getEventManager().addListener(new SessionEventAdapter()
		{
			public void managerStateChanged(ManagerStateChangedEvent e)
			{
				// Type 1 names one manager; if it isn't found, nodeToLoad stays null and the model
				// reloads from the root.
				if (e.getType() == 1) {					
					BasicTreeNode nodeToLoad = null;
					if (sharedTreeModel != null) {
						nodeToLoad = sharedTreeModel.findManagerNode(e.getId());
					}
					reloadTree(nodeToLoad);
				} else {
					reloadTree(null);
				}
			}
			public void userPropertiesChanged(UserPropertiesChangedEvent e)
			{
				reloadFromSesssion();
			}
		});
	}

	public void resetSharedModel()
	{
		if (sharedTreeModel != super.getModel())
			super.setModel(sharedTreeModel);
	}

	/**
	 * Overloads JTree.setModel(TreeModel) rather than overriding it; a null literal argument
	 * selects this method as the more specific one.
	 */
	public void setModel(ManagerTreeModel model)
	{
		sharedTreeModel = model;
		super.setModel(sharedTreeModel);
	}

	public BasicTreeNode getSelectedNode()
	{
		// With several paths selected, only the first is returned.
		TreePath selPath = getSelectionPath();
		if (selPath != null)
			return (BasicTreeNode) selPath.getLastPathComponent();
		return null;
	}

	public BasicTreeNode[] getSelectedNodes()
	{
		TreePath[] selPaths = getSelectionPaths();
		if (selPaths == null) return null;
		BasicTreeNode[] nodes = new BasicTreeNode[selPaths.length];
		for(int i = 0; i < selPaths.length; i++) {
			nodes[i] = (BasicTreeNode) selPaths[i].getLastPathComponent();
		}
		return nodes;
	}

	protected void reloadFromSesssion()
	{
		if (displayed) {
			ManagerTreeModel treeModel = (ManagerTreeModel) getModel();
			if (treeModel != null) {
				treeModel.reloadFromSesssion(null);
			}
		}
	}

	void reloadTree(BasicTreeNode nodeToLoad)
	{
		if (displayed) {
			reloadTree(nodeToLoad, alwaysExpandLevels);
		}
	}

	void reloadTree(BasicTreeNode node, int expandLevels)
	{
		// Muting keeps selection listeners from reacting while the selection is cleared and
		// restored.
		selectionModel.setFireEvents(false);
    	TreePath[] selPaths = getSelectionPaths();
		clearSelection();

		// do the reload of children
		ManagerTreeModel treeModel = (ManagerTreeModel) getModel();
		if (treeModel == null) {
			// Events are switched back on before the early return, so the tree does not stay
			// muted.
			selectionModel.setFireEvents(true);
			return;
		}
		treeModel.loadChildren(node);

		if (expandLevels > 0) { // expand root n levels
			expandRoot(expandLevels);
		}
		if (selPaths != null) {
			setSelectionPaths(selPaths); // restore selections
    	}
		selectionModel.setFireEvents(true);
	}

	/** Expand rootpart of tree */
	private void expandRoot(int levels)
	{
		ManagerTreeModel treeModel = (ManagerTreeModel) getModel();
		expandSubPath((DefaultMutableTreeNode) treeModel.getRoot(), levels);
	}

	private void expandSubPath(DefaultMutableTreeNode node, int level)
	{
		// With 2 levels the root is expanded, each non-leaf child gets level 1 and is expanded,
		// and grandchildren get level 0 and stop.
		if (level <= 0) return;
		// expand current node
		expandPath(new TreePath(node.getPath()));
		for(int i = 0; i < node.getChildCount(); i++) { // expand children
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(i);
			if (!childNode.isLeaf()) {
				expandSubPath(childNode, level - 1);
			}
		}
	}
	
	class ManagerTreeSelectionModel extends DefaultTreeSelectionModel
	{
		private boolean fireEvent = true;
		/**
	   	 * Enable/disable the firing of events
	   	 */
		void setFireEvents(boolean fireEvent) { this.fireEvent = fireEvent; }

		protected void fireValueChanged(TreeSelectionEvent e)
	    {
			// Only the notification is suppressed; the selection itself still changes.
			if (fireEvent) super.fireValueChanged(e);		
		}
	}	
}
