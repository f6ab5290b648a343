package com.brinoro.gui.monitor.config;

import com.brinoro.gui.monitor.tree.BaseTreeNode;
import com.brinoro.gui.monitor.tree.CollectorTreeNode;
import com.brinoro.gui.monitor.tree.ResourceTreeNode;
import com.brinoro.gui.monitor.tree.RootTreeNode;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import se.pureit.swing.util.JTreeStateHandler;

/**
 * Panel for info about a selected node.
 */
@SuppressWarnings("serial")
class MonitorInfoPanel extends JPanel {
	/**
	 * These names are the card keys that createDataPanel registers; show() must use the same
	 * strings.
	 */
	private static final String EMPTY_PANEL = "empty";
	private static final String MOITOR_ROOT_PANEL = "monitor_root";
	private static final String COLLECTOR_PANEL = "collector";
	private static final String RESOURCE_PANEL = "resource";

	private JPanel infoPanel;
	private CardLayout infoPanelCards;

	private MonitorRootInfoPanel monitorRootInfoPanel;
	private CollectorInfoPanel collectorInfoPanel;
	private ResourceInfoPanel resourceInfoPanel;

	private final JTree jtree;

	public MonitorInfoPanel(JTree jtree) {
		this.jtree = jtree;
		createGUI();
	}

	/**
	 * A null or unrecognised node shows the empty card.
	 */
	public void showInfo(BaseTreeNode node) {
		if (node instanceof RootTreeNode) {
			showInfo((RootTreeNode) node);
		} else if (node instanceof CollectorTreeNode) {
			showInfo((CollectorTreeNode) node);
		} else if (node instanceof ResourceTreeNode) {
			showInfo((ResourceTreeNode) node);
		} else {
			infoPanelCards.show(infoPanel, EMPTY_PANEL);
		}
	}

	public void showEmpty() {
		infoPanelCards.show(infoPanel, EMPTY_PANEL);
	}

	// Selected node name changed.
	void selectedNodeChanged() {
		TreePath treePath = jtree.getSelectionPath();
		if (treePath != null) {

			// Save path to selected node
			JTreeStateHandler stateHandler = new JTreeStateHandler(jtree, true);
			stateHandler.save();

			// Get parent node
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
			BaseTreeNode parent = (BaseTreeNode) node.getParent();

			// Sort children in parent node
			parent.sortChildren();

			// Update parent node
			((DefaultTreeModel) jtree.getModel()).nodeStructureChanged(parent);

			// Update children of a collector node
			if (node instanceof CollectorTreeNode) {
				// The children of a renamed collector are reported as changed so they are
				// repainted as well.
				int nChild = node.getChildCount();
				for (int i=0; i<nChild; i++) {
					TreeNode child = node.getChildAt(i);
					((DefaultTreeModel) jtree.getModel()).nodeChanged(child);
				}
			}

			// Restore path to selected node
			stateHandler.restore();
		}
	}

	private void showInfo(RootTreeNode node) {
		monitorRootInfoPanel.setMonitorModel(node.getMonitorModel());
		infoPanelCards.show(infoPanel, MOITOR_ROOT_PANEL);
	}

	private void showInfo(CollectorTreeNode node) {
		collectorInfoPanel.setCollectorModel(node.getCollectorModel());
		infoPanelCards.show(infoPanel, COLLECTOR_PANEL);
	}

	/**
	 * A resource node's parent must be a CollectorTreeNode, or the cast fails.
	 */
	private void showInfo(ResourceTreeNode node) {
		// Add collectorModel so resourceInfoPanel
		// can add the resource to the collectorModel
		// if the resource is changed in resourceInfoPanel
		CollectorTreeNode parent = (CollectorTreeNode) node.getParent();
		resourceInfoPanel.setCollectorModel(parent.getCollectorModel());

		resourceInfoPanel.setMonitor(node.getResource());
		infoPanelCards.show(infoPanel, RESOURCE_PANEL);
		repaint();
	}

	private void createGUI() {
		setLayout(new BorderLayout());

		add(infoPanel = createDataPanel(), "Center");
	}

	/**
	 * All cards are built once and reused. Each info panel is given this panel as its owner, so it
	 * can call selectedNodeChanged.
	 */
	private JPanel createDataPanel() {

		// Create card panels
		infoPanelCards = new CardLayout();
		JPanel panel = new JPanel(infoPanelCards);

		// Create card panel for empty
		JPanel emptyPanel = new JPanel();
		panel.add(EMPTY_PANEL, emptyPanel);

		// Create card panel for monitor root
		monitorRootInfoPanel = new MonitorRootInfoPanel(this);
		panel.add(MOITOR_ROOT_PANEL, monitorRootInfoPanel);

		// Create card panel for collector
		collectorInfoPanel = new CollectorInfoPanel(this);
		panel.add(COLLECTOR_PANEL, collectorInfoPanel);

		// Create card panel for resource
		resourceInfoPanel = new ResourceInfoPanel(this);
		panel.add(RESOURCE_PANEL, resourceInfoPanel);
		return panel;
	}
}
