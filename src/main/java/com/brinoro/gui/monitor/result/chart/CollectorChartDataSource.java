/*
 * Chart data source that turns each added resource data model into one series. It keeps parallel
 * lists of models and of cached x and y arrays at the same index. The arrays are built lazily from
 * the model's XYSerie on first request and dropped when that model reports a change, after which
 * the chart is told to reset or extend that series. Models become listeners on add and are removed
 * on clear, so the three lists must always change together.
 */
package com.brinoro.gui.monitor.result.chart;

import com.klg.jclass.chart.data.BaseDataSource;
import com.brinoro.monitor.model.ResourceDataModel;
import com.brinoro.monitor.model.XYDataItem;
import com.brinoro.monitor.model.XYSerie;
import com.brinoro.monitor.model.event.ResourceDataEvent;
import com.brinoro.monitor.model.event.ResourceDataListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CollectorChartDataSource extends BaseDataSource implements ResourceDataListener {
    private final List<ResourceDataModel> resourceDataModels;
    /**
     * Entries are null until getXSeries or getYSeries first builds them, and are set back to null
     * on each data event for that series.
     */
    private final List<double[]> xSeriesList;
    private final List<double[]> ySeriesList;

    public CollectorChartDataSource() {
        resourceDataModels = new ArrayList<>();
        xSeriesList = new ArrayList<>();
        ySeriesList = new ArrayList<>();
        name = "";
    }

    public void add(ResourceDataModel dataModel) {
        resourceDataModels.add(dataModel);
        dataModel.addResourceDataListener(this);
        // Null placeholders keep both cache lists aligned with resourceDataModels, so index i
        // names the same series in all three.
        xSeriesList.add(null);
        ySeriesList.add(null);
        // Fired only after the lists are updated, so the chart sees the new series count.
        fireChartDataEvent(12, 0, 0);
    }

    public void clear() {
        // Listeners are removed before the list is emptied, so the old models stop calling
        // dataChanged on this source.
        for (ResourceDataModel resourceDataModel : resourceDataModels) {
            resourceDataModel.removeResourceDataListener(this);
        }
        resourceDataModels.clear();
        xSeriesList.clear();
        ySeriesList.clear();
        fireChartDataEvent(12, 0, 0);
    }

    //get the array of Xpoints for a specific series 
    public double[] getXSeries(int index) {
        double[] xSeries = xSeriesList.get(index);
        if (xSeries == null) {
            // One build fills both the x and y caches, so a matching getYSeries call right after
            // needs no second pass.
            generateXYSeriesArray(index);
            xSeries = xSeriesList.get(index);
        }
        return xSeries;
    }

    public double[] getYSeries(int index) {
        double[] ySeries = ySeriesList.get(index);
        if (ySeries == null) {
            generateXYSeriesArray(index);
            ySeries = ySeriesList.get(index);
        }
        return ySeries;
    }

    private String debug(double[] arr) {
        StringBuilder sb = new StringBuilder();
        for (double d : arr) {
            sb.append(d).append(", ");
        }
        return sb.toString();
    }

    public String[] getSeriesLabels() {
        int nSeries = getNumSeries();
        String[] labels = new String[nSeries];
        for (int i = 0; i < nSeries; i++) {
            // Labels come from each model's XYSerie name, in series order.
            XYSerie xySeries = resourceDataModels.get(i).getXYSerie();
            labels[i] = xySeries.getName();
        }
        return labels;
    }

    public int getNumSeries() {
        return resourceDataModels.size();
    }

    public void dataChanged(ResourceDataEvent e) {
        ResourceDataModel src = (ResourceDataModel) e.getSource();
        // Events from a model that is no longer held (index -1) are ignored.
        int serieIndex = getSerieIndex(src);
        if (serieIndex < 0) {
            return;
        }
        // Both cached arrays are dropped so the next lookup rebuilds them from the serie, new
        // points included.
        xSeriesList.set(serieIndex, null);
        ySeriesList.set(serieIndex, null);
        // Clears and general changes reset the whole series. Any other event is reported as data
        // added at the event's index.
        if (e.getType() == ResourceDataEvent.DATA_CLEARED
                || e.getType() == ResourceDataEvent.DATA_CHANGED) {
            fireDataReset(serieIndex);
        } else {
            fireDataAdded(serieIndex, e.getIndex());
        }
    }

    private int getSerieIndex(ResourceDataModel model) {
        int serieIndex = -1;
        int nSeries = getNumSeries();
        for (int i = 0; i < nSeries; i++) {
            // This is an identity comparison, so an equal but distinct model does not match. If
            // the same model was added twice, the first index wins.
            if (model == resourceDataModels.get(i)) {
                serieIndex = i;
                break;
            }
        }
        return serieIndex;
    }

    private void generateXYSeriesArray(int index) {
        XYSerie xySerie = resourceDataModels.get(index).getXYSerie();
        // Both arrays are sized from getSize, so the iterator must yield no more items than that.
        // For example, a serie of 3 items gives two 3-element arrays.
        int len = xySerie.getSize();
        double[] xData = new double[len];
        double[] yData = new double[len];
        int i = 0;
        // i advances in the loop header, so the x and y of one item land at the same position in
        // both arrays.
        for (Iterator<XYDataItem> it = xySerie.getXYDataIterator(); it.hasNext(); i++) {
            XYDataItem dataItem = it.next();
            xData[i] = dataItem.getX();
            yData[i] = dataItem.getY();
        }
        ySeriesList.set(index, yData);
        xSeriesList.set(index, xData);
    }

    private void fireDataReset(int serieIndex) {
        fireChartDataEvent(12, serieIndex, 0);
    }

    private void fireDataAdded(int serieIndex, int dataIndex) {
        fireChartDataEvent(11, serieIndex, dataIndex);
    }
}
