/*
 * Reads the collector templates through CollectorModelFactory and checks their names, default
 * properties and resources. It then writes a MonitorModel as a Monitor element under a JDOM root
 * and reads it back with MonitorDomAdapter. The saved model holds a collect interval, a host, a
 * user, a custom command and script, a disabled resource and a Windows counter. The second test
 * checks that each of these comes back unchanged.
 */
package com.brinoro.monitor.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinoro.monitor.collector.CollectorFactory;
import com.brinoro.monitor.resource.DynamicResource;
import com.brinoro.monitor.resource.Resource;
import com.brinoro.monitor.resource.ScriptableCommandResource;
import com.brinoro.monitor.resource.UnixCustomCommandResource;
import com.brinoro.monitor.xml.MonitorDomAdapter;
import org.jdom.Document;
import org.jdom.Element;
import org.junit.jupiter.api.Test;

/** The collector templates of /monitor.xml and the Monitor block of a saved .plc. */
class MonitorTemplatesTest {
    @Test
    void templatesParseIntoCollectorsWithTheirResources() throws Exception {
        // The templates are listed in this order, and the collector created for each model must
        // carry the same name.
        assertArrayEquals(new String[] {"Unix", "Generic SSH", "Windows"}, CollectorModelFactory.getCollectors());
        for (String name : CollectorModelFactory.getCollectors()) {
            CollectorModel model = CollectorModelFactory.createCollectorModel(name);
            assertEquals(name, CollectorFactory.createCollector(model).getName());
            // Every template must offer at least one resource.
            assertTrue(model.getAvailableResources().length > 0, name);
        }
        CollectorModel unix = CollectorModelFactory.createCollectorModel("Unix");
        assertEquals(22, unix.getIntProperty("Port"));
        assertEquals(5000, unix.getIntProperty("ExecutionTimeout"));
        CollectorModel windows = CollectorModelFactory.createCollectorModel("Windows");
        assertEquals(12489, windows.getIntProperty("Port"));
        // The Windows Counter resource starts with the total processor time counter.
        assertEquals("\\Processor(_Total)\\% Processor Time",
            ((DynamicResource) windows.getAvailableResource("Counter")).getPropertyStringValue("Counter"));
    }

    @Test
    void savedMonitorBlockLoadsBack() {
        CollectorModel unix = CollectorModelFactory.createCollectorModel("Unix");
        unix.setHost("127.0.0.1");
        unix.setProperty("User", "tester");
        UnixCustomCommandResource custom = (UnixCustomCommandResource) unix.getAvailableResource("Custom command").copy();
        custom.setCommand("cat /proc/uptime");
        custom.setScript("result.set(parser.get(0, 1));");
        unix.addResource(custom);
        Resource cpu = unix.getAvailableResource("CPU usage").copy();
        // CPU usage is disabled so that the round trip also checks the enabled flag.
        cpu.setEnabled(false);
        unix.addResource(cpu);
        CollectorModel windows = CollectorModelFactory.createCollectorModel("Windows");
        DynamicResource counter = (DynamicResource) windows.getAvailableResource("Counter").copy();
        counter.getProperty("Counter").set("\\Memory\\Committed Bytes");
        windows.addResource(counter);
        MonitorModel model = new MonitorModel();
        model.setCollectInterval(2000);
        model.addCollectorModel(unix);
        model.addCollectorModel(windows);

        MonitorDomAdapter adapter = new MonitorDomAdapter();
        // The Monitor element goes under the root of a new document, which is what getMonitorModel
        // reads back.
        Document doc = new Document(new Element("BrinoRo"));
        doc.getRootElement().addContent(adapter.getMonitorElement(model));
        MonitorModel loaded = adapter.getMonitorModel(doc);

        assertEquals(2000, loaded.getCollectInterval());
        CollectorModel[] collectors = loaded.getCollectorModels();
        // Collectors come back in the order they were added, with Unix first.
        assertEquals(2, collectors.length);
        assertEquals("127.0.0.1", collectors[0].getHost());
        assertEquals("tester", collectors[0].getStringProperty("User"));
        assertEquals(2, collectors[0].getResources().length);
        // The two Unix resources are told apart by type rather than position; the one that is not
        // the custom command is CPU usage, whose template command is vmstat 1 2.
        for (Resource resource : collectors[0].getResources()) {
            if (resource instanceof UnixCustomCommandResource) {
                assertEquals("cat /proc/uptime", ((UnixCustomCommandResource) resource).getCommand());
                assertEquals("result.set(parser.get(0, 1));", ((UnixCustomCommandResource) resource).getScript());
            }
            else {
                assertEquals("vmstat 1 2", ((ScriptableCommandResource) resource).getCommand());
                assertFalse(resource.isEnabled());
            }
        }
        // The Windows counter keeps the path that was set before saving.
        assertEquals("\\Memory\\Committed Bytes",
            ((DynamicResource) collectors[1].getResources()[0]).getPropertyStringValue("Counter"));
    }
}
