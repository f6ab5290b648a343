/*
 * Connects a task tree to a time slot summary panel and a line chart, both built on the owner's
 * compound model. reload rebuilds the tree from each result set's task column paths. Selecting
 * tasks writes the selected paths back into the compound model and redraws the chart. Selection
 * handling is skipped while the owner is loading data, and the owner's controls are refreshed
 * after every selection change.
 */
package com.brinoro.gui.comparer.timeslot;

import com.brinoro.gui.chart.LineChart;
import com.brinoro.gui.comparer.PureResultComparer;
import com.brinoro.gui.comparer.model.ComparerResultSet;
import com.brinoro.gui.comparer.timeslot.tree.TaskTree;
import com.brinoro.gui.result.TimeSlotSummaryPanel;
import com.brinoro.gui.result.chart.TimeSlotLineChart;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TimeSlotResultsController {
    private final PureResultComparer owner;
    private TaskTree taskTree;
    private TimeSlotSummaryPanel timeSlotSummaryPanel;
    private TimeSlotLineChart chart;

    public TimeSlotResultsController(PureResultComparer owner) {
        this.owner = owner;
        creatComponents();
    }

    public void reload() {
        taskTree.clear();
        List<ComparerResultSet> sets = owner.getCompoundModel().getResultSets();
        for (ComparerResultSet rs : sets) {
            // Every result set adds a branch named after the set, built from its task column
            // paths.
            taskTree.addNodes(rs.getTaskColumnPaths(), rs.getName());
        }
    }

    public JComponent createTreePane() {
        return taskTree.getJScrollPane();
    }

    public DefaultMutableTreeNode[] getSelectedRootNodes() {
        return taskTree.getSelectedRootNodes();
    }

    public TaskTree getTaskTree() {
        return taskTree;
    }

    public TimeSlotSummaryPanel getTimeSlotSummaryPanel() {
        return timeSlotSummaryPanel;
    }

    public LineChart getChart() {
        return chart;
    }

    public TableModel getTableModel() {
        return timeSlotSummaryPanel.getTimeSlotModel();
    }

    private void creatComponents() {
        createTaskTree();
        timeSlotSummaryPanel = new TimeSlotSummaryPanel(owner.getCompoundModel());
        // The chart is built on the same compound model that selection writes task columns into.
        chart = new TimeSlotLineChart(owner.getCompoundModel(), true);
        // The data source is initialised before the first call to updateGraph.
        chart.initDataSource();
        chart.updateGraph();
    }

    private void createTaskTree() {
        taskTree = new TaskTree();
        TreeSelectionModel selectModel = taskTree.getSelectionModel();
        selectModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        selectModel.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                selectionChangedInTaskTree();
                owner.enableControls();
            }
        });
    }

    private void selectionChangedInTaskTree() {
        if (!owner.isLoadingData()) {
            TreePath[] modelPath = taskTree.getSelectionPaths();
            // The selected paths are stored in the shared compound model first, and the chart is
            // redrawn only after that.
            owner.getCompoundModel().setTaskColumns(modelPath);
            chart.updateGraph();
        }
    }
}
