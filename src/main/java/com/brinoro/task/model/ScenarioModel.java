package com.brinoro.task.model;

import com.brinoro.task.api.Task;
import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.tasks.SystemTasksHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A load test: the scenario tree, the data sources and the custom task types. It is sent whole
 * over RMI to the task space, managers and workers, and saved in a .plc file.
 */
public class ScenarioModel implements Serializable {

    /** Element mask bits of importScenarioModel. */
    public static final int TASK_TYPES = 1;
    public static final int SCENARIOS = 2;
    public static final int DATA_SOURCES = 4;

    private static String[] systemTaskTypes = SystemTasksHandler.getSystemTaskTypes();
    private static Map<String, String> genericTasksMapping = SystemTasksHandler.getGenericTasksMapping();

    private ScenarioTreeModel scenarioTreeModel = new ScenarioTreeModel();
    private DataSourceModel dataSourceModel = new DataSourceModel();
    private List<String> customTaskTypes = new ArrayList<String>();

    /**
     * @param taskTypes the class names of the task types every edition has
     */
    public static void setSystemTaskTypes(String[] taskTypes) {
        systemTaskTypes = taskTypes;
    }

    /**
     * @return the class names of the system task types of the edition in use
     */
    public static String[] getSystemTaskTypes() {
        return systemTaskTypes;
    }

    /**
     * @param mapping class names of task types by the generic names a task node may use instead
     */
    public static void setGenericTasksMapping(Map<String, String> mapping) {
        genericTasksMapping = mapping;
    }

    /**
     * @return the class name of the task type, resolving a generic name
     */
    public static String getTaskClassName(String taskType) {
        String className = genericTasksMapping.get(taskType);
        return className != null ? className : taskType;
    }

    /**
     * @return true if there are system task types and each of them loads as a Task
     */
    public static boolean isSystemTaskTypesVerified() {
        try {
            for (String type : systemTaskTypes) {
                if (!Task.class.isAssignableFrom(Class.forName(type))) {
                    return false;
                }
            }
            return systemTaskTypes.length > 0;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    public ScenarioTreeModel getScenarioTreeModel() {
        return scenarioTreeModel;
    }

    public DataSourceModel getDataSourceModel() {
        return dataSourceModel;
    }

    /**
     * @return the class names of the task types the user added
     */
    public List<String> getCustomTaskTypes() {
        return customTaskTypes;
    }

    /**
     * @return true if there is anything worth saving
     */
    public boolean hasContent() {
        return scenarioTreeModel.getRootNode().getChildCount() > 0 || !customTaskTypes.isEmpty()
                || !dataSourceModel.getNames().isEmpty();
    }

    /**
     * Merges parts of another model into this one. from gives up the scenarios it hands over.
     *
     * @param elements bit mask: TASK_TYPES, SCENARIOS, DATA_SOURCES
     */
    public void importScenarioModel(ScenarioModel from, int elements) {
        if ((elements & TASK_TYPES) != 0) {
            for (String type : from.customTaskTypes) {
                if (!customTaskTypes.contains(type)) {
                    customTaskTypes.add(type);
                }
            }
        }
        if ((elements & SCENARIOS) != 0) {
            TaskSequenceRootNode fromRoot = from.scenarioTreeModel.getRootNode();
            TaskSequenceRootNode root = scenarioTreeModel.getRootNode();
            while (fromRoot.getChildCount() > 0) {
                root.add((AbstractInfoNode) fromRoot.getChildAt(0));
            }
            scenarioTreeModel.nodeStructureChanged(root);
        }
        if ((elements & DATA_SOURCES) != 0) {
            for (String name : from.dataSourceModel.getNames()) {
                dataSourceModel.setValues(name, from.dataSourceModel.getValues(name));
            }
        }
    }
}
