/*
 * Titled panel with two tabs, a line chart and a table, that show the same failed-task slot data.
 * setResultsList passes identical arguments to both views, and each applies its own slot limit and
 * start-time handling. initGUI runs in the constructor and creates the chart and table, so both
 * exist before setResultsList or getChart is called.
 */
package com.brinoro.gui.result.failed.timeslot;

import com.brinoro.base.FailedTaskSummaryResults;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import se.pureit.swing.icons.StdIconFactory;
import se.pureit.swing.util.PureSwingUtil;

public class FailedTimeSlotPane  extends JPanel {

    private JTabbedPane tabbedPane;
    private FailedTimeSlotLineChart chart;
    private FailedTimeSlotTable table;


    public FailedTimeSlotPane() {
        super(new BorderLayout());
          initGUI();
    }


    public void setResultsList(List<FailedTaskSummaryResults> resultsList, long startTime, int nSlots, int interval) {
        chart.setResultsList(resultsList, startTime, nSlots, interval);
        table.setResultsList(resultsList, startTime, nSlots, interval);
    }


    public FailedTimeSlotLineChart getChart() {
    	return chart;
    }

    private void initGUI() {
        setBorder(BorderFactory.createTitledBorder("Errors over time"));

        chart = new FailedTimeSlotLineChart();
        chart.setMinimumSize(new Dimension(300, 200));

        table = new FailedTimeSlotTable();

        tabbedPane = PureSwingUtil.createNoBorderTabbedPane(JTabbedPane.TOP);

        tabbedPane.insertTab("Chart", StdIconFactory.getIconFromCollection("LineGraph"), chart, "Chart with failed tasks over time", 0);
        tabbedPane.insertTab("Table", StdIconFactory.getIconFromCollection("Grid"), table.createJScrollPane(), "Table with failed tasks over time", 1);

        // "Center" is the BorderLayout constraint string, so the tabbed pane fills the panel.
        add("Center", tabbedPane);
    }
}
