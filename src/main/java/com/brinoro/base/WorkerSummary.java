/*
 * Collects the per-task results reported by one worker, in one of two modes fixed at construction.
 * With thread summaries on, results are kept per thread in a Hashtable keyed by thread id, and
 * taskSummaries is only a cache rebuilt on demand from all threads; every update to thread data
 * clears that cache. With thread summaries off, no per-thread data is kept and every incoming list
 * is merged straight into taskSummaries. The object is written and read through Externalizable,
 * with the mode flag written before the lists so the reader knows whether a worker-level list
 * follows.
 */
package com.brinoro.base;

import com.brinoro.task.result.TaskSummaryUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class WorkerSummary implements Externalizable {

    private String workerId;

    /**
     * Set from outside and reset to 0 by clear(); nothing in this class computes it.
     */
    protected long slotExecTime;

    private boolean useThreadSummaries;

    /** Hashtable. Key=threadId, value: ThreadSummary. All transferred thread summaries */
    private Hashtable threadSummaries;

    /** List of TaskSummary objects (merged from thread summaries when useThreadSummaries is true) */
    protected ArrayList taskSummaries;

    /**
     * Externalizable needs a public no-argument constructor; the fields stay null until
     * readExternal fills them.
     */
    public WorkerSummary() {
        // For serialization
    }

    public WorkerSummary(String workerId, boolean useThreadSummaries) {
        this.workerId = workerId;
        this.useThreadSummaries = useThreadSummaries;

        threadSummaries = new Hashtable();
        // In thread mode the list is left null and is created lazily by updateTaskSummaries.
        if (!useThreadSummaries) {
            taskSummaries = new ArrayList();
        }
    }

    public boolean isUseThreadSummaries() {
        return useThreadSummaries;
    }

    public String getWorkerId() {
        return workerId;
    }

    public void setSlotExecTime(long execTime) {
        this.slotExecTime = execTime;
    }

    public long getSlotExecTime() {
        return slotExecTime;
    }

    public void clear() {
        threadSummaries.clear();
        if (useThreadSummaries) {
            // Nulling the cache makes the next getTaskSummaries() rebuild it from threadSummaries,
            // which are now empty.
            taskSummaries = null;
        } else {
            taskSummaries.clear();
        }
        slotExecTime = 0;
    }

    public Enumeration getThreadSummaryElements() {
        return threadSummaries.elements();
    }

    public List getTaskSummaries() {
        // An empty cache counts as stale, so with no thread data every call rebuilds it; in
        // non-thread mode the live list is returned as is.
        if (useThreadSummaries && (taskSummaries == null || taskSummaries.size()==0)) {
            updateTaskSummaries();
        }
        return taskSummaries;
    }

    public void setThreadSummaries(Enumeration threadSummaries, boolean merge) {
        if (useThreadSummaries) {
            for (Enumeration e = threadSummaries; e.hasMoreElements();) {
                ThreadSummary threadSummary = (ThreadSummary) e.nextElement();
                setThreadSummary(threadSummary, merge);
            }
        }
    }

    public void setThreadSummary(ThreadSummary threadSummary, boolean merge) {
        if (useThreadSummaries) {
            if (!merge) {
                // Without merge, the thread's whole summary replaces any earlier one for the same
                // id; Hashtable rejects a null thread id with NullPointerException.
                threadSummaries.put(threadSummary.getThreadId(), threadSummary);
            } else {
                // With merge, the summaries go through setTaskSummaries, which creates the thread
                // entry if it is absent.
                setTaskSummaries(threadSummary.getThreadId(), threadSummary.getTaskSummaries(), true);
            }
            // Any change to thread data invalidates the merged cache.
            clearTaskSummaries();
        } else {
            // Outside thread mode the merge flag is ignored and the thread's list goes to
            // TaskSummaryUtil.mergeLists together with the worker list.
            TaskSummaryUtil.mergeLists(threadSummary.getTaskSummaries(), taskSummaries);
        }
    }

    /**
     * Set task summaries for a thread in this worker
     */
    public void setTaskSummaries(String threadId, List summaries, boolean merge) {
        if (useThreadSummaries) {
            ThreadSummary threadSummary = (ThreadSummary)threadSummaries.get(threadId);
            // The first data for a thread creates its ThreadSummary, so callers need not register
            // threads beforehand.
            if (threadSummary == null) {
                threadSummary = new ThreadSummary(threadId);
                threadSummaries.put(threadId, threadSummary);
            }
            threadSummary.setTaskSummaries(summaries, merge);
            clearTaskSummaries();
        } else {
            TaskSummaryUtil.mergeLists(summaries, taskSummaries);
        }
    }

    /**
     * Get the task summaries for a thread in this worker
     * If no thread summary has been set, null is returned.
     */
    public List getTaskSummaries(String threadId) {
        if (useThreadSummaries) {
            ThreadSummary threadSummary = (ThreadSummary)threadSummaries.get(threadId);
            if (threadSummary == null) {
                return null;
            }
            return threadSummary.getTaskSummaries();
        }
        // Only thread mode keeps per-thread data; otherwise null is returned even for a thread
        // that has reported.
        return null;
    }

    /**
     * Rebuilds the cache: it reuses or creates the list and empties it, then passes each thread's
     * summaries to TaskSummaryUtil.mergeLists with the cache as the second argument. Hashtable
     * enumeration order is unspecified, so threads are combined in no fixed order.
     */
    private void updateTaskSummaries() {
        if (taskSummaries == null) {
            taskSummaries = new ArrayList();
        } else {
            clearTaskSummaries();
        }

        for (Enumeration e = threadSummaries.elements(); e.hasMoreElements();) {
            ThreadSummary ts = (ThreadSummary) e.nextElement();
            TaskSummaryUtil.mergeLists(ts.getTaskSummaries(), taskSummaries);
        }
    }

    protected void clearTaskSummaries() {
        if (taskSummaries != null) {
            taskSummaries.clear();
        }
    }

    /*****************************************
     * Externalizable Implementation
     *****************************************/

    public void writeExternal(ObjectOutput s) throws IOException {
        // The field order here must match readExternal exactly; the mode flag comes before the
        // lists because the reader uses it to decide whether a worker-level list is present.
        s.writeObject(workerId);
        s.writeLong(slotExecTime);
        s.writeBoolean(useThreadSummaries);

        s.writeObject(threadSummaries);
        // In thread mode the cache is not written; after reading it is null and getTaskSummaries
        // rebuilds it.
        if (!useThreadSummaries) {
            s.writeObject(taskSummaries);
        }
    }

    public void readExternal(ObjectInput s) throws ClassNotFoundException, IOException {
        workerId = (String)s.readObject();
        slotExecTime = s.readLong();
        useThreadSummaries = s.readBoolean();

        threadSummaries = (Hashtable)s.readObject();
        if (!useThreadSummaries) {
            taskSummaries = (ArrayList)s.readObject();
        }
    }
}
