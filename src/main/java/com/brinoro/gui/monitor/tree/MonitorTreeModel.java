/*
 * Tree model that keeps the Swing nodes in step with the backing MonitorModel, CollectorModel and
 * Resource objects. The root holds collector nodes and each collector holds resource nodes. Every
 * insertion re-sorts the parent's children by display text and fires a structure change. Removals
 * update the backing model before detaching the node, and pastes insert copies and register them
 * with the target's model.
 */
package com.brinoro.gui.monitor.tree;

import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.model.CollectorModelFactory;
import com.brinoro.monitor.model.MonitorModel;
import com.brinoro.monitor.resource.Resource;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;

public class MonitorTreeModel extends DefaultTreeModel {
	
	public MonitorTreeModel() {
		super(new RootTreeNode(null));
	}
	
	/**
	 * The new root carries no MonitorModel, so one must be set on it before collectors can be
	 * removed or pasted.
	 */
	public void clear() {
		setRoot(null);
		setRoot(new RootTreeNode(null));
	}

	/**
	 * Appends to the current root without clearing it. Only enabled collectors are copied, and
	 * within them only enabled resources, which keep their ids.
	 */
	public void copyModel(MonitorTreeModel original) {
		RootTreeNode orgRootNode = (RootTreeNode) original.getRoot();
		for (Enumeration collectors = orgRootNode.children(); collectors.hasMoreElements();) {
			CollectorTreeNode orgCollectorNode = (CollectorTreeNode) collectors.nextElement();
			CollectorModel model = CollectorModelFactory.copyCollectorModel(orgCollectorNode.getCollectorModel(), false);
			if (model.isEnabled()) {
				CollectorTreeNode newCollectorNode = addNode((RootTreeNode) getRoot(), model);
				if (orgCollectorNode.getChildCount() >= 0) {
					for (Enumeration resources = orgCollectorNode.children(); resources.hasMoreElements();) {
						ResourceTreeNode orgResourceNode = (ResourceTreeNode) resources.nextElement();
						Resource resource = orgResourceNode.getResource();
						if (resource.isEnabled())
							addNode(newCollectorNode, resource.copyAndKeepId());
					}
				}
			}
		}
	}
	
	public CollectorTreeNode addNode(BaseTreeNode parent, CollectorModel collectorModel) {
		return insertNode(parent, collectorModel, parent.getChildCount());
	}
	
	/**
	 * The index only places the node until sortChildren moves it by display text, so "b" inserted
	 * at index 0 still ends up after "a".
	 */
	private CollectorTreeNode insertNode(BaseTreeNode parent, CollectorModel collectorModel, int index) {
		CollectorTreeNode newNode = new CollectorTreeNode(collectorModel);
		parent.insert(newNode, index);
		parent.sortChildren();
		nodeStructureChanged(parent);
		return newNode;
	}
	
	public ResourceTreeNode addNode(BaseTreeNode parent, Resource resource) {
		return insertNode(parent, resource, parent.getChildCount());
	}
	
	private ResourceTreeNode insertNode(BaseTreeNode parent, Resource resource, int index) {
		ResourceTreeNode newNode = new ResourceTreeNode(resource);
		parent.insert(newNode, index);
		parent.sortChildren();
		nodeStructureChanged(parent);
		return newNode;
	}
	
	/**
	 * Breadth-first order visits all collectors before any resource, so resources come grouped by
	 * collector in sorted order; an empty array means there are none.
	 */
	public ResourceTreeNode[] getResourceTreeNodes() {
		List<ResourceTreeNode> list = new ArrayList<>();
		RootTreeNode root = (RootTreeNode) getRoot();
		for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements();) {
			BaseTreeNode node = (BaseTreeNode) e.nextElement();
			if (node instanceof ResourceTreeNode)
				list.add((ResourceTreeNode) node);
		}
		return list.toArray(new ResourceTreeNode[list.size()]);
	}

	/**
	 * If the parent's MonitorModel or CollectorModel, or the node's own object, is null, neither
	 * the model nor the tree changes; root nodes are ignored.
	 */
	public void removeNode(BaseTreeNode node) {
		if (node instanceof CollectorTreeNode) {
			RootTreeNode parentNode = (RootTreeNode) node.getParent();
			MonitorModel monitorModel = parentNode.getMonitorModel();
			CollectorModel collectorModel = ((CollectorTreeNode) node).getCollectorModel();
			if (monitorModel != null && collectorModel != null) {
				monitorModel.removeCollectorModel(collectorModel);
				removeNodeFromParent(node);
			}
		} else if (node instanceof ResourceTreeNode) {
			CollectorTreeNode parentNode = (CollectorTreeNode) node.getParent();
			CollectorModel collectorModel = parentNode.getCollectorModel();
			Resource resource = ((ResourceTreeNode) node).getResource();
			if (collectorModel != null && resource != null) {
				collectorModel.removeResource(resource);
				removeNodeFromParent(node);
			}
		}
	}

	/**
	 * Returns the result for the last array entry, so it is null when that entry could not be
	 * pasted, even if earlier ones were.
	 */
	public BaseTreeNode pasteNodes(final BaseTreeNode targetNode, final BaseTreeNode[] pasteNodes) {
		BaseTreeNode newNode = null;
		for (BaseTreeNode pasteNode : pasteNodes)
			newNode = pasteNode(targetNode, pasteNode);
		return newNode;
	}
	
	/**
	 * A collector onto the root is appended; a collector onto a collector goes after it under the
	 * root; a resource onto a collector is appended; a resource onto a resource goes after it in
	 * the same collector. Any other pairing returns null.
	 */
	public BaseTreeNode pasteNode(final BaseTreeNode targetNode, final BaseTreeNode pasteNode) {
		if (targetNode instanceof RootTreeNode) {
			if (pasteNode instanceof CollectorTreeNode)
				return pasteNode((RootTreeNode) targetNode, (CollectorTreeNode) pasteNode, targetNode.getChildCount());
		} else if (targetNode instanceof CollectorTreeNode) {
			if (pasteNode instanceof CollectorTreeNode) {
				RootTreeNode parentNode = (RootTreeNode) targetNode.getParent();
				int index = getIndexOfChild(parentNode, targetNode);
				return pasteNode(parentNode, (CollectorTreeNode) pasteNode, index + 1);
			} else if (pasteNode instanceof ResourceTreeNode)
				return pasteNode((CollectorTreeNode) targetNode, (ResourceTreeNode) pasteNode, targetNode.getChildCount());
		} else if (targetNode instanceof ResourceTreeNode) {
			if (pasteNode instanceof ResourceTreeNode) {
				CollectorTreeNode parentNode = (CollectorTreeNode) targetNode.getParent();
				int index = getIndexOfChild(parentNode, targetNode);
				return pasteNode(parentNode, (ResourceTreeNode) pasteNode, index + 1);
			}
		}
		return null;
	}

	/**
	 * Inserts the result of copy() rather than the clipboard's own Resource and registers it with
	 * the target collector's model.
	 */
	private BaseTreeNode pasteNode(CollectorTreeNode parentNode, ResourceTreeNode pasteNode, int index) {
		CollectorModel collectorModel = parentNode.getCollectorModel();
		
		Resource resource = pasteNode.getResource().copy();
		BaseTreeNode newNode = insertNode(parentNode, resource, index);
		collectorModel.addResource(resource);
		nodeChanged(newNode);
		
		return newNode;
	}

	/**
	 * Resource nodes are built from the copied collector model's resources, so the new subtree
	 * mirrors the copy, which is then added to the root's MonitorModel.
	 */
	private BaseTreeNode pasteNode(RootTreeNode parentNode, CollectorTreeNode pasteNode, int index) {
		MonitorModel monitorModel = parentNode.getMonitorModel();
		
		CollectorModel collectorModel = pasteNode.getCollectorModel();
		collectorModel = CollectorModelFactory.copyCollectorModel(collectorModel, true);

		CollectorTreeNode collectorNode = insertNode(parentNode, collectorModel, index);
		
		Resource[] resources = collectorModel.getResources();
		for (Resource resource : resources) {
			BaseTreeNode tmp = addNode(collectorNode, resource);
			nodeChanged(tmp);
		}
		
		monitorModel.addCollectorModel(collectorModel);
		nodeChanged(collectorNode);
		
		return collectorNode;
	}

	/**
	 * With three children, index 2 gives index 1 (the previous sibling) and any other index gives
	 * the next one. An only child or a node without a parent yields null.
	 */
	public BaseTreeNode getSiblingIfDeleted(BaseTreeNode node) {
		if (node instanceof RootTreeNode)
			return null;
		BaseTreeNode parentNode = (BaseTreeNode) node.getParent();
		int siblings = 0;
		int index = 0;
		if (parentNode != null) { 
			siblings = getChildCount(parentNode) - 1;
			index = getIndexOfChild(parentNode, node);
		}
		BaseTreeNode nextNode;
		if (index == siblings)
			nextNode = (BaseTreeNode) node.getPreviousSibling();
		else
			nextNode = (BaseTreeNode) node.getNextSibling();
		return nextNode;
	}
}
