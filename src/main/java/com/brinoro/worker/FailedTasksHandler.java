package com.brinoro.worker;

import com.brinoro.base.FailedTaskResults;
import com.brinoro.base.FailedTaskResultsMap;
import com.brinoro.base.FailedTaskSummary;
import com.brinoro.task.result.BasicTaskResult;
import com.brinoro.task.result.TaskExecutionError;
import com.brinoro.task.result.TaskPath;
import com.brinoro.worker.storage.WorkerStorageManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Handles failed task results for a Worker
 * Allows to limit number of failed task messsages for
 * memory saving or an application speed up (by decreasing
 * WAN traffic).
 * Currently limits:
 * - number of results per error message
 * - number of total results
 *
 */

public class FailedTasksHandler {

     // constants
    private static final int MAX_TOTAL_FAILED_RESULTS = 1000; // max number of messages being stored for each execution
    private static final int MAX_PER_TYPE_FAILED_RESULTS = 5; // max number of messages being stored for each type of error

    private static final int KEY_LENGTH = 60; // max length of the error message key

    // fields
    private HashMap<TaskPath, FailedTaskResultsMap> failedMap = new HashMap<TaskPath, FailedTaskResultsMap>(); // contains all failed messages
    private int noOfStoredResults = 0; // number of all messages store

    private FailedTaskSummary summary = new FailedTaskSummary();

    private long updateInterval = 4000;
    private long lastUpdateTime = 0;

    ObjectOutputStream oos;
    private int oosResetCount;


    /**
     * Reads back the records written by an earlier run. This must happen before
     * enablePersistentStorage, because opening the output stream truncates the same "failed" file.
     */
    public void initFromPersistentStorage(String workerId) {
        doInitFromPersistentStorage(workerId);
    }

    void enablePersistentStorage(String workerId, boolean enable) {
        if (enable) {
            initObjectOutputStream(workerId);
        } else {
            closePersistentStorage();
        }
    }

    void closePersistentStorage() {
        if(oos != null) {
            try {
                oos.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
        oos = null;
        oosResetCount = 0;
    }

    void setUpdateInterval(long interval) {
        this.updateInterval = interval;
        // Resetting to 0 makes the next result open a new summary time window.
        this.lastUpdateTime = 0;
    }

    /**
     * Adds failed task result
     */
    synchronized void addFailedTaskResult(BasicTaskResult btr, long time) {

        // special treatment for summary
        // time is adjusted to update interval
        if(time > lastUpdateTime + updateInterval) {
            // The window start only moves once a time falls past the current window, so all
            // results inside one interval share a bucket.
            lastUpdateTime = time;
        }
        // Rounds down to a multiple of updateInterval, e.g. interval 4000 and lastUpdateTime 10500
        // give 8000. updateInterval must not be 0, or this division throws ArithmeticException.
        time = lastUpdateTime / updateInterval * updateInterval;

        // get TaskPath and update
        TaskPath path = btr.getTaskPath();
        btr.setTaskPath(path);

        // get last message key
        TaskExecutionError tee = btr.getExecutionError();
        // Results are grouped by message text. A null message goes into "Unknown", and messages
        // equal in their first 60 characters share one group.
        String key = tee.getErrorMessage();
        if (key == null) {
            key = "Unknown";
        }
        if (key.length() > KEY_LENGTH) {
            key = key.substring(0,KEY_LENGTH);
        }

        boolean taskResultsAdded = addFailedTaskResult(time, key, path, btr);

        if(oos != null) {
            // A null result is still written, so the record counts toward the summary when
            // reloaded without being stored again.
            if(!taskResultsAdded) btr = null; // no reason to store in persistency
            writePersistence(time, key, path, btr);
        }
    }

    /**
     * Counts every failure into the summary, whether or not the full result is kept. A map entry
     * for the path is created even when nothing is stored.
     */
    private boolean addFailedTaskResult(long time, String key, TaskPath path, BasicTaskResult btr) {
        boolean addTaskResult = true;

        // get map for given TaskPath
        // if not exists, add it
        FailedTaskResultsMap failedTaskResultsMap = failedMap.get(path);
        if (failedTaskResultsMap == null) {
            failedTaskResultsMap = new FailedTaskResultsMap();
            failedMap.put(path, failedTaskResultsMap);
        }

        // check previous saved results
        // condition: field != null AND results.size < max AND noOfStoredResults < totalMax
        if (btr == null) {
            addTaskResult = false;
        }
        else if(noOfStoredResults >= MAX_TOTAL_FAILED_RESULTS) {
            addTaskResult = false;

        } else {
            FailedTaskResults taskResults = failedTaskResultsMap.getFailedTaskResults(key);
            // At most 5 full results are kept per message key.
            if(taskResults != null && taskResults.getCount() >= MAX_PER_TYPE_FAILED_RESULTS) {
                // don't add task result - too many task results stored for given type
                addTaskResult = false;
            }
        }

        if (addTaskResult) {
            // save task result
            failedTaskResultsMap.addResult(key, btr);
            noOfStoredResults++;
        }

        // add result to summary
        summary.addResult(path, key, time);

        return addTaskResult;
    }

    /**
     * Returns failed task summary
     * @return failed task summary
     */
    synchronized FailedTaskSummary getFailedTaskSummary() {
        // summary is updated on the fly
        // so we only have to set no change values to next
        Collection<FailedTaskResultsMap> values = failedMap.values();
        for (FailedTaskResultsMap resultsMap : values) {
            List<FailedTaskResults> resultsList = resultsMap.getFailedTaskResults();
            for (FailedTaskResults failedTaskResults : resultsList) {
                failedTaskResults.resetNext();
            }
        }
        return summary;
    }

    /**
     * Returns all failed results for given task
     */
    synchronized FailedTaskResultsMap getFailedTaskResultsMap(TaskPath path) {
        return failedMap.get(path);
    }

    /**
     * Returns failed results for given task with given number of max results
     */
    synchronized List<BasicTaskResult> getFailedTaskResults(TaskPath path, String key, int max) {
        FailedTaskResultsMap map = failedMap.get(path);
        if (map == null) {
            return null;
        }
        FailedTaskResults res = map.getFailedTaskResults(key);
        if (res == null) return null;
        return res.getResults(max);
    }

    /**
     * Clear results and summary
     */
    synchronized void clear() {
        failedMap.clear();
        summary.clear();
        // Only memory is cleared; the persistent file keeps its records.
        noOfStoredResults = 0;
    }


    private void initObjectOutputStream(String workerId) {
        File storageDirectory = new File(WorkerStorageManager.getRootDirectory(), workerId);
        File fosFile = new File(storageDirectory, "failed");
        try {
            // FileOutputStream truncates an existing file, so earlier records are lost from here
            // on.
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(fosFile));
            oos = new ObjectOutputStream(os);
        } catch (IOException ioe) {
            oos = null;
            System.err.println("Can't open file: " + fosFile);
        }
    }

    /**
     * Load failed task results from persistent storage
     */
    private void doInitFromPersistentStorage(String workerId) {

        File storageDirectory = new File(WorkerStorageManager.getRootDirectory(), workerId);
        File fisFile = new File(storageDirectory, "failed");

        try {
          BufferedInputStream fis = new BufferedInputStream(new FileInputStream(fisFile));
          try {
            ObjectInputStream ois = new ObjectInputStream(fis);

            try {
                // read messages
                while (true) {
                    // Read order must match writePersistence: time, key, path, result. The loop
                    // ends only on EOFException. Any other error is logged, and the records read
                    // before it stay loaded.
                    long time = ois.readLong();
                    String key = (String) ois.readObject();
                    TaskPath path = (TaskPath) ois.readObject();
                    BasicTaskResult btr = (BasicTaskResult) ois.readObject();
                    addFailedTaskResult(time, key, path, btr);
                }
            } catch (EOFException eof) {
                ois.close();
            }
          } finally {
            fis.close();
          }
        } catch (Exception ex) {
            System.err.println("Error reading: " + fisFile + ". " + ex.getMessage());
        }

    }

    private void writePersistence(long adj_time, String key, TaskPath path, BasicTaskResult btr) {
        try {
            oos.writeLong(adj_time);
            oos.writeObject(key);
            oos.writeObject(path);
            oos.writeObject(btr);
            oos.flush();

            oosResetCount++;
            // Resets the stream after every 101 writes, so its handle table stops keeping
            // references to all objects written. Repeated objects are then written out in full
            // again.
            if (oosResetCount > 100) {
               oos.reset();
               oosResetCount = 0;
            }
        }
        catch (Exception ioe) {
            // After one failed write, persistence stays off until it is enabled again.
            closePersistentStorage();
            System.out.println("Can't write failed task result to persistent storage: " + ioe);
        }
    }

}
