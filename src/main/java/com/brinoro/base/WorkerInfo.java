package com.brinoro.base;

import com.brinoro.worker.WorkerSettings;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;
import java.util.Vector;

import se.pureit.util.i18n.I18N;

/**
 * Data for a worker, typically returned from the {@link WorkerManager} when
 * creating workers or when worker information is required.
 */
public class WorkerInfo implements Externalizable
{
   /**
    * Status codes; getStatusAsString shows any value other than 1 to 4 as undefined.
    */
   public static final int UNDEF   = 0;
   public static final int RUNNING = 1;
   public static final int STOPPED = 2;
   public static final int ERROR   = 3;
   public static final int FATAL   = 4;

   private int status;
   private String managerId;
   private String workerId;
   private Vector workerThreadInfo;
   private String errorMsg;
   private long startTime;
   private long execTime;
   private boolean started;
   private WorkerSettings workerSettings;

   /** Default constructor, used by Externalizable */
   public WorkerInfo()
   {
      // Gives deserialized or default instances non-null settings, which toString reads. The
      // three-argument constructor leaves settings and thread info null.
      workerSettings = new WorkerSettings();
   }

   public WorkerInfo( String managerId, String workerId, int status )
   {
      this.managerId = managerId;
      this.workerId = workerId;
      this.status = status;
   }

   /**
    * @return The worker id.
    */
   public String getWorkerId() {
      return workerId;
   }
   
   /**
    * Sets the worker id.
    *
    * @param id The new id of this worker.
    */
   public void setWorkerId(String id) {
      workerId = id;
   }
   
   /**
    * @return The id to the worker manager of this worker.
    */
   public String getManagerId() {
      return managerId;
   }
   
   /**
    * Set the worker manager id for this worker info.
    *
    * @param managerId The new name or manager id.
    */
   public void setManagerId( String managerId) {
      this.managerId = managerId;
   }
   
   /**
    * @return Infomation of all threads within this worker.
    */
   public Vector getWorkerThreadInfo() {
      return workerThreadInfo;
   }
   
   /**
    * Set thread information for all threads within this worker.
    *
    * @param workerThreadInfo Threads info
    */
   public void setWorkerThreadInfo(Vector workerThreadInfo) {
      this.workerThreadInfo = workerThreadInfo;
   }
   
   /**
    * @return This start time of this worker
    */
   public long getStartTime() {
      return startTime;
   }
   
   /**
    * Sets the start time of this worker.
    *
    * @param time The start time.
    */
   public void setStartTime(long time) {
      startTime = time;
   }

   /**
    * @return The time this worker has been executed.
    */
   public long getExecTime() {
      return execTime;
   }
   
   /**
    * Sets the time this worker has been executed.
    *
    * @param time The time for how long this worker has been executed 
    */
   public void setExecTime(long time) {
      execTime = time;
   }
   
   /**
    * @return The worker's current status.
    */
   public int getStatus() {
      return status;
   }
   
   /**
    * Sets the worker's current status.
    *
    * @param status The new status.
    */
   public void setStatus(int status) {
      this.status = status;
   }

   /**
    * This is set to info about what has cause the WorkerManager to fail.
    *
    * @return The current error message.
    */
   public String getErrorMessage() {
      return errorMsg;
   }
   
   /**
    * This is set to info about what has cause the WorkerManager to fail.
    *
    * @param errorMsg The new error message
    */
   public void setErrorMessage(String errorMsg) {
      this.errorMsg = errorMsg;
   }
   
   /**
    * Gets the started flag.
    * 
    * @return True if the workers has been created, false otherwise.
    */
   public boolean isStarted() {
      return started;
   }
   
   /**
    * Sets the started flag.
    * 
    * @param started The started to set.
    */
   public void setStarted(boolean started) {
      this.started = started;
   }

   /**
    * @return the worker settings for this worker.
    */
   public WorkerSettings getWorkerSettings() {
      return workerSettings;
   }
   
   /**
    * Set the worker settings for this worker info.
    * 
    * @param workerSettings The settings to update
    */
   public void setWorkerSettings(WorkerSettings workerSettings) {
      this.workerSettings = workerSettings;
   }
   
   /**
    * Get the full id for this worker. The full id will consist both for the
    * worker manager and the id for the worker in this manager.
    *
    * @return The full worker id (workerManagerId + workerId)
    */
   public String getId()
   {
      // Example: manager "m1" and worker "w2" give "m1.w2". A null part appears as "null".
      return getManagerId() + "." + getWorkerId();
   }
   
   /**
    * @return The internal status of this worker as a string.
    */
   public String getStatusAsString()
   {
      switch( status )
      {
         case RUNNING:
            return getText( "status.running" );
         case STOPPED:
            return getText( "status.stopped" );
         case ERROR:
            return getText( "status.error" );
         case FATAL:
            return getText( "status.fatal" );
         default:
            return getText( "status.undefined" );
      }
   }
   
   private String getText(String key)
   {
      // Keys are looked up with the "worker." prefix, e.g. "worker.status.running", for the
      // WorkerInfo class.
      return I18N.getString( WorkerInfo.class, "worker." + key );
   }
   
   /**
    * Pretty print this data.
    * 
    * @see java.lang.Object#toString()
    */
   public String toString()
   {
      StringBuilder buf = new StringBuilder();
      buf.append( "WorkerInfo: " ).append( workerId ).append('\n');
      // workerSettings may be null when the three-argument constructor was used.
      buf.append( "  LogicalNames: " )
         .append( workerSettings == null ? null : workerSettings.getLogicalNames() ).append('\n');
      buf.append( "  Status: " ).append( getStatusAsString() ).append('\n');
      buf.append( "  Started: " ).append( isStarted() ).append('\n');
      buf.append( "  Start Time: " ).append( new Date(startTime) ).append('\n');
      buf.append( "  Exec Time: " ).append( new Date(execTime) ).append('\n');
      return buf.toString();
   }

   /** Serialize this object. */
   public void writeExternal(ObjectOutput s) throws IOException
   {
      // Field order and types must match readExternal exactly. Adding a field means changing both
      // methods in the same position.
      s.writeInt( status );
      s.writeObject(managerId);
      s.writeObject(workerId);
      s.writeObject(workerThreadInfo);
      s.writeObject(errorMsg);
      s.writeObject(workerSettings);
      s.writeLong( startTime );
      s.writeLong( execTime );
      s.writeBoolean( started );
   }

   /** Restore this object. */
   public void readExternal(ObjectInput s) throws ClassNotFoundException, IOException
   {
      status = s.readInt();
      managerId = (String) s.readObject();
      workerId = (String) s.readObject();
      workerThreadInfo = (Vector) s.readObject();
      errorMsg = (String) s.readObject();
      // Replaces the settings created by the no-arg constructor with whatever was written, which
      // may be null.
      workerSettings = (WorkerSettings) s.readObject();
      startTime = s.readLong();
      execTime = s.readLong();
      started = s.readBoolean();
   }
}
