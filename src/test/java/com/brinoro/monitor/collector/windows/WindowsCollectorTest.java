/*
 * Starts an NSClientAgent on a free port and sends test requests to it through a MonitorRuntime.
 * Each value is read out of the text log that testExecute writes; test returns that log and value
 * parses the number in it. The first test covers the version reply, three resources, a rejected
 * password and a closed agent. The second tests a disabled collector through MontitorProxyImpl.
 */
package com.brinoro.monitor.collector.windows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinoro.monitor.collector.CollectException;
import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.model.CollectorModelFactory;
import com.brinoro.monitor.model.MonitorModel;
import com.brinoro.monitor.resource.DynamicResource;
import com.brinoro.monitor.resource.Resource;
import com.brinoro.monitor.runtime.MonitorRuntime;
import com.brinoro.monitor.runtime.MontitorProxyImpl;
import nsclient.NSClientAgent;
import org.junit.jupiter.api.Test;

/** The Test button of a Windows collector against the NSClient agent stand-in. */
class WindowsCollectorTest {
    private final MonitorRuntime runtime = new MonitorRuntime();

    private String test(CollectorModel collector, Resource resource) throws CollectException {
        StringBuilder sb = new StringBuilder();
        runtime.testExecute(collector, resource, sb);
        return sb.toString();
    }

    private static double value(String log) {
        // Parses the text after the first ": ", as in a log of the form "Name: 12.5", which gives
        // 12.5.
        return Double.parseDouble(log.substring(log.indexOf(": ") + 2).trim());
    }

    @Test
    void testReturnsTheAgentsValuesAndErrors() throws Exception {
        CollectorModel windows = CollectorModelFactory.createCollectorModel("Windows");
        windows.setHost("127.0.0.1");
        windows.setProperty("Password", "secret");
        Resource cpu = windows.getAvailableResource("CPU usage").copy();
        Resource memory = windows.getAvailableResource("Memory usage").copy();
        DynamicResource counter = (DynamicResource) windows.getAvailableResource("Counter").copy();
        windows.addResource(cpu);
        windows.addResource(memory);
        windows.addResource(counter);
        MonitorModel model = new MonitorModel();
        model.addCollectorModel(windows);
        runtime.setModel(model);

        // Port 0 lets the agent pick a free port, which is read back with getPort and set as the
        // collector's Port property.
        NSClientAgent agent = new NSClientAgent(0, "secret");
        int port = agent.getPort();
        try {
            windows.setProperty("Port", Integer.toString(port));
            // A null resource only checks the connection and logs the agent's version.
            assertEquals("NSClient Version: NSClient stand-in 1.0", test(windows, null));
            double cpuUsage = value(test(windows, cpu));
            assertTrue(cpuUsage >= 0 && cpuUsage <= 100, "cpu " + cpuUsage);
            double memoryUsage = value(test(windows, memory));
            assertTrue(memoryUsage > 0 && memoryUsage < 100, "memory " + memoryUsage);
            counter.getProperty("Counter").set("\\Memory\\Committed Bytes");
            assertTrue(value(test(windows, counter)) > 0);

            // Once the collector's password differs from the agent's, the request fails with the
            // agent's error text as the exception message.
            windows.setProperty("Password", "wrong");
            assertEquals("NSClient error: Invalid password.",
                assertThrows(CollectException.class, () -> test(windows, null)).getMessage());
        }
        finally {
            // Closing the agent in finally frees its port even when an assertion fails; afterwards
            // the same host and port give a refused connection.
            agent.close();
        }
        assertEquals("Connection refused to 127.0.0.1:" + port,
            assertThrows(CollectException.class, () -> test(windows, memory)).getMessage());
    }

    @Test
    void aDisabledCollectorIsTestedOnItsProxyManager() throws Exception {
        CollectorModel windows = CollectorModelFactory.createCollectorModel("Windows");
        windows.setHost("127.0.0.1");
        windows.setEnabled(false);
        MonitorModel model = new MonitorModel();
        model.addCollectorModel(windows);
        NSClientAgent agent = new NSClientAgent(0, "");
        try {
            windows.setProperty("Port", Integer.toString(agent.getPort()));
            // the manager's side of the test: WorkerManagerImpl.monitorInit, then monitorTestExecute
            MontitorProxyImpl proxy = new MontitorProxyImpl();
            proxy.init(model);
            StringBuilder sb = new StringBuilder();
            proxy.testExecute(model, windows, null, sb);
            assertEquals("NSClient Version: NSClient stand-in 1.0", sb.toString());
        }
        finally {
            agent.close();
        }
    }
}
