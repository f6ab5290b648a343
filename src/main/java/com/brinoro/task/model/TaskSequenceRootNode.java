package com.brinoro.task.model;

import se.pureit.util.i18n.I18N;

/**
 * The root of the scenario tree. Its children are the scenarios (TaskSequenceDistributorNode).
 */
public class TaskSequenceRootNode extends AbstractInfoNode {

    public TaskSequenceRootNode() {
        super(I18N.getString(TaskSequenceRootNode.class, "rootName"));
    }
}
