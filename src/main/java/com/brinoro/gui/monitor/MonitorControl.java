/*
 * Connects the monitor configuration panel to a result tree and to the table and graph result
 * panels. The result tree has its own MonitorTreeModel, which clear refills from the config
 * panel's tree model. Each selection change in the tree empties both result panels and refills
 * them with the data models that the session's monitor runtime holds for the selected resource
 * nodes. Data is looked up by the pair of a resource node's resource and its parent collector
 * node's collector model, and resources with no data yet are skipped.
 */
package com.brinoro.gui.monitor;

import com.brinoro.gui.monitor.config.MonitorConfigPanel;
import com.brinoro.gui.monitor.result.MonitorGraphResultPanel;
import com.brinoro.gui.monitor.result.MonitorTableResultPanel;
import com.brinoro.gui.monitor.tree.BaseTreeNode;
import com.brinoro.gui.monitor.tree.CollectorTreeNode;
import com.brinoro.gui.monitor.tree.MonitorTree;
import com.brinoro.gui.monitor.tree.MonitorTreeModel;
import com.brinoro.gui.monitor.tree.ResourceTreeNode;
import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.model.ComparerResourceData;
import com.brinoro.monitor.model.MonitorModel;
import com.brinoro.monitor.model.ResourceDataModel;
import com.brinoro.monitor.resource.Resource;
import com.brinoro.monitor.runtime.MonitorRuntime;
import com.brinoro.session.Session;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import se.pureit.swing.xmlactions.ActionManager;

public class MonitorControl extends JPanel {

	private MonitorConfigPanel monitorConfigPanel;
	/**
	 * createTree assigns this model, so it exists once the constructor has run.
	 */
	private MonitorTreeModel monitorResultTreeModel;
	private MonitorTree monitorResultTree;
	
	private MonitorGraphResultPanel monitorGraphResultPanel;
	private MonitorTableResultPanel monitorTableResultPanel;	
	
	public MonitorControl(ActionManager actionManager) {
		monitorConfigPanel = new MonitorConfigPanel(actionManager);		
		monitorResultTree = createTree();
		monitorGraphResultPanel = new MonitorGraphResultPanel();
		monitorTableResultPanel = new MonitorTableResultPanel();
	}
	
	public MonitorConfigPanel getMonitorConfigPanel() {
		return monitorConfigPanel;
	}
	
	public MonitorGraphResultPanel getMonitorGraphResultPanel() {
		return monitorGraphResultPanel;
	}
	
	public MonitorTableResultPanel getMonitorTableResultPanel() {
		return monitorTableResultPanel;
	}
	
	public JComponent createTreePane() {
		JScrollPane scroll = new JScrollPane(monitorResultTree);
		scroll.setPreferredSize(new Dimension(150, 150));
		scroll.setMinimumSize(new Dimension(50, 50));			
		return scroll;
	}
	
	/**
	 * Only the config panel receives the model here; expandAll just opens whatever the result tree
	 * currently holds.
	 */
	public void setModel(MonitorModel monitorModel) {		
		monitorConfigPanel.setModel(monitorModel);					
		monitorResultTree.expandAll();
	}
	
	public void clear() {
		// The result tree is emptied and then copied, so it mirrors the structure the config tree
		// has now.
		monitorResultTreeModel.clear();		
		monitorResultTreeModel.copyModel(monitorConfigPanel.getTreeModel());		
	}
	
	public ComparerResourceData getComparerResourceData() {
		MonitorRuntime monitorRuntime = Session.getSession().getMonitorRuntime();
		ComparerResourceData data = new ComparerResourceData();
		// Every resource node is read, not only the selected ones, and each is keyed by its tree
		// path from the root.
		ResourceTreeNode[] nodes = monitorResultTree.getResourceTreeNodes();
		for (ResourceTreeNode node : nodes) {
			// Each resource node's parent is cast to CollectorTreeNode, and any other parent type
			// throws ClassCastException.
			CollectorTreeNode collectorNode = (CollectorTreeNode)node.getParent();			
			CollectorModel collectorModel = collectorNode.getCollectorModel();			
			Resource resource = node.getResource();
			ResourceDataModel resourceDataModel = monitorRuntime.getResourceDataModel(collectorModel, resource);
			if(resourceDataModel != null) {
				data.addResourceData(new TreePath(node.getPath()),resourceDataModel);								
			}
		}
		return data;
	}	
	
	public ResourceDataModel[] getResourceData() {		
		// Passing false collects every resource node, whatever the selection.
		return getResources(false);		
	}
	
	private MonitorTree createTree() {
		monitorResultTreeModel = new MonitorTreeModel();
		MonitorTree tree = new MonitorTree(monitorResultTreeModel);
		// Disjoint multiple selection lets several resources be shown in the result panels
		// together.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		
		tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener(){
			public void valueChanged(TreeSelectionEvent e) {
				selectionChanged();
			}
		});
		return tree;
	}	
	
	private void selectionChanged() {
		
		// Both panels are cleared before data is added so results from the previous selection do
		// not pile up, and an empty selection leaves them empty.
		monitorTableResultPanel.clear();
		monitorGraphResultPanel.clear();
		
		ResourceDataModel[] resourceDataModels = getResources(true);
		
		monitorTableResultPanel.addResourceData(resourceDataModels);
		monitorGraphResultPanel.addResourceData(resourceDataModels);
	}	
	
	private ResourceDataModel[] getResources(boolean selected) {
		List<ResourceDataModel> models = new ArrayList<ResourceDataModel>();
		MonitorRuntime monitorRuntime = Session.getSession().getMonitorRuntime();		
		// The selection may include collector or other nodes, and the instanceof check keeps only
		// resource nodes; selecting a collector and two of its resources yields at most two
		// models.
		BaseTreeNode[] nodes = selected ? monitorResultTree.getSelectedNodes() : monitorResultTree.getResourceTreeNodes();		
		if (nodes != null && nodes.length > 0) {			
			for (BaseTreeNode node : nodes) {
				if (node instanceof ResourceTreeNode) {
					ResourceTreeNode resourceNode = (ResourceTreeNode) node;
					CollectorTreeNode collectorNode = (CollectorTreeNode) resourceNode.getParent();
					CollectorModel collectorModel = collectorNode.getCollectorModel();
					Resource resource = resourceNode.getResource(); 
					ResourceDataModel resourceDataModel = monitorRuntime.getResourceDataModel(collectorModel, resource);
					if(resourceDataModel != null) {						
						models.add(resourceDataModel);
					}				
				}
			}
		}		
		// A null or empty node array gives an empty array, never null.
		return models.toArray(new ResourceDataModel[models.size()]);
	}
	
}
