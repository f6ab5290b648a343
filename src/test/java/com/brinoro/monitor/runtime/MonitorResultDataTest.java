package com.brinoro.monitor.runtime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinoro.comparer.ComparerDataHandler;
import com.brinoro.gui.monitor.result.chart.CollectorChartDataSource;
import com.brinoro.gui.monitor.result.table.CollectorTableModel;
import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.model.CollectorModelFactory;
import com.brinoro.monitor.model.ComparerResourceData;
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
 * Data collected during a run (job 43) shows in the monitor table and graph and goes through the
 * comparer data file (job 36).
 */
class MonitorResultDataTest {
    @Test
    void collectedDataShowsInTableChartAndComparerFile(@TempDir Path dir) throws Exception {
        CollectorModel windows = CollectorModelFactory.createCollectorModel("Windows");
        windows.setHost("127.0.0.1");
        Resource memory = windows.getAvailableResource("Memory max").copy();
        windows.addResource(memory);
        CollectorRuntimeModel collector = new CollectorRuntimeModel(windows, false);
        NSClientAgent agent = new NSClientAgent(0, "");
        try {
            windows.setProperty("Port", Integer.toString(agent.getPort()));
            collector.init();
            collector.addResultData(collector.execute(1));
            collector.addResultData(collector.execute(3));
        }
        finally {
            agent.close();
        }
        ResourceDataModel data = collector.getResourceDataModel(memory);
        double max = data.getXYSerie().getXYDataItem(0).getY();
        assertEquals(max, data.getXYSerie().getXYDataItem(1).getY());

        CollectorTableModel table = new CollectorTableModel();
        long start = 1_000_000;
        table.setStartTime(start);
        table.addResourceData(new ResourceDataModel[] {data});
        assertEquals(2, table.getRowCount());
        assertEquals("127.0.0.1/Memory max", table.getColumnName(1));
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(new Date(start + 3000)), table.getValueAt(1, 0));
        assertEquals(max, table.getValueAt(1, 1));

        CollectorChartDataSource chart = new CollectorChartDataSource();
        chart.add(data);
        assertArrayEquals(new String[] {"127.0.0.1/Memory max"}, chart.getSeriesLabels());
        assertArrayEquals(new double[] {1, 3}, chart.getXSeries(0));
        assertArrayEquals(new double[] {max, max}, chart.getYSeries(0));

        ComparerResourceData resourceData = new ComparerResourceData();
        resourceData.addResourceData(new TreePath(new Object[] {"Monitor", "127.0.0.1", "Memory max"}), data);
        File file = dir.resolve("run.brc").toFile();
        ComparerDataHandler.exportComparerData(file, new TimeSlotModelImpl(), new TreePath[0], null, resourceData);
        ComparerResourceData read = ComparerDataHandler.readComparerData(file).getResourceData();
        assertEquals(resourceData.getTreePathList(), read.getTreePathList());
        ResourceDataModel readData = read.getResourceDataModelList().get(0);
        assertEquals("Memory max", readData.getResourceName());
        XYDataItem[] items = readData.getXYSerie().getXYData();
        assertEquals(3.0, items[1].getX());
        assertEquals(max, items[1].getY());
    }
}
