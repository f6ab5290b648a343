/*
 * Stand-in for the commercial JClass Chart library (com.klg.jclass, not available), written from
 * this program's calls: one data source drawn against an x and a y axis.
 */
package com.klg.jclass.chart;

public class ChartDataView {
    /** Chart type drawn as bars; any other type is drawn as lines. */
    static final int BAR = 9;
    /** y value that marks a missing point. */
    private static final double HOLE = Double.MAX_VALUE;

    private final JCChart chart;
    private final JCBarChartFormat barFormat = new JCBarChartFormat();
    ChartDataModel model;
    JCAxis xAxis;
    JCAxis yAxis;
    int chartType;

    ChartDataView(JCChart chart) {
        this.chart = chart;
        xAxis = chart.getChartArea().getXAxis();
        yAxis = chart.getChartArea().getYAxis(0);
    }

    static boolean isHole(double y) {
        return y == HOLE || Double.isNaN(y);
    }

    public void setName(String name) {
    }

    public JCAxis getXAxis() {
        return xAxis;
    }

    public void setXAxis(JCAxis xAxis) {
        this.xAxis = xAxis;
    }

    public void setYAxis(JCAxis yAxis) {
        this.yAxis = yAxis;
    }

    public double getHoleValue() {
        return HOLE;
    }

    public void setChartType(int chartType) {
        this.chartType = chartType;
        chart.dataChanged();
    }

    /** @return the bar format of a bar view, else null */
    public Object getChartFormat() {
        return chartType == BAR ? barFormat : null;
    }

    JCBarChartFormat getBarFormat() {
        return barFormat;
    }

    /** Shows the given source instead of the previous one. */
    public void setDataSource(ChartDataModel model) {
        detach();
        this.model = model;
        ((ChartDataSupport) model).addView(this);
        chart.dataChanged();
    }

    /** @return the source name shown in the legend, or null */
    String getSourceName() {
        return ((ChartDataSupport) model).name;
    }

    void detach() {
        if (model != null) {
            ((ChartDataSupport) model).removeView(this);
        }
    }

    void dataChanged() {
        chart.dataChanged();
    }
}
