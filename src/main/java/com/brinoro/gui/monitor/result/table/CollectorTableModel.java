/*
 * Table model that shows several resource data models side by side: a first Time column, then one
 * Double column per model named after its data serie. The row count and the time labels come from
 * the first model's serie only, and other columns show null where their serie is shorter. The
 * model listens to every added model and, on data events, reports either inserted rows or a full
 * change to the table.
 */
package com.brinoro.gui.monitor.result.table;

import com.brinoro.monitor.model.ResourceDataModel;
import com.brinoro.monitor.model.XYDataItem;
import com.brinoro.monitor.model.XYSerie;
import com.brinoro.monitor.model.event.ResourceDataEvent;
import com.brinoro.monitor.model.event.ResourceDataListener;
import com.brinoro.session.Session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class CollectorTableModel extends AbstractTableModel implements ResourceDataListener {
    /**
     * SimpleDateFormat is not thread-safe and this one instance is shared by every table model, so
     * formatting should stay on a single thread.
     */
    private static final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
    private final List<ResourceDataModel> resourceDataModels = new ArrayList<>();
    private final List<String> colNames = new ArrayList<>();

    /**
     * -1 means unset; getValueAt then loads the monitor start time from the session the first time
     * a Time cell is read.
     */
    private long startTime = -1;

    public CollectorTableModel() {
    }

    public void addResourceData(ResourceDataModel[] resourceDataModels){
        for (ResourceDataModel model : resourceDataModels) {
            add(model);
        }
    }

    private void add(ResourceDataModel dataModel) {
        resourceDataModels.add(dataModel);
        // colNames stays index-aligned with resourceDataModels, so column c (c >= 1) maps to entry
        // c - 1 of both lists.
        colNames.add(dataModel.getDataSerieName());
        dataModel.addResourceDataListener(this);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void clear() {
        for (ResourceDataModel resourceDataModel : resourceDataModels) {
            resourceDataModel.removeResourceDataListener(this);
        }
        resourceDataModels.clear();
        colNames.clear();
        // Resetting the start time makes the next Time lookup read the session value again.
        startTime = -1;
        fireDataChanged();
    }

    public void fireDataChanged() {
        fireTableDataChanged();
        // The structure change follows the data change so the column count and names are rebuilt.
        fireTableStructureChanged();
    }

    public int getRowCount() {
        if (resourceDataModels.size() <= 0) return 0;
        ResourceDataModel dataModel = resourceDataModels.get(0);
        XYSerie xy = dataModel.getXYSerie();
        // Rows follow the first model only, so rows of a longer later model past this count are
        // not shown.
        return xy.getSize();
    }

    public int getColumnCount() {
        return colNames.size() + 1;
    }

    public String getColumnName(int columnIndex) {
        if (columnIndex == 0) {
            return "Time";
        }
        return colNames.get(columnIndex - 1);
    }

    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == 0) {
            return String.class;
        }
        return Double.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if (resourceDataModels.size() <= 0) return null;
        if (columnIndex == 0) {
            if (startTime == -1) {
                startTime = Session.getSession().getMonitorRuntime().getStartTime();
            }
            ResourceDataModel dataModel = resourceDataModels.get(0);
            XYSerie xy = dataModel.getXYSerie();
            XYDataItem xyItem = xy.getXYDataItem(rowIndex);
            // x is treated as seconds after the start time. For example, a startTime of 1,000,000
            // ms and an x of 2.5 give 1,002,500 ms, which is formatted as hours:minutes:seconds.
            long value = (long) (startTime + xyItem.getX() * 1000.0);
            return timeFormatter.format(new Date(value));
        } else {
            ResourceDataModel dataModel = resourceDataModels.get(columnIndex - 1);
            XYSerie xy = dataModel.getXYSerie();
            // A shorter serie leaves its cells empty instead of failing on the row lookup.
            if (rowIndex < xy.getSize()) {
                XYDataItem xyItem = xy.getXYDataItem(rowIndex);
                return xyItem.getY();
            }
        }
        return null;
    }

    public void dataChanged(ResourceDataEvent e) {
        // Events from any model land here. Added data is reported as rows index - 1 to index (an
        // index of 5 reports rows 4 and 5), and every other event type refreshes all rows.
        if (e.getType() == ResourceDataEvent.DATA_ADDED)
            fireTableRowsInserted(e.getIndex() - 1, e.getIndex());
        else
            fireTableDataChanged();
    }
}
