package com.brinoro.task.runtime.exec;

import java.io.Serializable;

/**
 * An executable scenario, or a sequence inside one: its name, its position among its siblings
 * (from 1) and its children, TaskExecNodes and ScenarioExecNodes in execution order. A worker
 * thread runs a fresh copy of it per scenario instance; it keeps no run state.
 */
public class ScenarioExecNode implements Serializable {

    private final String name;
    int index = 1;
    private final Object[] children;

    public ScenarioExecNode(String name, int childCount) {
        this.name = name;
        children = new Object[childCount];
    }

    public String getName() {
        return name;
    }

    /**
     * @return the children array itself
     */
    public Object[] getChildren() {
        return children;
    }

    /**
     * Sets the task properties that refer to data sources, from the values the task space drew
     * for this instance (in the order of ScenarioDataNode.generateData).
     *
     * @throws IllegalArgumentException if a value does not suit its property
     */
    public void setDynData(String[] values) {
        for (Object child : children) {
            if (child instanceof TaskExecNode) {
                ((TaskExecNode) child).setDynData(values);
            } else {
                ((ScenarioExecNode) child).setDynData(values);
            }
        }
    }
}
