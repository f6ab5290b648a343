/*
 * Stand-in for the commercial JClass Chart library (com.klg.jclass, not available), written from
 * this program's calls: the region inside the axes.
 */
package com.klg.jclass.chart;

import java.awt.Color;

public class PlotArea {
    /** Fill of the plot; null leaves the chart area's background. */
    Color background;

    public void setBackground(Color background) {
        this.background = background;
    }
}
