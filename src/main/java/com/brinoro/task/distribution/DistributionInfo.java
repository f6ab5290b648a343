package com.brinoro.task.distribution;

import java.io.Serializable;

/**
 * How the instances of a scenario are released over time. The one type, LINEAR, releases them
 * evenly from the start to the stop time; a stop time of 0 releases all at once.
 */
public class DistributionInfo implements Serializable {

    public static final String LINEAR = "linear";

    private String type = LINEAR;
    private int instances;
    private int stopTime;

    /**
     * @param instances the total number of instances
     * @param stopTime seconds from the start by which all instances are released
     */
    public DistributionInfo(int instances, int stopTime) {
        this.instances = instances;
        this.stopTime = stopTime;
    }

    public String getType() {
        return type;
    }

    public int getInstances() {
        return instances;
    }

    public void setInstances(int instances) {
        this.instances = instances;
    }

    public int getStopTime() {
        return stopTime;
    }

    public void setStopTime(int stopTime) {
        this.stopTime = stopTime;
    }
}
