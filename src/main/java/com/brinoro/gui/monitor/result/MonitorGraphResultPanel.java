/*
 * Wraps a single CollectorChart that fills the panel, and forwards clearing, adding resource data
 * models and graph encoding to it. The chart is created in the constructor through init, so every
 * public method can rely on it being set.
 */
package com.brinoro.gui.monitor.result;

import com.brinoro.gui.monitor.result.chart.CollectorChart;
import com.brinoro.monitor.model.ResourceDataModel;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JPanel;

public class MonitorGraphResultPanel extends JPanel {

    private CollectorChart collectorChart;

    public MonitorGraphResultPanel() {
        init();
    }

    public void clear() {
        collectorChart.clearModel();
    }

    public void addResourceData(ResourceDataModel[] resourceDataModels) {
        // Each model is added on its own, in array order, and becomes one series of the chart.
        for (ResourceDataModel model : resourceDataModels) {
            collectorChart.addModel(model);
        }
    }

    public void encodeGraph(String path) throws IOException {
        collectorChart.encodeGraph(path);
    }
    
    private void init() {
        setLayout(new BorderLayout());
        collectorChart = new CollectorChart();
        add("Center", collectorChart );
    }
}
