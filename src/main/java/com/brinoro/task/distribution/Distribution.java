package com.brinoro.task.distribution;

/**
 * A linear distribution: the number of instances allowed grows evenly from the start (one
 * instance) to all instances at the stop time.
 */
public class Distribution {

    private final int instances;
    private final double stopTime;

    public Distribution(int instances, double stopTime) {
        this.instances = instances;
        this.stopTime = stopTime;
    }

    public int getInstances() {
        return instances;
    }

    /**
     * @return seconds from the start at and after which all instances are allowed
     */
    public double getStopTime() {
        return stopTime;
    }

    /**
     * @return the number of instances allowed by the given seconds from the start
     */
    public int getInstancesAt(double seconds) {
        if (seconds >= stopTime) {
            return instances;
        }
        return (int) Math.ceil(instances * seconds / stopTime);
    }
}
