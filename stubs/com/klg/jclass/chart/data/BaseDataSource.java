/*
 * Stand-in for the commercial JClass Chart library (com.klg.jclass, not available), written from
 * this program's calls: base of a data source whose subclass supplies the series.
 */
package com.klg.jclass.chart.data;

import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.chart.ChartDataSupport;

public abstract class BaseDataSource extends ChartDataSupport implements ChartDataModel {
}
