package com.brinoro.task.model.gui.scenariotree;

import com.brinoro.task.model.ScenarioTreeModel;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceRootNode;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * The selection of the scenario tree. The root alone stands for all scenarios.
 */
public class ScenarioTreeSelectionModel extends DefaultTreeSelectionModel {

    /**
     * @return {instances, tasks} of the selected scenarios, or of all scenarios if the root is
     *         selected; the active flags are not read
     */
    public long[] getMetrics(ScenarioTreeModel treeModel) {
        if (isRootSelected()) {
            return treeModel.getMetrics(false);
        }
        long[] metrics = new long[2];
        for (Object node : getSelectedNodes()) {
            if (node instanceof TaskSequenceDistributorNode) {
                TaskSequenceDistributorNode scenario = (TaskSequenceDistributorNode) node;
                metrics[0] += scenario.getNoOfInstances();
                metrics[1] += (long) scenario.getNoOfInstances() * scenario.getNumberOfTasks();
            }
        }
        return metrics;
    }

    /**
     * @return the node of the lead selection, or null if nothing is selected
     */
    public Object getSelectedNode() {
        TreePath path = getSelectionPath();
        return path != null ? path.getLastPathComponent() : null;
    }

    /**
     * @return the selected nodes, empty if nothing is selected
     */
    public Object[] getSelectedNodes() {
        TreePath[] paths = getSelectionPaths();
        Object[] nodes = new Object[paths != null ? paths.length : 0];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = paths[i].getLastPathComponent();
        }
        return nodes;
    }

    /**
     * @return true if something is selected and every selected node is of exactly that class
     */
    public boolean isAllOfClassSelected(Class<?> nodeClass) {
        Object[] nodes = getSelectedNodes();
        for (Object node : nodes) {
            if (node.getClass() != nodeClass) {
                return false;
            }
        }
        return nodes.length > 0;
    }

    public boolean isRootSelected() {
        for (Object node : getSelectedNodes()) {
            if (node instanceof TaskSequenceRootNode) {
                return true;
            }
        }
        return false;
    }
}
