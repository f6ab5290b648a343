/*
 * Stand-in for the commercial JClass Chart library (com.klg.jclass, not available), written from
 * this program's calls: the series a data view reads when it paints.
 */
package com.klg.jclass.chart;

public interface ChartDataModel {

    int getNumSeries();

    /** @return the x values of a series, or null when there are none */
    double[] getXSeries(int index);

    /** @return the y values of a series, or null when there are none */
    double[] getYSeries(int index);

    String[] getSeriesLabels();
}
