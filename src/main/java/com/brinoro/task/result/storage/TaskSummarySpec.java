package com.brinoro.task.result.storage;

import java.io.Serializable;

/**
 * Which summary values a storage keeps besides the tasks count. Field numbers: 0 ignored,
 * 1 timed out, 2 failed, 3 ok, 4 transactions, 5 min time, 6 max time, 7 total time, 8 bytes read,
 * 9 bytes written. Values not kept read back as 0.
 */
public class TaskSummarySpec implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean[] fields;

    public TaskSummarySpec(boolean ignored, boolean timedout, boolean failed, boolean ok,
            boolean transactions, boolean minTime, boolean maxTime, boolean totalTime,
            boolean bytesRead, boolean bytesWritten) {
        fields = new boolean[] { ignored, timedout, failed, ok, transactions, minTime, maxTime,
                totalTime, bytesRead, bytesWritten };
    }

    public boolean isStored(int field) {
        return fields[field];
    }
}
