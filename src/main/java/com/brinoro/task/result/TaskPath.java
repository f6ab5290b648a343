package com.brinoro.task.result;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The path of a task in a scenario tree, the scenario first. Used as a map key on the worker, so
 * two paths with the same names are equal.
 */
public class TaskPath implements Serializable {

    private static final long serialVersionUID = 1L;

    private TaskPathElement[] path;

    public TaskPath(TaskPathElement[] path) {
        this.path = path;
    }

    public TaskPathElement[] getPath() {
        return path;
    }

    /**
     * @return the names joined by '/', e.g. "Scenario/Login"
     */
    public String getPathName() {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < path.length; i++) {
            if (i > 0) {
                buf.append('/');
            }
            buf.append(path[i].getName());
        }
        return buf.toString();
    }

    public boolean equals(Object o) {
        return o instanceof TaskPath && Arrays.equals(path, ((TaskPath) o).path);
    }

    public int hashCode() {
        return Arrays.hashCode(path);
    }

    public String toString() {
        return getPathName();
    }
}
