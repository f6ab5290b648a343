package com.brinoro.base;

import com.brinoro.task.result.TaskSummary;
import com.brinoro.task.result.TaskSummaryUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Data for a task summaries.
 */
public class TaskSummaryMetrics
{
   private float minTime;
   private float averageTime;
   private float maxTime;
   private float taskPerSec;
   private float transPerSec;
   private float kBytesRead;
   private float kBytesWritten;
   private float kBytes;
   private float kBytesPerSec;
   private float kBytesWrittenPerSec;
   private float kBytesReadPerSec;
   private int taskSeqCount;
   private float taskSeqPerSec;
   private ArrayList summaries;
   private TaskSummary totalSummary;
   private float execTimeSeconds;

   /**
    * Creates and calculates the "totalSummary" and the metrics from the
    * provided list.
    * 
    * @param execTime The total execution time
    * @param summaries The TaskSummary to calculate the total TaskSummary
    *           metrics from
    */
   public void setTimeAndSummary(long execTime, List summaries)
   {
      // Takes a shallow copy for the lazy sequence count. Only this overload sets summaries, so
      // after the TaskSummary overload the count uses whatever list was set before, or none.
      this.summaries = new ArrayList();
      this.summaries.addAll(summaries);
      setTimeAndSummary(execTime, TaskSummaryUtil.totalSummary(summaries));
   }

   /**
    * Initializes the this TaskSummaryMetrics using the provided total task
    * summary to calculate the metrics.
    * 
    * @param execTime The total execution time
    * @param ts The "total summary" from multiple summaries
    */
   public void setTimeAndSummary(long execTime, TaskSummary ts)
   {
      this.totalSummary = ts;
      // -1 marks the sequence values as not yet computed, so the getters recalculate them after
      // each new summary.
      this.taskSeqCount = -1;
      this.taskSeqPerSec = -1;
      // Bytes become kilobytes, e.g. 2048 bytes gives 2.0. Zero or negative totals give 0.
      this.kBytesRead = totalSummary.getBytesRead() > 0 ? totalSummary.getBytesRead() / 1024f : 0f;
      this.kBytesWritten = totalSummary.getBytesWritten() > 0 ? totalSummary.getBytesWritten() / 1024f : 0f;
      kBytes = kBytesRead + kBytesWritten;
      //Set default values
      minTime = 0f;
      averageTime = 0f;
      maxTime = 0f;
      taskPerSec = 0f;
      transPerSec = 0f;
      kBytesReadPerSec = 0f;
      kBytesWrittenPerSec = 0f;
      kBytesPerSec = 0f;

      // Milliseconds become seconds, e.g. 1500 gives 1.5. Without OK tasks the times stay 0.
      if (totalSummary.getTasksOkCount() > 0)
      {
         // Time values
         minTime = totalSummary.getMinTime() > 0 ? totalSummary.getMinTime() / 1000f : 0f;
         averageTime = totalSummary.getAverageTime() > 0 ? totalSummary.getAverageTime() / 1000f : 0f;
         maxTime = totalSummary.getMaxTime() > 0 ? totalSummary.getMaxTime() / 1000f : 0f;
      }
      if (totalSummary.getTasksOkCount() > 0)
      {
         // Tasks per second
         execTimeSeconds = (float) (execTime / 1000f);
         taskPerSec = totalSummary.getTasksOkCount() / execTimeSeconds;
         transPerSec = totalSummary.getTransactionCount() / execTimeSeconds;
         kBytesReadPerSec = kBytesRead / execTimeSeconds;
         kBytesWrittenPerSec = kBytesWritten / execTimeSeconds;
         kBytesPerSec = kBytes / execTimeSeconds;
      }
   }

   /**
    * @return The minimum time for this task in seconds, or 0 if no timing data.
    */
   public float getMinTime()
   {
      return minTime;
   }

   /**
    * @return The average time for this task in seconds, or 0 if no timing data.
    */
   public float getAverageTime()
   {
      return averageTime;
   }

   /**
    * @return The maximum time for this task in seconds, or 0 if no timing data.
    */
   public float getMaxTime()
   {
      return maxTime;
   }

   /**
    * @return The tasks per second.
    */
   public float getTaskPerSec()
   {
      return taskPerSec;
   }

   /**
    * @return The transactions per second.
    */
   public float getTransactionsPerSec()
   {
      return transPerSec;
   }

   /**
    * @return The kilobytes read during this execution.
    */
   public float getKBytesRead()
   {
      return kBytesRead;
   }

   /**
    * @return The kilobytes written during this execution.
    */
   public float getKBytesWritten()
   {
      return kBytesWritten;
   }

   /**
    * @return The read kilobytes + written kilobytes during this execution.
    */
   public float getKBytes()
   {
      return kBytes;
   }

   /**
    * @return The read kilobytes per second.
    */
   public float getKBytesReadPerSec()
   {
      return kBytesReadPerSec;
   }

   /**
    * @return The written kilobytes per second.
    */
   public float getKBytesWrittenPerSec()
   {
      return kBytesWrittenPerSec;
   }

   /**
    * @return The read kilobytes + written kilobytes per second.
    */
   public float getKBytesPerSec()
   {
      return kBytesPerSec;
   }

   public TaskSummary getTaskSummary()
   {
      return totalSummary;
   }

   /**
    * Gets the number of sequences of tasks that have been executed. The
    * sequence count includes nested sequences.
    * 
    * @return Number of sequences
    */
   public int getTaskSeqCount()
   {
      // Computed once per summary and then cached until setTimeAndSummary resets it.
      if (taskSeqCount < 0)
      {
         taskSeqCount = countSequences(summaries, true);
      }
      return taskSeqCount;
   }

   /**
    * Gets number of scenarios executed per second, including nested sequences,
    * per second.
    * 
    * @return The sequences per second.
    */
   public float getTaskSeqPerSec()
   {
      if (taskSeqPerSec < 0)
      {
         int tmp = getTaskSeqCount();
         if (tmp > 0)
         {
            // Uses execTimeSeconds from the most recent summary that had OK tasks.
            taskSeqPerSec = tmp / execTimeSeconds;
         }
         else
         {
            taskSeqPerSec = 0f;
         }
      }
      return taskSeqPerSec;
   }

   /**
    * Counts the number of scenarios and nested sequences recursivly in the
    * provided list of task summaries.
    * 
    * @param summaries List of task summaries
    * @param scenario true = the provided list is an "scenario", false =
    *           "recursive sequence" (because the first call should not count
    *           the executed "scenario" but all nested "sequences")
    * @return the number of scenarios in the list of task summaries
    */
   private int countSequences(List summaries, boolean scenario)
   {
      // The top-level call skips the OK count of the sequences it finds, but still counts their
      // nested sequences. Example: a scenario list holding a sequence with 3 OK runs, which holds
      // a nested sequence with 4 OK runs, gives 4. Entries whose type is not 1 are skipped along
      // with their children. A null list gives 0.
      int count = 0;
      if (summaries != null)
      {
         Iterator it = summaries.iterator();
         while (it.hasNext())
         {
            TaskSummary tSum = (TaskSummary) it.next();
            // Type 1 denotes a sequence summary
            if (tSum.getType() == 1)
            {
               if (!scenario)
               {
                  count += tSum.getTasksOkCount();
               }
               count += countSequences(tSum.getSummaries(), false);
            }
         }
      }
      return count;
   }
}
