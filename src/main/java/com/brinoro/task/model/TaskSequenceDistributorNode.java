package com.brinoro.task.model;

import com.brinoro.task.distribution.DistributionInfo;

/**
 * A scenario: a task sequence that is run a number of instances, released over time as its
 * distribution says, on the workers whose logical names match.
 */
public class TaskSequenceDistributorNode extends TaskSequenceNode {

    private boolean active = true;
    private DistributionInfo distributionInfo = new DistributionInfo(1, 0);
    private String logicalNames;

    public TaskSequenceDistributorNode(String name) {
        super(name);
    }

    /**
     * @return true if the scenario takes part in the next run
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getNoOfInstances() {
        return distributionInfo.getInstances();
    }

    public void setNoOfInstances(int instances) {
        distributionInfo.setInstances(instances);
    }

    public DistributionInfo getDistributionInfo() {
        return distributionInfo;
    }

    public void setDistributionInfo(DistributionInfo distributionInfo) {
        this.distributionInfo = distributionInfo;
    }

    /**
     * @return the comma separated logical names of the workers that may run this scenario, or
     *         null for all workers
     */
    public String getLogicalNames() {
        return logicalNames;
    }

    public void setLogicalNames(String logicalNames) {
        this.logicalNames = logicalNames;
    }
}
