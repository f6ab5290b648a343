/*
 * Stand-in for the commercial JClass Chart library (com.klg.jclass, not available), written from
 * this program's calls: the palette the series take their colours from, in order.
 */
package com.klg.jclass.chart;

import java.awt.Color;

public class JCStyle {
    private static Color[] defaultColors = {
        Color.blue, Color.red, Color.orange, Color.magenta, Color.green, Color.cyan, Color.black
    };

    public static void setDefaultColors(Color[] colors) {
        defaultColors = colors.clone();
    }

    /** @return the colour of the n-th series of a chart */
    static Color color(int n) {
        return defaultColors[n % defaultColors.length];
    }
}
