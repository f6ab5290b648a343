/*
 * Holds a worker's serializable settings (a logical-names string, normal or multi threading, a
 * ratio and a delay) and renders them as a short key=value text.
 */
package com.brinoro.worker;

import java.io.Serializable;

public class WorkerSettings implements Serializable {
    private String logicalNames;
    private boolean multiThreading;
    private int ratio;
    private int delay;

    public WorkerSettings() {
        this(null);
    }

    /**
     * The no-argument constructor passes null here, so logicalNames becomes the empty string;
     * ratio starts at 1 and delay keeps the int default 0.
     */
    public WorkerSettings(String logicalNames) {
        setLogicalNames(logicalNames);
        this.multiThreading = false;
        this.ratio = 1;
    }

    public String getLogicalNames() {
        return logicalNames;
    }

    public void setLogicalNames(String logicalNames) {
        this.logicalNames = logicalNames != null ? logicalNames : "";
    }

    public boolean isMultiThreading() {
        return multiThreading;
    }

    public void setMultiThreading(boolean multiThreading) {
        this.multiThreading = multiThreading;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * Ratio and delay appear only in multi mode, e.g.
     * "logicalNames=a,threading=multi,ratio=1,delay=0[s]".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("logicalNames=").append(logicalNames);
        sb.append(",threading=").append(multiThreading ? "multi" : "normal");
        if (multiThreading) {
            sb.append(",ratio=").append(ratio);
            sb.append(",delay=").append(delay).append("[s]");
        }
        return sb.toString();
    }
}
