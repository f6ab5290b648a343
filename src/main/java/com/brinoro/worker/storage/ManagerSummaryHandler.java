/*
 * Combines stored per-worker summaries into manager-wide views. The constructor opens a
 * WorkerSummaryHandler and loads a FailedTasksHandler for each named worker, folding their slot
 * counts and time spans into a largest slot count and an overall start and end. getManagerSummary
 * then asks each worker handler for the same time range and adds every result to one
 * ManagerSummary.
 */
package com.brinoro.worker.storage;

import com.brinoro.base.ManagerSummary;
import com.brinoro.base.WorkerSummary;
import com.brinoro.task.result.storage.StorageException;
import com.brinoro.worker.FailedTasksHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ManagerSummaryHandler {

    String[] workerNames;
    private Map<String,WorkerSummaryHandler> storageInfoMap;
    private Map<String,FailedTasksHandler> failedInfoMap;
    
    /**
     * Starting values let the first worker's values win the max and min folds; with no worker
     * names they end as -1, Long.MAX_VALUE and Long.MIN_VALUE + 100.
     */
    private int noOfSlots = -1;
    private long startTime = Long.MAX_VALUE;
    private long endTime = Long.MIN_VALUE;
    
    protected ManagerSummaryHandler(File rootDirectory, String[] workerNames) throws StorageException {

        this.workerNames = workerNames;

        storageInfoMap = new HashMap<String,WorkerSummaryHandler>();
        failedInfoMap = new HashMap<String,FailedTasksHandler>();
        for(String workerName : workerNames){
            WorkerSummaryHandler wsHandler = new WorkerSummaryHandler(rootDirectory,workerName);    
            noOfSlots = Math.max(noOfSlots,wsHandler.getNoOfSlots());
            startTime = Math.min(startTime,wsHandler.getStartTime());
            endTime = Math.max(endTime,wsHandler.getEndTime());
            storageInfoMap.put(workerName,wsHandler);
            
            FailedTasksHandler fth = new FailedTasksHandler();
            fth.initFromPersistentStorage(workerName);
            failedInfoMap.put(workerName,fth);
        }
        // Widens the end by 100, so a latest worker end of 5000 gives 5100.
        endTime += 100;
    }

    public int getNoOfSlots(){
        return noOfSlots;
    }
    
    public long getStartTime(){
        return startTime;
    }
    
    public long getEndTime(){
        return endTime;
    }
    
    public String[] getWorkerNames(){
        return workerNames;
    }
    
    public ManagerSummary getManagerSummary(String managerId, long from, long to, boolean reporthreads) throws StorageException {
        ManagerSummary ms = new ManagerSummary(managerId);
        ms.setSlotStartTime(from);
        getWorkerSummaries(ms, from, to, reporthreads);
        return ms;
    }

    /**
     * Returns null for a name not passed to the constructor.
     */
    public FailedTasksHandler getFailedTasksHandler(String worker){
        return failedInfoMap.get(worker);
    }
    
    private void getWorkerSummaries(ManagerSummary ms, long from, long to, boolean reporthreads) throws StorageException {
        
        for (WorkerSummaryHandler wsHandler : storageInfoMap.values()) {
            WorkerSummary ws = wsHandler.getWorkerSummary(from, to, reporthreads);
            // Each worker summary's exec time is the requested span, so from 1000 to 4000 gives
            // 3000.
            ws.setSlotExecTime(to - from);
            ms.setWorkerSummary(ws, false);
        }
    }

    public String toString(){
        StringBuilder sb = new StringBuilder();
        for (WorkerSummaryHandler wsHandler : storageInfoMap.values()) {
            sb.append(wsHandler);
            sb.append("\n");
        }
        return sb.toString();
    }
}
