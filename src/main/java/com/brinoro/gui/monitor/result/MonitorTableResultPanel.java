/*
 * Wraps a single CollectorTable that fills the panel, and forwards clearing, adding resource data
 * and access to the table model to it. The table is built in the constructor, so every method can
 * use it at once.
 */
package com.brinoro.gui.monitor.result;

import com.brinoro.gui.monitor.result.table.CollectorTable;
import com.brinoro.monitor.model.ResourceDataModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.table.TableModel;

public class MonitorTableResultPanel extends JPanel {

    private CollectorTable collectorTable;

    public MonitorTableResultPanel() {
        init();
    }

    public void clear() {
        collectorTable.clearModel();
    }

    public void addResourceData(ResourceDataModel[] resourceDataModels) {
        collectorTable.addResourceData(resourceDataModels);
    }

    /**
     * Returns the table's live model rather than a snapshot, so it reflects later additions and
     * clears.
     */
    public TableModel getTableModel() {
        return collectorTable.getTableModel();
    }

    private void init() {
        setLayout(new BorderLayout());
        collectorTable = new CollectorTable();
        add("Center", collectorTable );
    }
}
