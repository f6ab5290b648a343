package com.brinoro.task.runtime.exec;

import com.brinoro.task.api.TaskExecuteException;
import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.model.AbstractInfoNode;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceDistributorNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns a scenario of the model into the data node of the task space or the executable scenario
 * of a worker. Both order the data of an instance the same way: one value per distinct data
 * source name, in the order the names first occur in the tree.
 */
public class ScenarioPreparer {

    private final ClassLoader loader;
    private TaskSequenceDistributorNode node;
    private DataSourceModel dataSourceModel;
    private List<String> variables;

    public ScenarioPreparer() {
        this(ScenarioPreparer.class.getClassLoader());
    }

    /**
     * @param loader loads the task classes
     */
    public ScenarioPreparer(ClassLoader loader) {
        this.loader = loader;
    }

    public void init(TaskSequenceDistributorNode node, DataSourceModel dataSourceModel) {
        this.node = node;
        this.dataSourceModel = dataSourceModel;
        variables = new ArrayList<String>();
        addVariables(node);
    }

    public DataSourceModel getDataSourceModel() {
        return dataSourceModel;
    }

    public ScenarioDataNode prepareForDataGen() {
        return new ScenarioDataNode(node.getName(), variables.toArray(new String[variables.size()]));
    }

    /**
     * A task that cannot be created is still part of the scenario and fails each time it is run.
     */
    public ScenarioExecNode prepareForRuntime() {
        return createExecNode(node);
    }

    private void addVariables(AbstractInfoNode parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            AbstractInfoNode child = (AbstractInfoNode) parent.getChildAt(i);
            if (child instanceof TaskNode) {
                for (String value : ((TaskNode) child).getProperties().values()) {
                    String ref = DataSourceModel.getReference(value);
                    if (ref != null && !variables.contains(ref)) {
                        variables.add(ref);
                    }
                }
            } else {
                addVariables(child);
            }
        }
    }

    private ScenarioExecNode createExecNode(AbstractInfoNode parent) {
        ScenarioExecNode exec = new ScenarioExecNode(parent.getName(), parent.getChildCount());
        for (int i = 0; i < parent.getChildCount(); i++) {
            AbstractInfoNode child = (AbstractInfoNode) parent.getChildAt(i);
            if (child instanceof TaskNode) {
                TaskNode taskNode = (TaskNode) child;
                TaskExecNode task;
                try {
                    task = new TaskExecNode(child.getName(), i + 1, taskNode.createTask(loader));
                    for (Map.Entry<String, String> p : taskNode.getProperties().entrySet()) {
                        String ref = DataSourceModel.getReference(p.getValue());
                        if (ref != null) {
                            task.addDynProperty(p.getKey(), variables.indexOf(ref));
                        }
                    }
                } catch (Exception ex) {
                    // a task type that does not load or a property value that does not suit it
                    task = new TaskExecNode(child.getName(), i + 1, new TaskExecuteException(
                            "Cannot create task " + child.getName() + ": " + ex, ex));
                }
                exec.getChildren()[i] = task;
            } else {
                ScenarioExecNode sequence = createExecNode(child);
                sequence.index = i + 1;
                exec.getChildren()[i] = sequence;
            }
        }
        return exec;
    }
}
