/*
 * Reads Windows host metrics through an NSClient built from the model's host and its Port and
 * Password properties. execute walks every resource of the model and collects a value for each one
 * that is enabled and whose execution status is ok. It records either the value or the failure in
 * one CollectResult stamped with the given time. doCollect maps a resource id to one NSClient
 * query. testExecute uses it for a single resource with logging, or otherwise reports the NSClient
 * version.
 */
package com.brinoro.monitor.collector.windows;

import com.brinoro.monitor.collector.AbstractCollector;
import com.brinoro.monitor.collector.CollectException;
import com.brinoro.monitor.collector.CollectResult;
import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.nsclient.NSClient;
import com.brinoro.monitor.nsclient.NSClientException;
import com.brinoro.monitor.resource.DynamicResource;
import com.brinoro.monitor.resource.Resource;

public class WindowsCollector extends AbstractCollector {

    public WindowsCollector(String name) {
        super(name);
    }

    /**
     * Does nothing; each query in doCollect builds its own client through getNSClient.
     */
    public void init()
            throws CollectException {
    }

    public void testExecute(CollectorModel model, Resource resource,
                            StringBuilder log)
            throws CollectException {
        if (resource != null) {
            doCollect(model, resource, log);
        }
        else {
            try {
                NSClient client = getNSClient(model);
                String version = client.getVersion();
                log.append("NSClient Version: ").append(version);
            }
            catch (NSClientException e) {
                throw new CollectException(e.getMessage());
            }
        }
    }

    public CollectResult execute(long time, CollectorModel model)
            throws CollectException {

        CollectResult result = new CollectResult(time);
        Resource[] resources = model.getResources();
        for (Resource resource : resources) {
            // Resources that are disabled or not ok are skipped and get no entry in the result at
            // all.
            if (resource.isEnabled() && resource.isExecutionStatusOk()) {
                try {
                    // Passing a null log turns doCollect's logging into a no-op during scheduled
                    // collection.
                    double res = doCollect(model, resource, null);
                    result.addResult(resource, res, null);
                }
                catch (CollectException ce) {
                    // A failed resource still gets an entry, with 0.0 as its value and the
                    // exception attached, so one bad resource does not stop the loop.
                    result.addResult(resource, 0.0, ce);
                }
            }
        }
        return result;
    }

    private double doCollect(CollectorModel model, Resource resource,
                             StringBuilder logSB)
            throws CollectException {

        double ret;
        NSClient client = getNSClient(model);
        try {
            // Resource ids: 1 CPU, 2 memory %, 3 memory used, 4 memory max, 5 perfmon counter
            switch (resource.getId()) {
                case 1:
                    ret = client.getCPUUsage(); break;
                case 2:
                    ret = client.getMemoryUsagePercent(); break;
                case 3:
                    ret = client.getMemoryUsageKBytes(); break;
                case 4:
                    ret = client.getMemoryMaxKBytes(); break;
                case 5:
                    // A resource with id 5 that is not a DynamicResource falls through to the
                    // default case and is rejected as unknown. For a DynamicResource, its Counter
                    // property names the counter to read.
                    if (resource instanceof DynamicResource) {
                        String counterName = ((DynamicResource)resource).getPropertyStringValue("Counter");
                        ret = client.getPerfmonCounter(counterName);
                        break;
                    }
                default:
                    throw new CollectException(
                            "WidowsCollector; unknown resource (ignored): " +
                                    resource.getName());
            }
        }
        catch (NSClientException ex) {
            // Client errors are rethrown as CollectException carrying only the message.
            throw new CollectException(ex.getMessage());
        }

        log(resource.getAlias() + ": " + ret, logSB);
        return ret;
    }

    /**
     * A new NSClient is built on each call, so each doCollect uses its own client.
     */
    private NSClient getNSClient(CollectorModel model)
            throws CollectException {
        String host = model.getHost();
        int port = model.getIntProperty("Port");
        String password = model.getStringProperty("Password");
        return new NSClient(host, port, password);
    }

    private void log(String str, StringBuilder logSB) {
        if (logSB != null) {
            logSB.append(str).append('\n');
        }
    }
}
