package com.brinoro.task.distribution;

import se.pureit.util.i18n.I18N;

/**
 * Makes the Distribution of a DistributionInfo; one handler per distribution type.
 */
public class DistributionHandler {

    private DistributionInfo info;

    /**
     * @throws IllegalArgumentException for an unknown type
     */
    public static DistributionHandler createHandler(String type) {
        if (!DistributionInfo.LINEAR.equals(type)) {
            throw new IllegalArgumentException("Unknown distribution type: " + type);
        }
        return new DistributionHandler();
    }

    /**
     * @return the text shown for an infinite number of instances
     */
    public static String getInfiniteString() {
        return I18N.getString(DistributionHandler.class, "infinite");
    }

    public void setDistributionInfo(DistributionInfo info) {
        this.info = info;
    }

    public Distribution getDistribution() {
        return new Distribution(info.getInstances(), info.getStopTime());
    }
}
