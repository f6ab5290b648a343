/*
 * Builds a summary of one worker's stored task results. The constructor scans the worker's
 * directory under the storage root and opens a file-backed result storage for each entry except
 * the failed-tasks one. It reads each storage once to record its slot count and first and last
 * start time, and folds these into worker-wide totals. getWorkerSummary later reads results in a
 * time window from every storage and groups them by runtime ID and task name. Summaries that share
 * a name are merged, and the groups become ThreadSummary objects in a WorkerSummary.
 */
package com.brinoro.worker.storage;

import com.brinoro.base.ThreadSummary;
import com.brinoro.base.WorkerSummary;
import com.brinoro.task.result.SequenceResult;
import com.brinoro.task.result.TaskSummary;
import com.brinoro.task.result.storage.ResultStorage;
import com.brinoro.task.result.storage.StorageException;
import com.brinoro.task.result.storage.StorageIterator;
import com.brinoro.task.result.storage.binary.ResultStorageFileImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class WorkerSummaryHandler {
    
    private String name;

    private Map<String, StorageInfo> storageInfoMap;

    /**
     * Stays -1 only when no storage was read. Each storage read raises it by max with a count of
     * zero or more.
     */
    private int noOfSlots = -1;
    
    /**
     * Starts at Long.MAX_VALUE and endTime at Long.MIN_VALUE so the first storage with results
     * replaces both through min and max. With no results they stay at these extremes, and toString
     * prints them as dates.
     */
    private long startTime = Long.MAX_VALUE;

    private long endTime = Long.MIN_VALUE;

    /**
     * Constructor.
     */
    public WorkerSummaryHandler(
        File rootDirectory,
        String workerName
    ) throws StorageException {
        this.name = workerName;
        
        storageInfoMap = new HashMap<String, StorageInfo>();
     
        // Fills storageInfoMap and the totals, so the getters are valid as soon as construction
        // ends.
        readStorageDirectory(rootDirectory, workerName);
    }
    
    public String getName() {
        return name;
    }
    
    public int getNoOfSlots() {
        return noOfSlots;
    }


    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
    
    
    public WorkerSummary getWorkerSummary(
        long from,
        long to,
        boolean reporthreads
    ) throws StorageException {
        // The thread-reporting flag is passed through unchanged.
        WorkerSummary ws = new WorkerSummary(name, reporthreads);
        
        // Read all thread summaries
        for (ThreadSummary ts : readThreadSummaries(from, to)) {
            ws.setThreadSummary(ts, false);
        }

        return ws;
    }

    private List<ThreadSummary> readThreadSummaries(
        long from,
        long to
    ) throws StorageException {
        // Map<String threadname, Map<String taskname, TaskSummary>> 
        Map<String, Map<String, TaskSummary>> map
            = new HashMap<String, Map<String, TaskSummary>>();

        // TODO: Close storages.
            
        // Iterate through all storages and read all tasks
        for (StorageInfo sInfo : storageInfoMap.values()) {
            // Every storage writes into the same map, so results with the same runtime ID and task
            // name from different scenario storages end up in one summary.
            ResultStorage st = sInfo.getResultStorage();
            
            readTaskSummaries(map, st, from, to);
        }

        // Convert map to list....
        List<ThreadSummary> threadSummaries
            = new ArrayList<ThreadSummary>(map.size());
        
        // Each outer key becomes a ThreadSummary id, and the task summaries under it become its
        // list. HashMap order means neither threads nor tasks come out in a defined order.
        for (Map.Entry<String, Map<String, TaskSummary>> e
            : map.entrySet())
        {
            String threadId = e.getKey();
               
            ThreadSummary ts = new ThreadSummary(threadId);
            
            Map<String, TaskSummary> subMap = e.getValue();
            
            List<TaskSummary> list
                = new ArrayList<TaskSummary>(subMap.size());
            
            for (TaskSummary taskSummary : subMap.values()) {
                list.add(taskSummary);
            }
            
            ts.setTaskSummaries(list);
            
            threadSummaries.add(ts);
        }
        
        return threadSummaries;
    }
    
    private void readTaskSummaries(
        Map<String, Map<String, TaskSummary>> map,
        ResultStorage rs,
        long from,
        long to
    )
        throws StorageException
    {
        // Only results inside the from/to window are returned, so every summary built below covers
        // just that window.
        StorageIterator it 
            = rs.listResults(Integer.MAX_VALUE, from, to);

        while (it.hasNext()) {
            SequenceResult res = it.next();
            
            String threadId = res.getRuntimeID();
            
            // A copy goes into the map because the first summary stored for a key becomes the
            // target that later results are merged into.
            TaskSummary ts = (TaskSummary) res.getTaskSummary().clone();

            // Grouping example: results (T1, login), (T1, login), (T2, login) give {T1: {login:
            // both merged}, T2: {login}}.
            if (map.containsKey(threadId)) {
                Map<String, TaskSummary> subMap
                    = map.get(threadId);

                if (subMap.containsKey(ts.getName())) {
                    TaskSummary oldSummary
                        = subMap.get(ts.getName());

                    // Merge and update average counters...
                    oldSummary.mergeRecursive(ts);
                } else {
                    subMap.put(ts.getName(), ts);
                }
            } else {
                Map<String, TaskSummary> subMap
                    = new HashMap<String, TaskSummary>();
                
                subMap.put(ts.getName(), ts);
                map.put(threadId, subMap);
            }
        }
    }
    
    
    private void readStorageDirectory(
        File rootDirectory,
        String workerName
    ) throws StorageException {
        File storageDirectory
            = new File(rootDirectory, workerName);

        // A worker without a directory leaves the map empty, noOfSlots at -1 and the time
        // sentinels unchanged.
        if (!storageDirectory.isDirectory()) {
            return;
        }

        File[] files = storageDirectory.listFiles();

        // Every entry in the worker directory is opened as a result storage, whether it is a file
        // or a subdirectory.
        for (File file : files) {
            String fileName = file.getName();
            
            // Exclude failed tasks at the moment
            if (WorkerStorageManager.FAILED_TASKS.equals(fileName)) {
                // Failed tasks are stored under this name and are kept out of every summary.
                continue;
            }

            StorageInfo si = new StorageInfo(fileName);

            ResultStorageFileImpl storage
                = new ResultStorageFileImpl(file);

            si.setResultStorage(storage);
        
            // Must run before the put so that the totals are already updated when the storage
            // becomes visible in the map.
            updateStorageInfo(si);

            // Keyed by entry name, which is unique inside one directory, so no storage replaces
            // another.
            storageInfoMap.put(fileName, si);
        }
    }

    /**
     * Implementar storage specific (metadata within the storage eg)!!!
     */
    private void updateStorageInfo(StorageInfo si) throws StorageException {
        ResultStorage rs = si.getResultStorage();
            
        // A full pass over the storage is made with no time limit, since the slot count and time
        // range cover everything stored.
        StorageIterator sit
            = rs.listAll(Integer.MAX_VALUE);

        Map<String, Integer> countMap
            = new HashMap<String, Integer>();
        
        SequenceResult res = null;
        
        SequenceResult firstRes = null;

        int i = 0;
        while (sit.hasNext()) {
            res = sit.next();

            String threadId = res.getRuntimeID();

            // Counts results per runtime ID. The slot count below is the largest of these counts.
            if (countMap.containsKey(threadId)) {
                Integer count = countMap.get(threadId);
                
                int intCount = count.intValue();
                
                intCount++;
                
                countMap.put(threadId, intCount);
            } else {
                countMap.put(threadId, 1);
            }
            
            // Only the first result is kept. After the loop, res holds the last one the iterator
            // returned.
            if (i == 0) {
                firstRes = res;
            }
            
            i++;
        }

        // Example: T1 with 3 results and T2 with 5 gives 5 slots. An empty storage gives 0.
        int noSlots = 0;
        
        for (Integer count: countMap.values()) {
            noSlots = Math.max(noSlots, count.intValue());
        }

        long firstTime = -1;
        long lastTime = -1;
        
        // An empty storage keeps -1 for both times.
        if (firstRes != null && res != null) {
            firstTime = firstRes.getStartTime();
            lastTime = res.getStartTime();
        }
        
        si.setStartTime(firstTime);
        si.setEndTime(lastTime);
        si.setNoOfSlots(noSlots);
        
        // The slot count is raised even for an empty storage, so noOfSlots becomes at least 0. The
        // worker-wide times change only when the storage had results, which keeps the -1 markers
        // out of the min and max.
        noOfSlots = Math.max(noOfSlots, noSlots);
        if (firstRes != null) {
            startTime = Math.min(startTime, firstTime);
            endTime = Math.max(endTime, lastTime);
        }
    }
    
    @Override
    public String toString() {
        return "WorkerSummaryHandler: \n"
            + " worker: " + name + "\n"
            + "  start: " + new Date(startTime) + "\n"
            + "    end: " + new Date(endTime) + "\n"
            + "  slots: " + noOfSlots;
    }
    
    /**
     * Per-storage record that holds the opened storage with the start time, end time and slot
     * count that updateStorageInfo computed for it.
     */
    class StorageInfo {
        
        String scenarioName;
        ResultStorage storage;
        long startTime;
        long endTime;
        int noOfSlots;
        
        
        StorageInfo(
            String scenarioName
        ) {
            this.scenarioName = scenarioName;
        }
        
        ResultStorage getResultStorage() {
            return storage;
        }
        
        void setResultStorage(
            ResultStorage storage
        ) {
            this.storage = storage;
        }
        
        long getStartTime() {
            return startTime;
        }
        
        void setStartTime(
            long newStartTime
        ) {
            startTime = newStartTime;
        }
        
        long getEndTime() {
            return endTime;
        }
        
        void setEndTime(
            long newEndTime
        ) {
            endTime = newEndTime;
        }
        
        int getNoOfSlots() {
            return noOfSlots;
        }
        
        void setNoOfSlots(
            int newNoOfSlots
        ) {
            noOfSlots = newNoOfSlots;
        }
        
    }
}
