package com.brinoro.task.runtime.exec;

import com.brinoro.task.api.Task;
import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.model.inspect.bean.TaskBeanInfoUtil;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One task of an executable scenario: its name, its position among its siblings (from 1), the
 * task bean, and the properties that take a value of the scenario instance's data.
 */
public class TaskExecNode implements Serializable {

    final String name;
    final int index;
    final Task task;
    private String[] dynProperties = new String[0];
    private int[] dynIndexes = new int[0];

    /** Set for a task that could not be created; each run of it fails with this error. */
    private TaskExecuteException error;

    public TaskExecNode(String name, int index, Task task) {
        this.name = name;
        this.index = index;
        this.task = task;
    }

    /**
     * A task that could not be created from its node.
     */
    TaskExecNode(String name, int index, TaskExecuteException error) {
        this(name, index, (Task) null);
        this.error = error;
    }

    void execute() throws TaskExecuteException {
        if (error != null) {
            throw error;
        }
        task.execute();
    }

    /**
     * @param valueIndex the index of the property's value in the data of an instance
     */
    void addDynProperty(String property, int valueIndex) {
        int n = dynProperties.length;
        dynProperties = Arrays.copyOf(dynProperties, n + 1);
        dynIndexes = Arrays.copyOf(dynIndexes, n + 1);
        dynProperties[n] = property;
        dynIndexes[n] = valueIndex;
    }

    void setDynData(String[] values) {
        for (int i = 0; i < dynProperties.length; i++) {
            try {
                TaskBeanInfoUtil.setProperty(task, dynProperties[i], values[dynIndexes[i]]);
            } catch (Exception ex) {
                throw new IllegalArgumentException("Cannot set " + dynProperties[i] + " of task "
                        + name + " to " + values[dynIndexes[i]] + ": " + ex, ex);
            }
        }
    }
}
