/*
 * Fills a CollectorTable with the given models and start time, or shows the inherited empty view
 * when the array is null or empty. getTableModel exposes the table's model to the controller.
 */
package com.brinoro.gui.comparer.monitor;

import com.brinoro.gui.comparer.AbstractComparerPane;
import com.brinoro.gui.monitor.result.table.CollectorTable;
import com.brinoro.monitor.model.ResourceDataModel;

import javax.swing.JComponent;
import javax.swing.table.TableModel;

public class MonitorTablePane extends AbstractComparerPane {
    /**
     * Null until createDataPane runs, and every other method here dereferences it.
     */
    private CollectorTable collectorTable;

    void setResourceData(ResourceDataModel[] models, long startTime) {
        if (models != null && models.length > 0) {
            doSetResourceData(models, startTime);
            showData();
        } else {
            showEmpty();
        }
    }

    void doSetResourceData(ResourceDataModel[] models, long startTime) {
        collectorTable.clearModel();
        // Zero means no start time was chosen, so the time from getDate1970 is used instead.
        long chartStartTime = (startTime != 0l) ? startTime : getDate1970().getTime();
        collectorTable.setStartTime(chartStartTime);
        // Unlike the chart pane, which adds models one at a time, the table receives the whole
        // array in a single call.
        collectorTable.addResourceData(models);
    }

    void clear() {
        collectorTable.clearModel();
        showEmpty();
    }

    TableModel getTableModel() {
        return collectorTable.getTableModel();
    }

    protected JComponent createDataPane() {
        collectorTable = new CollectorTable();
        return collectorTable;
    }
}
