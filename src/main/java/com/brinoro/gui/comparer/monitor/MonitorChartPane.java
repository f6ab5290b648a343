/*
 * Shows a set of ResourceDataModel series in a CollectorChart, switching between the inherited
 * pane's data view and empty view. createDataPane builds the chart, setResourceData refills it on
 * each call, and clear empties it.
 */
package com.brinoro.gui.comparer.monitor;

import com.brinoro.gui.comparer.AbstractComparerPane;
import com.brinoro.gui.monitor.result.chart.CollectorChart;
import com.brinoro.monitor.model.ResourceDataModel;

import javax.swing.JComponent;

public class MonitorChartPane extends AbstractComparerPane {
    /**
     * Null until createDataPane runs, and every other method here dereferences it.
     */
    private CollectorChart chart;

    public void setResourceData(ResourceDataModel[] models, long startTime) {
        if (models != null && models.length > 0) {
            doSetResourceData(models, startTime);
            showData();
        } else {
            showEmpty();
        }
    }

    private void doSetResourceData(ResourceDataModel[] models, long startTime) {
        chart.clearModel();
        // A start time of zero means none was chosen, so the chart falls back to the time given by
        // getDate1970.
        long chartStartTime = (startTime != 0l) ? startTime : getDate1970().getTime();
        chart.setStartTime(chartStartTime);
        for (ResourceDataModel model : models) {
            chart.addModel(model);
        }
    }

    void clear() {
        chart.clearModel();
        showEmpty();
    }

    CollectorChart getChart() {
        return chart;
    }

    protected JComponent createDataPane() {
        chart = new CollectorChart();
        return chart;
    }
}
