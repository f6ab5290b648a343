/*
 * Keeps a worker's periodic result summaries on disk, one binary result file per active top-level
 * scenario, in a directory named after the worker under a root directory. init empties that
 * directory and builds a summary scheme per scenario from the model; each result file is created
 * lazily on its first save. Each save turns the task summaries into SequenceResults spanning the
 * time since the previous save. Any storage failure marks the whole store invalid, so later saves
 * are skipped.
 */
package com.brinoro.worker.storage;

import com.brinoro.base.ThreadSummary;
import com.brinoro.base.WorkerSummary;
import com.brinoro.task.model.AbstractInfoNode;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.model.TaskNode;
import com.brinoro.task.model.TaskSequenceDistributorNode;
import com.brinoro.task.model.TaskSequenceNode;
import com.brinoro.task.result.SequenceResult;
import com.brinoro.task.result.TaskSummary;
import com.brinoro.task.result.storage.ResultStorage;
import com.brinoro.task.result.storage.StorageException;
import com.brinoro.task.result.storage.TaskSummarySpec;
import com.brinoro.task.result.storage.binary.ResultStorageFileImpl;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class WorkerStorage {

    /**
     * Keyed by top-level scenario name and built by init, so init must run before saveResult or
     * close.
     */
    HashMap<String,StorageInfo> storageInfoMap;
    File storageDirectory;
    /**
     * Cleared on the first failure to create the directory or to store a result and never set
     * back, after which saveResult does nothing.
     */
    boolean isValid = true;
    /**
     * Time of the previous save, used as the start of the next span.
     */
    private long lastTime;

    protected WorkerStorage(File rootDir, String workerId) {

        initStorageDirectory(rootDir, workerId);
    }

    public void init(ScenarioModel model, long time) throws StorageException {

        resetStorageDirectory();

        storageInfoMap = new HashMap<String,StorageInfo>();
        initScheme(model);

        lastTime = time;
    }

    /**
     * With thread reporting, each thread's summaries are stored under its thread id; otherwise the
     * worker-level summaries go under the fixed id "notused". lastTime then moves to time, so
     * saves at 1000 and then 4000 give the second a span of 3000.
     */
    public void saveResult(WorkerSummary ws, long time, boolean doReportThreadInfo) {

        if (isValid) {
            if (doReportThreadInfo) {
                Enumeration e = ws.getThreadSummaryElements();
                while (e.hasMoreElements()) {
                    ThreadSummary ts = (ThreadSummary)e.nextElement();
                    saveResult(ts.getTaskSummaries(), ts.getThreadId(), time);
                }
            } else {
                saveResult(ws.getTaskSummaries(), "notused", time);
            }

            lastTime = time;
        }
    }

    public void close() {

        for (StorageInfo sInfo : storageInfoMap.values()) {
            ResultStorageFileImpl st = (ResultStorageFileImpl)sInfo.getResultStorage();
            if (st != null) {
                st.close();
            }
        }
    }

    // ***********************
    // Protected methods
    // ***********************

    protected static void cleanStorageDirectory(File rootDir, String workerId) {

        // Removes each file, then the directory; the results of the deletes are not checked.
        File storageDirectory = new File(rootDir, workerId);

        if (storageDirectory.exists()) {
            // Clean up the directory first.
            File[] files = storageDirectory.listFiles();
            for (File file : files) {
                file.delete();
            }
            storageDirectory.delete();
        }
    }

    // ***********************
    // Private methods
    // ***********************

    private void initStorageDirectory(File rootDir, String workerId) {

        storageDirectory = new File(rootDir, workerId);
    }

    /**
     * Creates the directory if missing, marking the store invalid and throwing if that fails;
     * otherwise removes files left from an earlier run.
     */
    private void resetStorageDirectory() throws StorageException {

        if (!storageDirectory.exists()) {
            if (!storageDirectory.mkdirs()) {
                isValid = false;
                throw new StorageException("Can't create storage directory: " + storageDirectory);
            }
        } else {
            // Clean up the directory first.
            File[] files = storageDirectory.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Builds one SequenceResult per top-level summary with status 1, start lastTime, stop time and
     * their difference as execute time. It stores the result under the summary's name, which must
     * match a scenario set up by init.
     */
    @SuppressWarnings("unchecked")
    private void saveResult(List summaries, String runtimeId, long time) {

        TaskSummary ts;
        SequenceResult seqResult;
        for (Object summary : summaries) {
            ts = (TaskSummary)summary;
            seqResult = new SequenceResult();
            seqResult.setRuntimeID(runtimeId);
            seqResult.setStartTime(lastTime);
            seqResult.setExecutionStatus(1);
            seqResult.setStopTime(time);
            seqResult.setExecuteTime(seqResult.getStopTime() - seqResult.getStartTime());
            seqResult.setTaskSummary(ts);
            saveResult(ts.getName(), seqResult);
        }

    }

    /**
     * A StorageException, including one for a name with no scheme, is printed and makes the store
     * invalid rather than propagating.
     */
    private void saveResult(String scenarioName, SequenceResult scenarioResult) {

        try {
            ResultStorage storage = getResultStorage(scenarioName, scenarioResult);
            storage.store(scenarioResult);
        } catch (StorageException se) {
            isValid = false;
            System.out.println("Can't save result to persistent storage; " + se.getMessage());
        }
    }

    /**
     * Only active children of the model's root get a scheme; each child is cast to
     * TaskSequenceDistributorNode.
     */
    @SuppressWarnings("unchecked")
    private void initScheme(ScenarioModel model) {

        AbstractInfoNode root = (AbstractInfoNode)model.getScenarioTreeModel().getRoot();
        TaskSequenceDistributorNode node;
        int numSeqs = root.getChildCount();
        for (int i = 0; i < numSeqs; i++) {
            node = (TaskSequenceDistributorNode)root.getChildAt(i);
            if (node.isActive()) {
                initScheme(node);
            }
        }
    }

    private void initScheme(TaskSequenceDistributorNode node) {

        TaskSummary summary = createSummary(node);
        createSchemeIfRequired(summary);
    }

    private TaskSummary createSummary(TaskSequenceDistributorNode node) {

        TaskSummary summary = new TaskSummary(node.getName(), 1);
        addSubSummary(summary, node);
        return summary;
    }

    /**
     * Mirrors the model tree into the summary: tasks become leaf summaries and sequences get
     * summaries filled by recursion. A child whose name already exists under the same parent
     * reuses that summary, so duplicate names merge. Other node types are ignored.
     */
    @SuppressWarnings("unchecked")
    private void addSubSummary(TaskSummary parent, AbstractInfoNode node) {

        TaskNode childNode;
        TaskSequenceNode childSeqNode;
        TaskSummary summary;
        Object child;

        Enumeration e = node.children();
        while (e.hasMoreElements()) {
            child = e.nextElement();
            if (child instanceof TaskNode) {
                childNode = (TaskNode)child;
                summary = parent.getTaskSummary(childNode.getName());
                if (summary == null) {
                    summary = new TaskSummary(childNode.getName(), 0);
                    parent.addTaskSummary(summary);
                }
            } else if (child instanceof TaskSequenceNode) {
                childSeqNode = (TaskSequenceNode)child;
                summary = parent.getTaskSummary(childSeqNode.getName());
                if (summary == null) {
                    summary = new TaskSummary(childSeqNode.getName(), 1);
                    parent.addTaskSummary(summary);
                }
                addSubSummary(summary, childSeqNode);
            }
        }
    }

    /**
     * Opens the result file on first use; a name with no StorageInfo raises StorageException.
     */
    private ResultStorage getResultStorage(String scenarioName, SequenceResult scenarioResult)
            throws StorageException {

        StorageInfo si = storageInfoMap.get(scenarioName);
        if (si == null) {
            throw new StorageException("No storage for: " + scenarioName);
        }
        ResultStorage storage = si.getResultStorage();
        if (storage == null) {
            storage = createResultStorage(scenarioName, si);
        }
        return storage;
    }

    /**
     * Uses a file named after the scenario, destroying any storage already there, then creates it
     * with the scheme, a TaskSummarySpec with every flag true, and Integer.MAX_VALUE.
     */
    private ResultStorage createResultStorage(String scenarioName, StorageInfo si)
            throws StorageException {

        File file = new File(storageDirectory, scenarioName);
        ResultStorage storage = new ResultStorageFileImpl(file);
        storage.destroyStorage();
        TaskSummarySpec tss = new TaskSummarySpec(true, true, true, true, true, true, true, true,
                true, true);
        storage.createStorage(si.getScheme(), tss, Integer.MAX_VALUE);

        si.setResultStorage(storage);
        return storage;
    }

    /**
     * Keeps the first scheme for a name, so a later active node with the same name shares it.
     */
    private void createSchemeIfRequired(TaskSummary summary) {

        String scenarioName = summary.getName();

        StorageInfo si = storageInfoMap.get(scenarioName);
        if (si == null) {
            createStorageInfo(scenarioName, summary);
        }

    }

    private TaskSummary getScheme(TaskSummary summary) {

        String scenarioName = summary.getName();

        StorageInfo si = storageInfoMap.get(scenarioName);
        if (si == null) {
            si = createStorageInfo(scenarioName, summary);
        }
        return si.getScheme();
    }

    private StorageInfo createStorageInfo(String scenarioName, TaskSummary summary) {

        StorageInfo si = new StorageInfo(scenarioName, summary);

        storageInfoMap.put(scenarioName, si);

        return si;
    }

    /**
     * Pairs a scenario's summary scheme with its result storage, which stays null until the first
     * save.
     */
    class StorageInfo {

        String scenarioName;
        ResultStorage storage;
        TaskSummary scheme;

        StorageInfo(String scenarioName, TaskSummary scheme) {

            this.scenarioName = scenarioName;
            this.scheme = scheme;
        }

        TaskSummary getScheme() {

            return scheme;
        }

        ResultStorage getResultStorage() {

            return storage;
        }

        void setResultStorage(ResultStorage storage) {

            this.storage = storage;
        }
    }
}
