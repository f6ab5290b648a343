package com.brinoro.task.result;

import java.io.Serializable;

/**
 * One step of a task path: the name of a scenario, sequence or task, and its index among its
 * siblings. Equality is by name only, because the console builds its lookup paths with index 0
 * and same-named siblings share one summary.
 */
public class TaskPathElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private int index;

    public TaskPathElement(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o instanceof TaskPathElement && name.equals(((TaskPathElement) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }
}
