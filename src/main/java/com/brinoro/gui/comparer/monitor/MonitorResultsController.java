/*
 * Connects the monitor tree to a table pane and a chart pane. reload fills the tree from the
 * result sets of the owner's compound model. Selecting tree nodes then collects their resource
 * models and passes the same array and start time to both panes. Selection handling is skipped
 * while the owner is loading data, and the owner's controls are refreshed after every selection
 * change.
 */
package com.brinoro.gui.comparer.monitor;

import com.brinoro.gui.comparer.PureResultComparer;
import com.brinoro.gui.comparer.model.ComparerResultSet;
import com.brinoro.gui.comparer.model.ComparerTimeSlotModel;
import com.brinoro.gui.comparer.monitor.tree.MonitorTree;
import com.brinoro.gui.comparer.monitor.tree.MonitorTreeNode;
import com.brinoro.gui.monitor.result.chart.CollectorChart;
import com.brinoro.monitor.model.ComparerResourceData;
import com.brinoro.monitor.model.ResourceDataModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

public class MonitorResultsController {
    private final PureResultComparer owner;
    private MonitorTree monitorTree;
    private MonitorTablePane tablePane;
    private MonitorChartPane chartPane;

    public MonitorResultsController(PureResultComparer owner) {
        this.owner = owner;
        creatComponents();
    }

    /**
     * Returns true when at least one result set carried monitor resource data, so the caller can
     * tell whether the view has anything to show. Sets without such data add no tree node.
     */
    public boolean reload() {
        boolean dataAdded = false;
        monitorTree.clear();
        List<ComparerResultSet> sets = owner.getCompoundModel().getResultSets();
        for (ComparerResultSet rs : sets) {
            ComparerResourceData data = rs.getMonitorResourceData();
            if (data != null) {
                monitorTree.addNodes(data, rs.getName());
                dataAdded = true;
            }
        }
        return dataAdded;
    }

    public JComponent createTreePane() {
        return monitorTree.getJScrollPane();
    }

    public DefaultMutableTreeNode[] getSelectedRootNodes() {
        return monitorTree.getSelectedRootNodes();
    }

    public JComponent getTablePane() {
        return tablePane;
    }

    public JComponent getChartPane() {
        return chartPane;
    }

    public CollectorChart getChart() {
        return chartPane.getChart();
    }

    public TableModel getTableModel() {
        return tablePane.getTableModel();
    }

    private void creatComponents() {
        createMonitorTree();
        tablePane = new MonitorTablePane();
        chartPane = new MonitorChartPane();
    }

    private void createMonitorTree() {
        monitorTree = new MonitorTree();
        TreeSelectionModel selectModel = monitorTree.getSelectionModel();
        // Discontiguous selection lets resources from different result sets be compared side by
        // side in one table and one chart.
        selectModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        selectModel.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                selectionChanged();
                owner.enableControls();
            }
        });
    }

    private void selectionChanged() {
        if (!owner.isLoadingData()) {
            MonitorTreeNode[] nodes = monitorTree.getSelectedNodes();
            // Null only when nothing at all is selected. Selecting only result-set nodes gives an
            // empty array instead, which makes both panes show their empty view through
            // setResourceData.
            if (nodes == null) {
                tablePane.clear();
                chartPane.clear();
                return;
            }
            ComparerTimeSlotModel comparerdModel = owner.getCompoundModel();
            // Zero makes the panes use their own fallback start time. The compound model's start
            // time is used only when the model says the start time should come from it.
            long startTime = 0l;
            if (comparerdModel.isStartTimeFromModel()) {
                startTime = comparerdModel.getStartTime();
            }
            ResourceDataModel[] models = getResourceDataModels(nodes);
            tablePane.setResourceData(models, startTime);
            chartPane.setResourceData(models, startTime);
        }
    }

    private ResourceDataModel[] getResourceDataModels(MonitorTreeNode[] nodes) {
        List<ResourceDataModel> models = new ArrayList<ResourceDataModel>();
        // Only nodes that received a model when they were created for the last component of a
        // resource path contribute. Intermediate nodes have a null model and are skipped, so
        // selecting only those yields an empty array.
        for (MonitorTreeNode node : nodes) {
            ResourceDataModel model = node.getModel();
            if (model != null)
                models.add(model);
        }
        return models.toArray(new ResourceDataModel[models.size()]);
    }

}
