/*
 * Stand-in for the commercial JClass Chart library (com.klg.jclass, not available), written from
 * this program's calls: bar settings of a data view.
 */
package com.klg.jclass.chart;

public class JCBarChartFormat {
    /** Percent of a bar's width by which neighbouring bars overlap; negative leaves a gap. */
    int clusterOverlap;

    public void setClusterOverlap(int clusterOverlap) {
        this.clusterOverlap = clusterOverlap;
    }
}
