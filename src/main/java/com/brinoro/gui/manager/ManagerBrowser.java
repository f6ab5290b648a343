/*
 * Splits the panel into a manager tree on the left and a card area on the right. The card area
 * shows a blank card, a disconnect message, or the properties of the one selected node. Four
 * action commands, registered with the given ActionManager, create, recreate, delete and reload
 * tree nodes. enableControls recomputes their enabled state after selection changes and session
 * events. The tree model exists only while the naming connection is up: naming event 1 builds it
 * and event 2 drops it.
 */
package com.brinoro.gui.manager;

import com.brinoro.base.NamingServerInfo;
import com.brinoro.base.WorkerInfo;
import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.gui.props.ObjectPropsEvent;
import com.brinoro.gui.props.ObjectPropsHandler;
import com.brinoro.gui.props.ObjectPropsListener;
import com.brinoro.session.Session;
import com.brinoro.session.event.ExecutionStateChangedEvent;
import com.brinoro.session.event.ManagerStateChangedEvent;
import com.brinoro.session.event.NamingStateChangedEvent;
import com.brinoro.session.event.SessionEventAdapter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import se.pureit.swing.util.ActionCommand;
import se.pureit.swing.util.BackgroundPanel;
import se.pureit.swing.util.WaitIndicator;
import se.pureit.swing.xmlactions.ActionManager;
import se.pureit.util.i18n.I18N;

/**
 * Component for browsing the manager tree and showing the properties
 * of the selected node.
 */
public class ManagerBrowser extends JPanel
{
	/**
	 * Built in initTreePanel; both the selection listener and the props listener read its
	 * selection.
	 */
	private ManagerTree tree;
	/**
	 * Null until a naming connect event runs initTreeModel, and set back to null on disconnect.
	 */
	private ManagerTreeModel treeModel;
	private ObjectPropsHandler propsHandler;
	
	/**
	 * Right-hand area; switchCard shows one of the panels registered under EMPTY, DISCONNECT or
	 * OBJECTPROPS.
	 */
	private JPanel cardsPanel;
	private CardLayout cards;
	private ActionManager actionManager;
	
	// commands
	private ActionCommand createCommand;
	private ActionCommand recreateCommand;
	private ActionCommand cutCommand;
	private ActionCommand reloadCommand;
	
	// cards
	public static final String EMPTY = "empty";
	/**
	 * Card names are the keys under which init registers the three panels with cardsPanel.
	 */
	public static final String DISCONNECT = "disconnect";
	public static final String OBJECTPROPS = "objectprops";
	
	/**
	 * Non-null exactly while a wait indicator is shown; setBusy creates it at most once and
	 * setReady disposes it.
	 */
	private WaitIndicator waiter;

	public ManagerBrowser(ActionManager actionManager)
	{
		super();	
		this.actionManager = actionManager;
		init();
		// The session listener is added after init, so every field its handlers use already
		// exists.
		Session.getSession().getEventManager().addListener(new EventAdapter());
	}

	private void init()
	{
		setLayout(new BorderLayout());
		// The commands must exist before enableControls runs at the end of init.
		initActions();
		JPanel treePanel = initTreePanel();
		JPanel emptyPanel = initEmptyPanel();
		JPanel disconnectPanel = initDisconnectPanel();
		JPanel objectProps = initObjectProps();
		cards = new CardLayout();
		cardsPanel = new JPanel(cards);
		cardsPanel.add(EMPTY, emptyPanel);
		cardsPanel.add(DISCONNECT, disconnectPanel);
		cardsPanel.add(OBJECTPROPS, objectProps);
		JSplitPane hSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
			treePanel, cardsPanel);
		add("Center", hSplit);
		// Starts on the blank card; the props card appears only once exactly one node is selected.
		switchCard(EMPTY);
		enableControls();
	}
	
	private void switchCard(String card)
	{
		cards.show(cardsPanel, card);
	}

	private void initActions()
	{
		createCommand = new ActionCommand(this, "create-command") {
			public void execute() { createChildNodes(); }            
        };
		recreateCommand = new ActionCommand(this, "recreate-workers-command") {
			public void execute() { recreateNodes(); }            
        };
		cutCommand = new ActionCommand(this, "cut-command") {
			public void execute() { deleteNodes(); }            
        };
		reloadCommand = new ActionCommand(this, "reload-command") {
			public void execute() { updateNodes(); }            
        };
        actionManager.addActionCommand(createCommand);
        actionManager.addActionCommand(recreateCommand);
        actionManager.addActionCommand(cutCommand);
        actionManager.addActionCommand(reloadCommand);
	}
	
	private JPanel initTreePanel()
	{
        TreeSelectionModel selectModel;
        JPanel treePanel = new JPanel(new BorderLayout());
        // Expands two levels after each reload: the root and its non-leaf children.
        tree = new ManagerTree(true, 2);
        
        selectModel = tree.getSelectionModel();
        // Lets several unrelated nodes be selected, which create and delete then act on together.
        selectModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        selectModel.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e)
			{
				enableControls();
				// With none or several nodes selected, the blank card is shown and the props
				// handler is given null.
				if (tree.getSelectionCount() == 1) {
					switchCard(OBJECTPROPS);
					showObjectProps();
				} else {
					switchCard(EMPTY);
					propsHandler.showObject(null);
				}
			}
		});
		JScrollPane scrollPane = new JScrollPane(tree);
		scrollPane.setPreferredSize(new Dimension(200, 100));
		scrollPane.setMinimumSize(new Dimension(100, 100));
		
		treePanel.add(scrollPane, "Center");
		return treePanel;
	}

	private JPanel initObjectProps()
	{
        JPanel main = new JPanel(new BorderLayout()); 
        propsHandler = new ObjectPropsHandler();
        propsHandler.addObjectPropsListener(new ObjectPropsListener() {
			public void valuesChanged(ObjectPropsEvent e) {
				// update any modified tree node
				BasicTreeNode node = tree.getSelectedNode();
				// Only a selected worker node is notified with nodeChanged; other node types are
				// left as they are.
				if (node instanceof com.brinoro.gui.manager.WorkerTreeNode) {
					((com.brinoro.gui.manager.WorkerTreeNode) node).nodeChanged();
				}
			}
		});
		main.add(propsHandler, BorderLayout.CENTER);
		return main;
	}
	
	
	/**
	 * Reloads the given node from the session through the model, or the root when node is null.
	 */
	protected void reloadTreeModel(BasicTreeNode node) 
	{
		treeModel.reloadFromSesssion(node);
	}

	private void createChildNodes()
	{
		// Creation needs a selection of only managers or only workers.
		if (! isManagerOrWorkerOnlySelected()) return;
	 	BasicTreeNode[] nodes = tree.getSelectedNodes();
		if (nodes == null) return;
		// The second argument is true unless every selected node is a worker.
		AddWorkerPane pane = AddWorkerPane.showDialog(this,	! isWorkerOnlySelected());
		if (pane == null) return;   // cancel
		createChildNodes(nodes, pane.getNoOfWorkers(), pane.getNoOfThreads());
	}
	
	private void recreateNodes() 
	{
		// The indicator stays until the next manager state event reaches EventAdapter, which calls
		// setReady.
		setBusy();
		BasicTreeNode[] nodes = getAllManagerNodes();
		if (nodes != null) {
			for(int i = 0; i < nodes.length; i++) {
				// delete all worker sub nodes to managernode
				BasicTreeNode managerNode = nodes[i];
				// Children are removed from the last index down, so each remaining index stays
				// valid, while childIndices ends up ascending as nodesWereRemoved expects. With
				// three children, indices 2, 1, 0 are removed and childIndices is {0, 1, 2}.
				int nNodes = managerNode.getChildCount();
			    int childIndices[] = new int[nNodes];
			    Object removedChildren[] = new Object[nNodes];
				for (int j = nNodes -1; j > -1; j--) {
			        childIndices[j] = j;
			        removedChildren[j] = managerNode.getChildAt(j);
			        managerNode.remove(j);
				}
			    treeModel.nodesWereRemoved(managerNode, childIndices, removedChildren);
			}
		}
		// Only after every manager shows no workers is the manager proxy asked to restart them.
		Session.getSession().getManagerProxy().restartWorkers();
	}
	
	/**
	 * Each selected node gets the same counts; ManagerTreeModel decides how they are used per node
	 * type.
	 */
	private void createChildNodes(BasicTreeNode[] nodes, int noOfWorkers, int noOfThreads)
	{
		setBusy();
		for(int i = 0; i < nodes.length; i++) {
			treeModel.createChildNodes(nodes[i], noOfWorkers, noOfThreads);
		}
	}
	
	private void deleteNodes()
	{
		BasicTreeNode[] nodes = null;
	 	// A selection of only workers and worker threads is deleted without asking; any other node
	 	// in it brings up the confirm dialog.
	 	if (isWorkerOrWorkerThreadOnlySelected()) {
	 		nodes = tree.getSelectedNodes();
	 	} else {
			boolean isNamingSelected = isNamingSelected();
			int res = confirmDeleteOfManagers();
			// Option 0 deletes managers together with their workers and threads, and option 1
			// deletes only workers and threads. Option 2 cancels. Closing the dialog gives -1,
			// which falls to default and leaves nodes null, so nothing is removed.
			switch(res) {
				case 0: 
					if (isNamingSelected) {
						// With the naming root selected, every manager under it is deleted, not
						// just the selected ones.
						nodes = getAllManagerNodes();
					} else {
						nodes = getSelectedNodes(true, true, true);
					}
					break;
				case 1: 
					nodes = getSelectedNodes(false, true, true);
					break;
				case 2: // cancel
					return;
				default:
					break;
			}
	 	}	 
		setBusy();
		// Clearing fires the selection listener, which shows the blank card and gives the props
		// handler null before any node leaves the tree.
		tree.clearSelection();  // clear before removing nodes
		if (nodes != null) {
			// Walks the array from its end, so in a combined list managers go first, then workers,
			// then threads.
			for (int i = nodes.length - 1; i >= 0; i--) {
				treeModel.removeNode(nodes[i]);
			}
		}
		// The indicator is disposed right after the removals rather than waiting for a session
		// event.
		setReady();
	}
	private int confirmDeleteOfManagers() 
	{
		Object[] options = { 
			getText("confirmDeleteAll"),
			getText("confirmDeleteWorkers"),
			getText("confirmDeleteCancel")};
		// Returns the index of the chosen option, with the workers-only choice preselected, or -1
		// when the dialog is closed.
		return JOptionPane.showOptionDialog(
			this,
			getText("confirmDelete"),
			getText("confirmDeleteLabel"),
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			null,
			options,
			options[1]);
	}

	/**
	 * Without a selection the whole tree is reloaded from the root; otherwise each selected node
	 * is reloaded, from the last one back.
	 */
	public void updateNodes() 
	{
		BasicTreeNode[] nodes = tree.getSelectedNodes();
		if (nodes == null) {
			reloadTreeModel(null);
		} else {
			for (int i = nodes.length - 1; i >= 0; i--) {
				reloadTreeModel(nodes[i]);
			}
		}
	}

	private void showObjectProps()
	{
		// Uses the first selected path; managerStateChanged calls this whatever the selection
		// count is.
		BasicTreeNode node = tree.getSelectedNode();
		if (node == null) return;
		// A worker thread is shown with its parent worker's info, so its parent must be a
		// WorkerTreeNode.
		if (node instanceof WorkerThreadTreeNode) {
			WorkerTreeNode parent = (WorkerTreeNode) node.getParent();
			WorkerInfo workerInfo = (WorkerInfo) parent.getUserObject();
	        WorkerThreadInfo threadInfo = (WorkerThreadInfo) node.getUserObject();
	        propsHandler.showObject(workerInfo, threadInfo);
	        
		} else if (node instanceof NamingTreeNode) {
			// A naming node is shown with its task space info alongside the server info.
			NamingServerInfo namingInfo = (NamingServerInfo) node.getUserObject();
	        propsHandler.showObject(namingInfo, 
	        	((NamingTreeNode) node).getTaskSpaceInfo());
		} else {
			// Any other node shows just its user object.
			propsHandler.showObject(node.getUserObject());
		}			
	}
	
	private void setBusy()
	{
		// A second setBusy while busy keeps the existing indicator instead of opening another.
		if (waiter == null) {
			waiter = new WaitIndicator(this);
		}
	}
	
	private void setReady()
	{
		if (waiter != null) {
			waiter.dispose();
			waiter = null;
		}
	}	
	
	private JPanel initEmptyPanel()
	{
		JPanel emptyPanel = new JPanel();
		return emptyPanel;
	}
	
	private JPanel initDisconnectPanel()
	{
		String msg = getText("disconnectmsg");
		BackgroundPanel bgPanel = new BackgroundPanel();
		bgPanel.setLabel(msg, Color.red);
		return bgPanel;
	}	
	
	private void initTreeModel()
	{
		// Builds a fresh model rooted at the naming server node and loads it from the session on
		// each naming connect event.
		NamingServerInfo info = Session.getSession().getNamingRef().getServerInfo();
		treeModel = new ManagerTreeModel(new NamingTreeNode(info));
		tree.setModel(treeModel);
		reloadTreeModel(null);
	}
	
	private void removeTreeModel()
	{
		// A null literal picks the ManagerTreeModel overload, so the model shared by all
		// ManagerTree instances is cleared too.
		tree.setModel(null);
		treeModel = null;
	}
	
	private void enableControls()
	{
		// Recreate and reload need only a connection; create and cut also need a suitable
		// selection.
		boolean connected = Session.getSession().isConnected();
		boolean selection = tree.getSelectionCount() > 0;
		createCommand.setEnabled(connected && selection && isManagerOrWorkerOnlySelected());
		recreateCommand.setEnabled(connected);
		cutCommand.setEnabled(connected && selection && isAnyWorkerOrWorkerThreadSelected());
		reloadCommand.setEnabled(connected);		
	}
	
	private boolean isAnyWorkerOrWorkerThreadSelected()
	{
		BasicTreeNode[] nodes = tree.getSelectedNodes();
		if (nodes == null) return false;
		for(int i = 0; i < nodes.length; i++) {
			if (nodes[i] instanceof WorkerTreeNode
				|| nodes[i] instanceof WorkerThreadTreeNode) return true;
		}
		return true;
	}
	
	private boolean isWorkerOnlySelected()
	{
		// False for an empty selection; true only if every selected node is a worker.
		BasicTreeNode[] nodes = tree.getSelectedNodes();
		if (nodes == null) return false;
		for(int i = 0; i < nodes.length; i++) {
			if (! (nodes[i] instanceof WorkerTreeNode)) return false;
		}
		return true;
	}

	private boolean isWorkerOrWorkerThreadOnlySelected()
	{
		// False for an empty selection; true only if every selected node is a worker or a worker
		// thread.
		BasicTreeNode[] nodes = tree.getSelectedNodes();
		if (nodes == null) return false;
		for(int i = 0; i < nodes.length; i++) {
			if (nodes[i] instanceof WorkerTreeNode || nodes[i] instanceof WorkerThreadTreeNode) {
				continue;
			}
			return false;
		}
		return true;
	}


	private boolean isNamingSelected()
	{
		// True if any selected node is the naming node.
		BasicTreeNode[] nodes = tree.getSelectedNodes();
		if (nodes == null) return false;
		for(int i = 0; i < nodes.length; i++) {
			if (nodes[i] instanceof NamingTreeNode) {
				return true;
			}
		}
		return false;
	}
	

	private boolean isManagerOrWorkerOnlySelected()
	{
    	// selected nodes must be of same type manager or workers only and present
		BasicTreeNode[] nodes = tree.getSelectedNodes();
		if (nodes == null) return false;
		boolean managersSelected = false;
		boolean workersSelected = false;
		for(int i = 0; i < nodes.length; i++) {
			if (nodes[i] instanceof ManagerTreeNode) {
				managersSelected = true;
			} else if (nodes[i] instanceof WorkerTreeNode) {
				workersSelected = true;
			}
		}
		// Exclusive or: true with managers but no workers, or with workers but no managers; other
		// node types don't count. Manager plus worker gives false, and manager plus worker thread
		// gives true.
		return managersSelected ^ workersSelected;
	}
	
	private BasicTreeNode[] getSelectedNodes(boolean manager, boolean worker, boolean threads)
	{
		// threads: all selected worker-threads
		// worker: all selected workers and all workers belonging to a selected manager
		// manager: all selected managers
		BasicTreeNode[] nodes = tree.getSelectedNodes();
		if (nodes == null) return null;
		Vector tmpNodes = new Vector();
		BasicTreeNode node;
	  
		if (threads) {
			for(int i = 0; i < nodes.length; i++) {			
				if (nodes[i] instanceof WorkerThreadTreeNode) {
					tmpNodes.addElement(nodes[i]);
				}
			}
		}
		if (worker) {
			for(int i = 0; i < nodes.length; i++) {			
				if (nodes[i] instanceof WorkerTreeNode) {
					tmpNodes.addElement(nodes[i]);
				}
				if (nodes[i] instanceof ManagerTreeNode) {
					// Every child of a selected manager is taken, whether or not it is itself
					// selected.
					Enumeration e = ((BasicTreeNode) nodes[i]).children();
					while (e.hasMoreElements()) {
						node = (BasicTreeNode) e.nextElement();
						tmpNodes.addElement(node);
					}
				}
			}
		}
		if (manager) {
			for(int i = 0; i < nodes.length; i++) {			
				if (nodes[i] instanceof ManagerTreeNode) {
					tmpNodes.addElement(nodes[i]);
				}
			}
		}
		nodes = new BasicTreeNode[tmpNodes.size()];
		tmpNodes.copyInto(nodes);
		return nodes;
	}
	/**
	 * Return all manager nodes present in tree.
	 */
	private BasicTreeNode[] getAllManagerNodes()
	{
		BasicTreeNode[] nodes = null;
		BasicTreeNode node;		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
	 	// Returns null when the root has no children, but an empty array when none of its children
	 	// are managers. Needs a non-null treeModel.
	 	if (root.getChildCount() <= 0) return null;
		Vector tmpNodes = new Vector();
		Enumeration e = root.children();
		while (e.hasMoreElements()) {
			node = (BasicTreeNode) e.nextElement();
			if (node instanceof ManagerTreeNode) {
				tmpNodes.addElement(node);
			}
		}
		nodes = new BasicTreeNode[tmpNodes.size()];
		tmpNodes.copyInto(nodes);
		return nodes;		
	}
		
	/**
	 * Reacts to session events by reloading tree parts and refreshing the props view and the
	 * enabled commands.
	 */
	class EventAdapter extends SessionEventAdapter
	{
		public void managerStateChanged(ManagerStateChangedEvent e)
		{
			// Type 1 carries a manager id, and only that manager's children are reloaded, only
			// while a model exists. Every type then refreshes the props and ends the busy state
			// left by create or recreate.
			if (e.getType() == 1 && treeModel != null) {
				BasicTreeNode nodeToLoad = 
					treeModel.findManagerNode(e.getId());
				if (nodeToLoad != null) {
					treeModel.loadChildren(nodeToLoad);				
				}
			}
			showObjectProps();
			setReady();
		}
		
		public void executionStateChanged(ExecutionStateChangedEvent e)
		{
			// Only types 0 and 2 change the command states; others are ignored.
			switch(e.getType()){
				case 0:
					enableControls();
					break;
		
				case 2:
					enableControls();
					break;
					
				default:
					break;
			}
		}
		public void namingStateChanged(NamingStateChangedEvent e)
		{
			// Event 1 builds the model and shows the blank card, and event 2 drops it and shows
			// the disconnect card. Both then update the commands.
			if (e.getEvent() == 1) {
				initTreeModel();
				switchCard(EMPTY);
				updateNodes();
			} else if (e.getEvent() == 2) {
				removeTreeModel();
				switchCard(DISCONNECT);
			}
			enableControls();
		}		
	}
	
	private static String getText(String key)
    {
        // Looks up the localized text for the given key under this class.
        return I18N.getString(ManagerBrowser.class, key);
    }
}
