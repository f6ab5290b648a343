/*
 * Bundles what one comparer file holds: a version, the time slot model, and optionally failed-task
 * and resource data, all exposed through read-only accessors.
 */
package com.brinoro.comparer;

import com.brinoro.base.FailedTaskSummary;
import com.brinoro.monitor.model.ComparerResourceData;
import com.brinoro.result.impl.TimeSlotModelImpl;

/**
 * Comparer Data object used to read / write data from disk.
 */
public class ComparerData {

    private ComparerDataVersion version;
    private TimeSlotModelImpl timeSlotModel;
    private FailedTaskSummary failedTaskSummary;
    private ComparerResourceData resourceData;

    /**
     * Package-private. ComparerDataHandler uses it both when writing and when reading 3.0 files,
     * where failedTaskSummary and resourceData are passed as null, so callers of the getters must
     * expect null.
     */
    ComparerData(ComparerDataVersion version,
           TimeSlotModelImpl timeSlotModel, FailedTaskSummary failedTaskSummary, ComparerResourceData resourceData) {
        this.version = version;
        this.timeSlotModel = timeSlotModel;
        this.failedTaskSummary = failedTaskSummary;
        this.resourceData = resourceData;
    }

    public ComparerDataVersion getVersion() {
        return version;
    }

    public TimeSlotModelImpl getTimeSlotModel() {
        return timeSlotModel;
    }

    public FailedTaskSummary getFailedTaskSummary() {
        return failedTaskSummary;
    }

    public ComparerResourceData getResourceData() {
        return resourceData;
    }
}
