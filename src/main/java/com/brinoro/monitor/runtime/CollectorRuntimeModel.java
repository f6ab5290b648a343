/*
 * Holds the runtime state of one collector during a monitor run: the collector built from its
 * model, one data series per resource, and a count of failed executions. readyToExecute decides
 * whether a run is worth doing, execute runs the collector and counts failures, and addResultData
 * appends each good value to its series and switches off resources whose value failed. When
 * isProxy is true no series are built, so results are not stored. Series are keyed by the
 * resource's unique id, so only the same instance or a copy made with copyAndKeepId finds its
 * series.
 */
package com.brinoro.monitor.runtime;

import com.brinoro.monitor.collector.CollectException;
import com.brinoro.monitor.collector.CollectResult;
import com.brinoro.monitor.collector.Collector;
import com.brinoro.monitor.collector.CollectorFactory;
import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.model.ResourceDataModel;
import com.brinoro.monitor.resource.Resource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CollectorRuntimeModel {

    private final CollectorModel collectorModel;

    private Collector collector;
    /**
     * Keyed by unique id rather than id, so two copies of one resource with different unique ids
     * get separate series.
     */
    private final Map<Integer, ResourceDataModel> resourceDataModelMap = new HashMap<Integer, ResourceDataModel>();
    /**
     * Counts CollectExceptions from execute; readyToExecute disables the whole collector once it
     * exceeds 2.
     */
    private int noOfErrors = 0;
    /**
     * Becomes false once the collector is disabled for errors and stays false until clear.
     */
    private boolean executionStatusOk = true;

    CollectorRuntimeModel(final CollectorModel collectorModel,final boolean isProxy) throws CollectException {
        this.collectorModel = collectorModel;
        collector = CollectorFactory.createCollector(collectorModel);
        if (!isProxy) {
            final Resource[] resources = collectorModel.getResources();
            for (Resource resource : resources) {
                // Series name is the collector's display name, a slash and the resource alias,
                // e.g. "web1/cpu".
                final String dataSerieName = collectorModel.getDisplayName() + "/" + resource.getAlias();
                resourceDataModelMap.put(resource.getUniqueId(), new ResourceDataModel(resource,dataSerieName));
            }
        }
        // Runs for proxy and non-proxy alike, so every resource starts a run with execution status
        // ok, even one switched off in an earlier run.
        final Resource[] resources = collectorModel.getResources();
        for(final Resource resource : resources) {
            resource.setExecutionStatus(true);
        }
    }

    /**
     * Clears each series before dropping the map, then resets the error count and collector
     * status; resource execution statuses are left as they are.
     */
    void clear() {
        final Set<Map.Entry<Integer, ResourceDataModel>> entries = resourceDataModelMap.entrySet();
        for (Map.Entry<Integer, ResourceDataModel> entry : entries) {
            final ResourceDataModel model = entry.getValue();
            model.clear();
        }
        resourceDataModelMap.clear();
        noOfErrors = 0;
        executionStatusOk = true;
    }

    CollectorModel getCollectorModel() {
        return collectorModel;
    }

    /**
     * Returns null for a proxy instance or a resource whose unique id has no series.
     */
    ResourceDataModel getResourceDataModel(Resource resource) {
        return resourceDataModelMap.get(resource.getUniqueId());
    }

    void compactResourceDataModels() {
        final Set<Map.Entry<Integer, ResourceDataModel>> entries = resourceDataModelMap.entrySet();
        for (Map.Entry<Integer, ResourceDataModel> entry : entries) {
            final ResourceDataModel model = entry.getValue();
            model.compactData();
        }
    }

    void init() throws CollectException {
        collector.init();
    }

    void testExecute(Resource resource,StringBuilder sb) throws CollectException {
        collector.testExecute(collectorModel, resource, sb);
    }

    /**
     * Returns true only while the collector is not disabled and at least one resource is both
     * enabled and not switched off after a failed value.
     */
    boolean readyToExecute() {
        if (executionStatusOk) {
            // E.g. after three failed executions noOfErrors is 3, so the next check prints the
            // warning once, sets the status false and from then on returns false without printing.
            if (noOfErrors > 2) {
                System.out.println("Warning: collector for host: \"" + collectorModel.getAlias() + "\" disabled due to errors");
                executionStatusOk = false;
                return false;
            }
            else {
                final Resource[] resources = collectorModel.getResources();
                for(final Resource resource : resources) {
                    if (resource.isEnabled() && resource.isExecutionStatusOk()) {
                        return true;
                    }
                }
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * The error is counted before it is passed on, so the caller still sees the original
     * exception.
     */
    CollectResult execute(long time) throws CollectException {
        try {
            return collector.execute(time,collectorModel);
        } catch (CollectException ce) {
            noOfErrors += 1;
            throw ce;
        }
    }

    /**
     * Resources that are disabled or already switched off are skipped, so their values in the
     * result are never read.
     */
    void addResultData(CollectResult result) {
        final Resource[] resources = collectorModel.getResources();
        for(final Resource resource : resources) {
            if (resource.isEnabled() && resource.isExecutionStatusOk()) {
                double val = result.getResult(resource);
                // Double.MIN_VALUE marks a failed collection for this resource
                if (val!=Double.MIN_VALUE) {
                    final ResourceDataModel resourceDataModel = resourceDataModelMap.get(resource.getUniqueId());
                    // Null for a proxy instance, which has no series, so its values are dropped.
                    if (resourceDataModel!=null) {
                        resourceDataModel.add(result.getTime(),val);
                    }
                }
                else {
                    System.out.println("Warning: Error collecting data for resource: " + collectorModel.getDisplayName() + " / " + resource.getName());
                    System.out.println(result.getException(resource).getMessage());
                    System.out.println("Execution of resource disabled.");
                    // Switching the resource off keeps it out of later runs and, once every
                    // resource is off, makes readyToExecute return false.
                    resource.setExecutionStatus(false);
                }
            }
        }
    }

}
