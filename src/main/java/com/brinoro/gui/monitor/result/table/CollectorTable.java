/*
 * Panel that shows a CollectorTableModel in a scrolling FitTable, with a number cell renderer and
 * a CSV adapter installed on the table. Adding resource data appends the models to the table model
 * and then fires a full change so the new columns appear. Clearing and setting the start time go
 * straight to the model.
 */
package com.brinoro.gui.monitor.result.table;

import com.brinoro.gui.BrinoRoCSVTableAdapter;
import com.brinoro.monitor.model.ResourceDataModel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableModel;

import se.pureit.swing.table.FitTable;
import se.pureit.swing.table.PureNumberCellRenderer;

public class CollectorTable extends JPanel {
    private final CollectorTableModel tableModel = new CollectorTableModel();

    public CollectorTable() {
        super(new BorderLayout());
        createTable();
    }

    public void setStartTime(long startTime) {
        tableModel.setStartTime(startTime);
    }

    public void addResourceData(ResourceDataModel[] resourceDataModels){
        tableModel.addResourceData(resourceDataModels);
        // This is needed because the model's add path fires no event, so without it the table
        // would not show the new columns.
        tableModel.fireDataChanged();
    }

    public void clearModel() {
        tableModel.clear();
    }

    public TableModel getTableModel() {
        return tableModel;
    }

    private void createTable() {
        FitTable table = new FitTable(tableModel);
        table.setResizeColumn(0);
        PureNumberCellRenderer.setPureNumberCellRenderer(table, false);
        BrinoRoCSVTableAdapter.installAdapter(table);
        // Keeps the preferred width but asks for a viewport five rows high; for example, a row
        // height of 16 pixels gives 80.
        table.setPreferredScrollableViewportSize(new Dimension(table
                .getPreferredScrollableViewportSize().width, 5 * table
                .getRowHeight()));

        JScrollPane scrollPane = new JScrollPane(table);
        add(scrollPane, BorderLayout.CENTER);
    }
}
