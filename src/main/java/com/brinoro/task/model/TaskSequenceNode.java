package com.brinoro.task.model;

/**
 * A named group of tasks: its children are TaskNodes and nested TaskSequenceNodes, executed in
 * order.
 */
public class TaskSequenceNode extends AbstractInfoNode {

    public TaskSequenceNode(String name) {
        super(name);
    }
}
