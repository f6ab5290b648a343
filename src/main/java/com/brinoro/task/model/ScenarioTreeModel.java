package com.brinoro.task.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultTreeModel;

/**
 * The scenario tree: a TaskSequenceRootNode whose children are the scenarios.
 */
public class ScenarioTreeModel extends DefaultTreeModel {

    public ScenarioTreeModel() {
        super(new TaskSequenceRootNode());
    }

    public TaskSequenceRootNode getRootNode() {
        return (TaskSequenceRootNode) getRoot();
    }

    /**
     * @return {instances, tasks} of all scenarios
     */
    public long[] getMetrics() {
        return getMetrics(false);
    }

    /**
     * @param activeOnly true to count only the active scenarios
     * @return {instances, tasks}, where tasks is the sum of instances times the task nodes of each
     *         scenario
     */
    public long[] getMetrics(boolean activeOnly) {
        long[] metrics = new long[2];
        TaskSequenceRootNode root = getRootNode();
        for (int i = 0; i < root.getChildCount(); i++) {
            TaskSequenceDistributorNode node = (TaskSequenceDistributorNode) root.getChildAt(i);
            if (node.isActive() || !activeOnly) {
                metrics[0] += node.getNoOfInstances();
                metrics[1] += (long) node.getNoOfInstances() * node.getNumberOfTasks();
            }
        }
        return metrics;
    }

    /**
     * @return the number of distinct task paths (scenario, sequence and task names), which is the
     *         number of task summaries a run produces
     */
    public int calcNumberOfUniqueTaskNodes() {
        Set<List<String>> paths = new HashSet<List<String>>();
        addTaskPaths(getRootNode(), new ArrayList<String>(), paths);
        return paths.size();
    }

    private void addTaskPaths(AbstractInfoNode node, List<String> path, Set<List<String>> paths) {
        for (int i = 0; i < node.getChildCount(); i++) {
            AbstractInfoNode child = (AbstractInfoNode) node.getChildAt(i);
            List<String> childPath = new ArrayList<String>(path);
            childPath.add(child.getName());
            if (child instanceof TaskNode) {
                paths.add(childPath);
            } else {
                addTaskPaths(child, childPath, paths);
            }
        }
    }
}
