/*
 * Stand-in for the commercial JClass Chart library (com.klg.jclass, not available), written from
 * this program's calls: a data source over a Swing table model. This program's subclasses supply
 * every series themselves; any change of the table model reloads the views, as the subclasses'
 * own change events do.
 */
package com.klg.jclass.chart.data;

import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.chart.ChartDataSupport;

import javax.swing.table.TableModel;

public abstract class JCChartSwingDataSource extends ChartDataSupport implements ChartDataModel {

    public JCChartSwingDataSource(TableModel model) {
        model.addTableModelListener(e -> fireChartDataEvent(12, 0, 0));
    }

    /** @param name the name shown in the legend; may be HTML */
    public void setDataSourceName(String name) {
        this.name = name;
    }
}
