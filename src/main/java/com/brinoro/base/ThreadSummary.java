/*
 * Holds one thread's id and its list of task summaries, which can be replaced, merged into,
 * printed, and sent as an Externalizable object that writes both fields in a fixed order.
 */
package com.brinoro.base;

import com.brinoro.task.result.TaskSummaryUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public class ThreadSummary implements Externalizable 
{
   private String threadId;

   private ArrayList taskSummaries;
   
   /**
    * Needed by Externalizable; threadId and taskSummaries stay null until readExternal fills them.
    */
   public ThreadSummary() {
   }
   
   public ThreadSummary( String threadId ) {
      this.threadId = threadId;
      taskSummaries = new ArrayList(); 
   }
   
   public String getThreadId() {
      return threadId;
   }
   
   /**
    * Returns the live list rather than a copy, so changes made by callers affect this summary.
    */
   public List getTaskSummaries() {
      return taskSummaries;
   }
   
   public void setTaskSummaries( List summaries ) {
      setTaskSummaries( summaries, false );
   }
   
   public void setTaskSummaries( List summaries, boolean merge ) {
      if ( merge ) {
         // Merge the given summaries into the existing task summaries.
         TaskSummaryUtil.mergeLists( summaries, taskSummaries );
      }
      else {
         // Clearing before addAll makes the list equal to the given one instead of appending to
         // it, while keeping the same list object.
         taskSummaries.clear();
         taskSummaries.addAll( summaries );
      }
   }
   
   /**
    * Pretty print this ThreadSummary.
    * 
    * @see java.lang.Object#toString()
    */
   public String toString()
   {
      StringBuffer buf = new StringBuffer();
      
      buf.append("ThreadSummary id: " + threadId + "\n");
      buf.append("Task Summaries:\n");
      TaskSummaryUtil.trace( buf, getTaskSummaries() );

      return buf.toString();
   }

   public void writeExternal(ObjectOutput s) throws IOException
   {
      s.writeObject(threadId);
      s.writeObject(taskSummaries);
   }

   /**
    * Fields must be read in the order writeExternal wrote them; changing one order without the
    * other breaks deserialization.
    */
   public void readExternal(ObjectInput s) throws ClassNotFoundException, IOException
   {
      threadId = (String) s.readObject();
      taskSummaries = (ArrayList) s.readObject();
   }   
}
