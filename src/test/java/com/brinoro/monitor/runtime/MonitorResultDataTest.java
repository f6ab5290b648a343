/*
 * Runs a Windows collector with one "Memory max" resource against a local NSClientAgent until two
 * samples arrive, then checks that one ResourceDataModel appears the same way in three places: as
 * rows of CollectorTableModel, as one series of CollectorChartDataSource, and after a round trip
 * through a comparer data file written and read by ComparerDataHandler. The sample values come
 * from the run itself, so the later assertions compare against x0, x1 and max rather than fixed
 * numbers.
 */
package com.brinoro.monitor.runtime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinoro.comparer.ComparerDataHandler;
import com.brinoro.gui.monitor.result.chart.CollectorChartDataSource;
import com.brinoro.gui.monitor.result.table.CollectorTableModel;
import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.model.CollectorModelFactory;
import com.brinoro.monitor.model.ComparerResourceData;
import com.brinoro.monitor.model.MonitorModel;
import com.brinoro.monitor.model.ResourceDataModel;
import com.brinoro.monitor.model.XYDataItem;
import com.brinoro.monitor.resource.Resource;
import com.brinoro.result.impl.TimeSlotModelImpl;
import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.tree.TreePath;
import nsclient.NSClientAgent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Data collected during a run shows in the monitor table and graph and goes through the
 * comparer data file.
 */
class MonitorResultDataTest {
    @Test
    void collectedDataShowsInTableChartAndComparerFile(@TempDir Path dir) throws Exception {
        CollectorModel windows = CollectorModelFactory.createCollectorModel("Windows");
        windows.setHost("127.0.0.1");
        // The resource added is a copy of the listed one, and that `memory` object is the key
        // later passed to getResourceDataModel.
        Resource memory = windows.getAvailableResource("Memory max").copy();
        windows.addResource(memory);
        MonitorModel model = new MonitorModel();
        model.setCollectInterval(1000);
        model.addCollectorModel(windows);
        // the monitor of a run, as Session.startExecution and stopExecution drive it
        MonitorRuntime runtime = new MonitorRuntime();
        runtime.setModel(model);
        // The agent exists before the port is set, so its port can go into the collector's "Port"
        // property; the finally block closes it even when the wait or stop fails.
        NSClientAgent agent = new NSClientAgent(0, "");
        try {
            windows.setProperty("Port", Integer.toString(agent.getPort()));
            runtime.start();
            // Polls at most 100 times at 100 ms, so about 10 s, until the series holds two points.
            for (int i = 0; i < 100 && runtime.getResourceDataModel(windows, memory).getXYSerie().getSize() < 2; i++) {
                Thread.sleep(100);
            }
            runtime.stop();
        }
        finally {
            agent.close();
        }
        ResourceDataModel data = runtime.getResourceDataModel(windows, memory);
        double x0 = data.getXYSerie().getXYDataItem(0).getX();
        double x1 = data.getXYSerie().getXYDataItem(1).getX();
        // x is in seconds, and the first point must be at 1 or later, with later points strictly
        // increasing.
        assertTrue(x0 >= 1 && x1 > x0, x0 + ", " + x1);
        double max = data.getXYSerie().getXYDataItem(0).getY();
        // Both samples are expected to carry the same maximum.
        assertEquals(max, data.getXYSerie().getXYDataItem(1).getY());

        CollectorTableModel table = new CollectorTableModel();
        long start = 1_000_000;
        // With start at 1,000,000 ms and x1 = 2, row 1 shows start + 2000 ms in HH:mm:ss in the
        // local time zone.
        table.setStartTime(start);
        table.addResourceData(new ResourceDataModel[] {data});
        assertEquals(2, table.getRowCount());
        // Column 0 holds the time, and column 1 is labelled host/resource name.
        assertEquals("127.0.0.1/Memory max", table.getColumnName(1));
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(new Date(start + (long) x1 * 1000)), table.getValueAt(1, 0));
        assertEquals(max, table.getValueAt(1, 1));

        CollectorChartDataSource chart = new CollectorChartDataSource();
        chart.add(data);
        assertArrayEquals(new String[] {"127.0.0.1/Memory max"}, chart.getSeriesLabels());
        assertArrayEquals(new double[] {x0, x1}, chart.getXSeries(0));
        assertArrayEquals(new double[] {max, max}, chart.getYSeries(0));

        ComparerResourceData resourceData = new ComparerResourceData();
        resourceData.addResourceData(new TreePath(new Object[] {"Monitor", "127.0.0.1", "Memory max"}), data);
        File file = dir.resolve("run.brc").toFile();
        // Only the resource data has content here: the time slot model is empty and no task paths
        // are passed.
        ComparerDataHandler.exportComparerData(file, new TimeSlotModelImpl(), new TreePath[0], null, resourceData);
        ComparerResourceData read = ComparerDataHandler.readComparerData(file).getResourceData();
        assertEquals(resourceData.getTreePathList(), read.getTreePathList());
        ResourceDataModel readData = read.getResourceDataModelList().get(0);
        assertEquals("Memory max", readData.getResourceName());
        XYDataItem[] items = readData.getXYSerie().getXYData();
        // The second point's x and y must survive the file round trip exactly.
        assertEquals(x1, items[1].getX());
        assertEquals(max, items[1].getY());
    }
}
