package com.brinoro.task.result;

import java.util.List;
import java.util.Objects;

import javax.swing.tree.TreePath;

/**
 * Static helpers for lists of task summaries.
 */
public class TaskSummaryUtil {

    private TaskSummaryUtil() {
    }

    /**
     * Merges src into dest: a summary equal to one in dest is merged into it, any other is added
     * as a deep copy, so dest never shares objects with src.
     */
    @SuppressWarnings("unchecked")
    public static void mergeLists(List src, List dest) {
        for (Object o : src) {
            TaskSummary ts = (TaskSummary) o;
            int i = dest.indexOf(ts);
            if (i >= 0) {
                ((TaskSummary) dest.get(i)).mergeRecursive(ts);
            } else {
                dest.add(ts.clone());
            }
        }
    }

    /**
     * @return one summary totalling the task (type 0) summaries at every depth; all zero for an
     * empty list
     */
    public static TaskSummary totalSummary(List summaries) {
        TaskSummary total = new TaskSummary("Total", 0);
        addTasks(total, summaries);
        return total;
    }

    /**
     * @param path "Root" followed by the summary names from the scenario down
     * @return the summary the path names, or null if there is none
     */
    public static TaskSummary totalSummary(List summaries, TreePath path) {
        if (path == null) {
            return null;
        }
        TaskSummary found = null;
        for (int i = 1; i < path.getPathCount(); i++) {
            found = find(summaries, path.getPathComponent(i).toString());
            if (found == null) {
                return null;
            }
            summaries = found.getSummaries();
        }
        return found;
    }

    /**
     * Appends an indented dump of the summaries and their children.
     */
    public static void trace(StringBuffer buf, List summaries) {
        trace(buf, summaries, "  ");
    }

    private static void trace(StringBuffer buf, List summaries, String indent) {
        for (Object o : summaries) {
            buf.append(indent).append(o).append('\n');
            trace(buf, ((TaskSummary) o).getSummaries(), indent + "  ");
        }
    }

    private static void addTasks(TaskSummary total, List summaries) {
        for (Object o : summaries) {
            TaskSummary ts = (TaskSummary) o;
            if (ts.getType() == 0) {
                total.merge(ts);
            }
            addTasks(total, ts.getSummaries());
        }
    }

    /**
     * @return the summary in the list with the given name, or null
     */
    static TaskSummary find(List summaries, String name) {
        for (Object o : summaries) {
            if (Objects.equals(name, ((TaskSummary) o).getName())) {
                return (TaskSummary) o;
            }
        }
        return null;
    }
}
