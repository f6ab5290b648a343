/*
 * Stand-in for the maker's com.ideit.jclass.chart library (not available), written from this
 * program's calls: a JClass chart with the settings the chart control panel edits. The 3-D
 * setting is kept only.
 */
package com.ideit.jclass.chart;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCChart;

import java.awt.Color;

public class SimpleChart extends JCChart {
    public static final Color grayBg = new Color(229, 229, 229);
    /** Rows of name and chart type. */
    public static final Object[][] CHART_TYPES = {{"Plot", 0}, {"Bar", 9}};
    /** Rows of name and whether bars are filled. */
    public static final Object[][] FILL_PATTERNS = {{"Solid", true}, {"None", false}};

    private boolean threeD;
    private String chartType = "Plot";
    private String fillPattern = "Solid";

    public JCAxis getXAxis() {
        return getDataView(0).getXAxis();
    }

    public JCAxis getYAxis() {
        return getChartArea().getYAxis(0);
    }

    public boolean isSymbolsVisible() {
        return symbolsVisible;
    }

    public void setSymbolsVisible(boolean visible) {
        symbolsVisible = visible;
    }

    public boolean is3D() {
        return threeD;
    }

    public void set3D(boolean threeD) {
        this.threeD = threeD;
    }

    /** @return a name from CHART_TYPES */
    public String getChartTypeAsString() {
        return chartType;
    }

    public void setChartTypeFromString(String name) {
        chartType = name;
    }

    /** @return a name from FILL_PATTERNS */
    public String getFillPatternAsString() {
        return fillPattern;
    }

    public void setFillPatternFromString(String name) {
        fillPattern = name;
    }

    /** Applies the chart type and fill pattern and repaints. */
    public void controlsUpdated() {
        int type = (Integer) row(CHART_TYPES, chartType)[1];
        for (ChartDataView view : views.values()) {
            view.setChartType(type);
        }
        barsFilled = (Boolean) row(FILL_PATTERNS, fillPattern)[1];
        repaint();
    }

    private static Object[] row(Object[][] rows, String name) {
        for (Object[] row : rows) {
            if (row[0].equals(name)) {
                return row;
            }
        }
        throw new IllegalArgumentException(name);
    }
}
