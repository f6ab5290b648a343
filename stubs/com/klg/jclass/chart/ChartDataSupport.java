/*
 * Stand-in for the commercial JClass Chart library (com.klg.jclass, not available), written from
 * this program's calls: the listener side of a data source.
 */
package com.klg.jclass.chart;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChartDataSupport {
    /** Source name shown in the legend; may be HTML. */
    protected String name;
    private final List<ChartDataView> views = new CopyOnWriteArrayList<>();

    void addView(ChartDataView view) {
        views.add(view);
    }

    void removeView(ChartDataView view) {
        views.remove(view);
    }

    /**
     * Tells the views showing this source that its data changed; they read it again when they
     * paint. Every event type is handled as a full reload.
     */
    public void fireChartDataEvent(int type, int series, int point) {
        for (ChartDataView view : views) {
            view.dataChanged();
        }
    }
}
