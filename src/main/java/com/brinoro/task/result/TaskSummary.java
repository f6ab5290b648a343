package com.brinoro.task.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Execution statistics of a task (type 0) or of a scenario or sequence (type 1), whose counters
 * count its runs and whose children are the summaries of its tasks and sequences. The tasks
 * count is ok + timed out + failed; ignored tasks are counted apart. Times are in ms and cover
 * the ok and timed out executions. Two summaries are equal when name and type are.
 */
public class TaskSummary implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String name;
    private int type;
    private long tasksCount;
    private long tasksIgnoredCount;
    private long tasksTimedoutCount;
    private long tasksFailedCount;
    private long tasksOkCount;
    private long transactionCount;
    private long minTime;
    private long maxTime;
    private long totalTime;
    private long bytesRead;
    private long bytesWritten;
    private List summaries = new ArrayList();

    public TaskSummary(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getTasksCount() {
        return tasksCount;
    }

    public void setTasksCount(long count) {
        tasksCount = count;
    }

    public long getTasksIgnoredCount() {
        return tasksIgnoredCount;
    }

    public void setTasksIgnoredCount(long count) {
        tasksIgnoredCount = count;
    }

    public long getTasksTimedoutCount() {
        return tasksTimedoutCount;
    }

    public void setTasksTimedoutCount(long count) {
        tasksTimedoutCount = count;
    }

    public long getTasksFailedCount() {
        return tasksFailedCount;
    }

    public void setTasksFailedCount(long count) {
        tasksFailedCount = count;
    }

    public long getTasksOkCount() {
        return tasksOkCount;
    }

    public void setTasksOkCount(long count) {
        tasksOkCount = count;
    }

    public long getTransactionCount() {
        return transactionCount;
    }

    public void setTransactionCount(long count) {
        transactionCount = count;
    }

    public long getMinTime() {
        return minTime;
    }

    public void setMinTime(long time) {
        minTime = time;
    }

    public long getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(long time) {
        maxTime = time;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long time) {
        totalTime = time;
    }

    /**
     * @return total time / (ok + timed out), or 0 without such executions
     */
    public long getAverageTime() {
        long timed = tasksOkCount + tasksTimedoutCount;
        return timed > 0 ? totalTime / timed : 0;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public void setBytesRead(long bytes) {
        bytesRead = bytes;
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    public void setBytesWritten(long bytes) {
        bytesWritten = bytes;
    }

    /**
     * @return the child summaries, never null
     */
    public List getSummaries() {
        return summaries;
    }

    public void setSummaries(List summaries) {
        this.summaries = summaries;
    }

    public Iterator getIterator() {
        return summaries.iterator();
    }

    /**
     * @return the child with the given name, or null
     */
    public TaskSummary getTaskSummary(String name) {
        return TaskSummaryUtil.find(summaries, name);
    }

    @SuppressWarnings("unchecked")
    public void addTaskSummary(TaskSummary summary) {
        summaries.add(summary);
    }

    /**
     * Adds the other summary's counters to this one's, then merges its children: equal children
     * recursively, the others as deep copies.
     */
    public void mergeRecursive(TaskSummary other) {
        merge(other);
        TaskSummaryUtil.mergeLists(other.summaries, summaries);
    }

    /**
     * Adds the counters of the other summary (not its children). Min and max come only from sides
     * with timed executions.
     */
    void merge(TaskSummary other) {
        if (other.tasksOkCount + other.tasksTimedoutCount > 0) {
            minTime = tasksOkCount + tasksTimedoutCount > 0 ? Math.min(minTime, other.minTime)
                    : other.minTime;
            maxTime = Math.max(maxTime, other.maxTime);
        }
        tasksCount += other.tasksCount;
        tasksIgnoredCount += other.tasksIgnoredCount;
        tasksTimedoutCount += other.tasksTimedoutCount;
        tasksFailedCount += other.tasksFailedCount;
        tasksOkCount += other.tasksOkCount;
        transactionCount += other.transactionCount;
        totalTime += other.totalTime;
        bytesRead += other.bytesRead;
        bytesWritten += other.bytesWritten;
    }

    /**
     * A deep copy: the children are copied too.
     */
    @SuppressWarnings("unchecked")
    public TaskSummary clone() {
        try {
            TaskSummary copy = (TaskSummary) super.clone();
            copy.summaries = new ArrayList(summaries.size());
            for (Object o : summaries) {
                copy.summaries.add(((TaskSummary) o).clone());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    public boolean equals(Object o) {
        return o instanceof TaskSummary && type == ((TaskSummary) o).type
                && Objects.equals(name, ((TaskSummary) o).name);
    }

    public int hashCode() {
        return Objects.hashCode(name) * 31 + type;
    }

    public String toString() {
        return name + " [type " + type + ", tasks " + tasksCount + ", ok " + tasksOkCount
                + ", timedout " + tasksTimedoutCount + ", failed " + tasksFailedCount
                + ", ignored " + tasksIgnoredCount + ", min " + minTime + ", avg "
                + getAverageTime() + ", max " + maxTime + "]";
    }
}
