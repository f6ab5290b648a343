/*
 * Holds the outcomes of one collection cycle, stamped with the time given at construction and
 * keyed by each resource's unique id. Each addResult stores either a value or a failure, and a
 * failure forces the stored value to ERROR_RESULT. So getResult returns that sentinel both for
 * failed resources and for resources that were never added. getException returns the stored
 * exception, or a new generic one when none is stored, which includes a resource that succeeded.
 */
package com.brinoro.monitor.collector;

import com.brinoro.monitor.resource.Resource;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CollectResult implements Serializable {

    /**
     * Sentinel meaning no usable value: Double.MIN_VALUE is the smallest positive double, not a
     * negative number.
     */
    public static final double ERROR_RESULT = Double.MIN_VALUE;

    private final long time;
    private final Map<Integer, ResourceResult> resourceResults = new HashMap<Integer, ResourceResult>();

    public CollectResult(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    /**
     * A later call for the same unique id replaces the earlier entry.
     */
    public void addResult(Resource resource, double result, CollectException exception) {
        resourceResults.put(resource.getUniqueId(), new ResourceResult(resource.getUniqueId(), result, exception));
    }

    public double getResult(Resource resource) {
        ResourceResult res = resourceResults.get(resource.getUniqueId());
        if (res != null && res.getResult() != ERROR_RESULT) {
            return res.getResult();
        } else {
            return ERROR_RESULT;
        }
    }

    public CollectException getException(Resource resource) {
        ResourceResult res = resourceResults.get(resource.getUniqueId());
        if (res != null && res.getException() != null) {
            return res.getException();
        } else {
            return new CollectException("Internal error: undefined error collecting result for resource: "
                    + resource.getAlias());
        }
    }

    class ResourceResult implements Serializable {

        private final int id;
        private final double result;
        private final CollectException exception;

        ResourceResult(int id, double value, CollectException exception) {
            this.id = id;
            this.exception = exception;
            if (exception == null) {
                result = value;
            } else {
                result = ERROR_RESULT;
            }
        }

        int getResourceId() {
            return id;
        }

        double getResult() {
            return result;
        }

        CollectException getException() {
            return exception;
        }

    }

}
