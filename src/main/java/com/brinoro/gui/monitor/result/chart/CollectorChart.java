/*
 * Line chart whose single data source holds resource data models as series, with an x-axis time
 * base that follows the monitor's start time. Adding a model first aligns the time base, taking
 * the session runtime's start time when none was set, and then hands the model to the data source.
 * Clearing empties the source and unsets the start time.
 */
package com.brinoro.gui.monitor.result.chart;

import com.brinoro.gui.chart.LineChart;
import com.brinoro.monitor.model.ResourceDataModel;
import com.brinoro.session.Session;

import java.util.Date;

public class CollectorChart extends LineChart {
    private final CollectorChartDataSource dataSource;
    /**
     * -1 means unset; the next addModel then reads the start time from the session.
     */
    private long startTime = -1;

    public CollectorChart() {
        super(false);
        setDataSource(dataSource = new CollectorChartDataSource());
    }


    public void addModel(ResourceDataModel dataModel) {
        checkStartTime();
        dataSource.add(dataModel);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void clearModel() {
        dataSource.clear();
        startTime = -1;
    }

    public CollectorChartDataSource getDataSource() {
        return dataSource;
    }

    private void checkStartTime() {
        Date startTime = xaxis.getTimeBase();
        if (this.startTime == -1) {
            this.startTime = Session.getSession().getMonitorRuntime().getStartTime();
        }
        Date resultStartTime = new Date(this.startTime);
        // The time base is set only when it is missing or differs from the start time, so repeated
        // adds leave an already matching axis untouched.
        if (startTime == null || !startTime.equals(resultStartTime))
            xaxis.setTimeBase(resultStartTime);
    }

    private void initChart() {
        chart.getDataView(0).setDataSource(dataSource);
    }
}
