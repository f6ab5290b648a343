package com.brinoro.task.model;

import com.brinoro.task.api.Task;
import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.model.inspect.bean.TaskBeanInfoUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One task of a scenario: a task type (the class name of a Task bean) and the values of its bean
 * properties as strings. A value "${name}" refers to the data source name and is set per
 * scenario instance (see DataSourceModel.getReference).
 */
public class TaskNode extends AbstractInfoNode {

    private String taskType;
    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    public TaskNode(String name, String taskType) {
        super(name);
        this.taskType = taskType;
        setAllowsChildren(false);
    }

    /**
     * @return true if a task type exists that new task nodes can be made of
     */
    public static boolean hasDefaultTaskNode() {
        return ScenarioModel.isSystemTaskTypesVerified();
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    /**
     * @return the property values by property name, in the order they were set
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    /**
     * Creates the task bean of this node and sets its properties. Values that refer to a data
     * source are left for the caller to set per instance with TaskBeanInfoUtil.setProperty.
     */
    public Task createTask(ClassLoader loader) throws Exception {
        Class<?> c = loader.loadClass(ScenarioModel.getTaskClassName(taskType));
        Task task = (Task) c.getDeclaredConstructor().newInstance();
        for (Map.Entry<String, String> e : properties.entrySet()) {
            if (DataSourceModel.getReference(e.getValue()) == null) {
                TaskBeanInfoUtil.setProperty(task, e.getKey(), e.getValue());
            }
        }
        return task;
    }
}
