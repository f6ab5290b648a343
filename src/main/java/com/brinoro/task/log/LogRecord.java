package com.brinoro.task.log;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

/**
 * One log entry: the runtime id of its logger, the name of the thread that logged it, the level
 * (10000 debug .. 50000 fatal), the message and the time in ms.
 */
public class LogRecord implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String threadName;
    private int level;
    private String message;
    private long timeStamp;

    public LogRecord(String id, String threadName, int level, String message, long timeStamp) {
        this.id = id;
        this.threadName = threadName;
        this.level = level;
        this.message = message;
        this.timeStamp = timeStamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThreadName() {
        return threadName;
    }

    public int getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    /**
     * Sorts the records in place, earliest first; records with the same time keep their order.
     */
    public static void sortByTimeStamp(LogRecord[] records) {
        Arrays.sort(records, Comparator.comparingLong(LogRecord::getTimeStamp));
    }
}
