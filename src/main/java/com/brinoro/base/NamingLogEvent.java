package com.brinoro.base;

import java.io.Serializable;

/**
 * One load test in the naming server's log: when it started and stopped (ms). The field names
 * are the element names of the log file.
 */
public class NamingLogEvent implements Serializable {
    private long start;

    private long stop;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getStop() {
        return stop;
    }

    public void setStop(long stop) {
        this.stop = stop;
    }
}
