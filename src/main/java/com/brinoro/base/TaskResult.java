package com.brinoro.base;

import com.brinoro.task.api.TaskExecuteException;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * This is a class used for collecting and storing result information 
 * related to the executing of one test task in a scenario.
 */
public class TaskResult implements Serializable
{
   // Test execution info
   private String taskId;      // Name of the task
   private String managerId;   // WorkerManagerServerName attached to this test task
   private String workerId;    // Name of worker.
   private String threadId;    // Name of thread.

   private boolean status;     // Status of completed task
   private boolean timeout;    // Timeout.

   private int transactionCount;  // Number of transactions executed during testtask
   private long bytesRead;        // Bytes read during task execution.
   private long bytesWritten;     // Bytes written during task execution.

   private String errorMessage;   // Message from a possible exception
   private String stackTrace;     // StackTrace from a possible exception

   private long startTime;
   private long stopTime;
   private long durationTime;
   
   /**
    * Counters, byte totals, times and status stay zero or false until their setters are called.
    */
   public TaskResult(String taskId, String managerId,
                     String workerId, String threadId)
   {
      this.taskId = taskId;
      this.managerId = managerId;
      this.workerId = workerId;
      this.threadId = threadId;
   }

   /**
    * Returns the id of this task.
    * 
    * @return The ID for this task.
    */
   public String getTaskId()
   {
      return taskId;
   }

   /**
    * Returns the id of the attached <code>WorkerManagerServerName</code> for this task.
    * 
    * @return The manager ID for this task.
    */
   public String getManagerId()
   {
      return managerId;
   }

   /**
    * Returns the id of the worker executing this task.
    * 
    * @return The worker ID for this task.
    */
   public String getWorkerId()
   {
      return workerId;
   }

   public String getThreadId()
   {
      return threadId;
   }

   public int getTransactionCount()
   {
      return transactionCount;
   }

   public void setTransactionCount(int count)
   {
      this.transactionCount = count;
   }

   public long getBytesRead()
   {
      return bytesRead;
   }

   public void setBytesRead(long bytes)
   {
      this.bytesRead = bytes;
   }

   public long getBytesWritten()
   {
      return bytesWritten;
   }

   public void setBytesWritten(long bytes)
   {
      this.bytesWritten = bytes;
   }

   public void setStatus(boolean status)
   {
      this.status = status;
   }

   public boolean getStatus()
   {
      return status;
   }

   public void setTimeout(boolean timeout)
   {
      this.timeout = timeout;
   }

   public boolean getTimeout()
   {
      return timeout;
   }

   /**
    * Marks the task as failed. The message comes from the exception as passed, but the stored
    * trace comes from the nested exception when a TaskExecuteException wraps one. ex must not be
    * null.
    */
   public void setErrorStatus(Throwable ex)
   {
      status = false;
      errorMessage = ex.getMessage();
      StringWriter strWriter = new StringWriter();
      PrintWriter pw = new PrintWriter(strWriter);
      // Unwrap only after errorMessage has been taken, so the message stays the wrapper's while
      // the trace shows the underlying cause.
      if ( ex instanceof TaskExecuteException 
          && ((TaskExecuteException)ex).getNestedException() != null) {
          ex = ((TaskExecuteException)ex).getNestedException();
      }

      ex.printStackTrace(pw);
      stackTrace = strWriter.toString();
   }

   public String getErrorMessage()
   {
      return errorMessage;
   }

   public String getStackTrace()
   {
      return stackTrace;
   }

   public void setStartTime(long t)
   {
      startTime = t;
   }

   public long getStartTime()
   {
      return startTime;
   }

   public void setStopTime(long t)
   {
      stopTime = t;
   }

   public long getStopTime()
   {
      return stopTime;
   }

   /**
    * Stored as given and never computed from the start and stop times; toString reports it in
    * milliseconds.
    */
   public void setDuration(long durationTime)
   {
      this.durationTime = durationTime;
   }

   public long getDuration()
   {
      return durationTime;
   }

   public String toString()
   {
      StringBuffer buf = new StringBuffer();
      buf.append(" TaskId: " + taskId + " Status: " + status + "\n");
      buf.append(" Duration: " + getDuration() + " (ms)");
      buf.append(" Trasactions: " + transactionCount);
      return buf.toString();
   }
}
