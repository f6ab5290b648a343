/*
 * Holds the status, owner ids, error text and timing values of one worker thread, and carries them
 * between processes through Externalizable. Status is a plain int that is expected to be one of
 * the five constants; getStatusAsString turns it into localized text through I18N lookups. The
 * timing fields are only stored and returned, and clearResults stamps them with the current clock.
 */
package com.brinoro.base;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import se.pureit.util.i18n.I18N;

public class WorkerThreadInfo implements Externalizable{

    /**
     * Thread is initiated but not started.
     */
    public static final int NOT_STARTED = 0;

    /**
     * Thread is running.
     */
    public static final int RUNNING = 1;

    /**
     * Thread is in error state.
     */
    public static final int ERROR = 2;

    /**
     * Thread has stopped without errors.
     */
    public static final int STOPPED_OK = 3;

    /**
     * Thread has stopped with errors.
     */
    public static final int STOPPED_ERROR = 4;

    /**
     * Not validated: setStatus and readExternal accept any int, and unknown values show as the
     * undefined text.
     */
    private int status;
    private String managerId;
    private String workerId;
    private String threadId;
    private String errorMsg;
    private long startTime;
    private long execTime;
    private long slotStartTime;  // Time for last slot

    /**
     * Externalizable requires a public no-argument constructor; readExternal then fills every
     * field.
     */
    public WorkerThreadInfo() {
        // For serialization
    }

    public WorkerThreadInfo(String managerId, String workerId, String threadId, int status) {
        this.managerId = managerId;
        this.workerId = workerId;
        this.threadId = threadId;
        this.status = status;
        // Starts the timers at construction time, so a fresh object holds the current clock in
        // startTime and execTime and 0 in slotStartTime.
        clearResults();
    }

    /**
     * Copies every field; the String fields are immutable, so sharing them with the source is
     * harmless.
     */
    public WorkerThreadInfo(WorkerThreadInfo copy) {
        this.managerId = copy.managerId;
        this.workerId = copy.workerId;
        this.threadId = copy.threadId;
        this.status = copy.status;
        this.errorMsg = copy.errorMsg;
        this.startTime = copy.startTime;
        this.execTime = copy.execTime;
        this.slotStartTime = copy.slotStartTime;
    }

    public String getManagerId() {
    	return managerId;
    }

    public String getWorkerId() {
    	return workerId;
    }

    public String getThreadId() {
    	return threadId;
    }

    /**
     * Helper method. Gets the id of this thread combined with its manager and worker ids.
     */
    public String getId() {
    	// For manager "m1", worker "w2" and thread "t3" this gives "m1.w2.t3"; a null part appears
    	// as the text "null".
    	return getManagerId() + "." + getWorkerId() + "." + getThreadId();
    }

    public void clearResults() {
        // The clock is read twice, so startTime and execTime can differ by a millisecond.
        startTime = System.currentTimeMillis();
        execTime = System.currentTimeMillis();
        slotStartTime = 0;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getExecTime() {
        return execTime;
    }

    public void setExecTime(long execTime) {
        this.execTime = execTime;
    }

    /**
     * Returns the timestamp captured at start of the time slot.
     */
    public long getSlotStartTime() {
        return slotStartTime;
    }

    public void setSlotStartTime(long slotStartTime) {
        this.slotStartTime = slotStartTime;
    }

    /**
     * Get the current thread status. Status is one of the static values defined.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getErrorMessage() {
        return errorMsg;
    }

    public void setErrorMessage(String errorMsg) {
        this.errorMsg = errorMsg;
    }


    public String getStatusAsString() {
        // Each status maps to a resource key. For example, STOPPED_OK (3) looks up
        // "thread.status.stopped", and 7 falls through to "thread.status.undefined".
        switch (status) {
            case NOT_STARTED: return getText("status.not_started");
            case RUNNING: return getText("status.running");
            case ERROR: return getText("status.error");
            case STOPPED_OK: return getText("status.stopped");
            case STOPPED_ERROR: return getText("status.stopped_error");
            default : return getText("status.undefined");
        }
    }

     private String getText(String key) {
        // Keys get the prefix "thread." and are resolved against this class through
        // I18N.getString.
        return I18N.getString(WorkerThreadInfo.class, "thread."+key);
    }


    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // The manager id, worker id and error message are not included.
        buf.append("WorkerThreadInfo: ").append(threadId).append("\n");
        buf.append(" Status: ").append(getStatusAsString()).append("\n");
        buf.append(" Start Time: ").append(startTime).append('\n');
        buf.append(" Exec Time: ").append(execTime).append('\n');
        buf.append(" Slot Start Time: ").append(slotStartTime);
        return buf.toString();
    }

     /*****************************************
      * Externalizable Implementation
      *****************************************/

     public void writeExternal(ObjectOutput s) throws IOException {
         // The order must match readExternal field for field: status, then the four strings, then
         // the three timestamps.
         s.writeInt(status);
         s.writeObject(managerId);
         s.writeObject(workerId);
         s.writeObject(threadId);
         s.writeObject(errorMsg);
         s.writeLong(startTime);
         s.writeLong(execTime);
         s.writeLong(slotStartTime);
     }

     public void readExternal(ObjectInput s) throws ClassNotFoundException, IOException {
         status = s.readInt();
         managerId = (String) s.readObject();
         workerId = (String) s.readObject();
         threadId = (String) s.readObject();
         errorMsg = (String) s.readObject();
         startTime = s.readLong();
         execTime = s.readLong();
         slotStartTime = s.readLong();
     }
}
