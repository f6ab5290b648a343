package com.brinoro.base;

import java.io.Serializable;
import java.util.Date;

/**
 * Describes worker result storage: slot count and covered time range. Storage counts as
 * unavailable until set.
 */
public class WorkerStorageInfo implements Serializable
{
   private int noOfSlots;
   private long startTime;
   private long endTime;
   private boolean storageAvailable;

   public WorkerStorageInfo()
   {
      super();
      // Storage starts as unavailable until explicitly marked otherwise.
      storageAvailable = false;
   }
   /**
    * @return the storageAvailable
    */
   public boolean isStorageAvailable()
   {
      return this.storageAvailable;
   }
   /**
    * @param newStorageAvailable the storageAvailable to set
    */
   public void setStorageAvailable(boolean newStorageAvailable)
   {
      this.storageAvailable = newStorageAvailable;
   }
   /**
    * @return the noOfSlots
    */
   public int getNoOfSlots()
   {
      return this.noOfSlots;
   }
   /**
    * @param newNoOfSlots the noOfSlots to set
    */
   public void setNoOfSlots(int newNoOfSlots)
   {
      this.noOfSlots = newNoOfSlots;
   }
   /**
    * @return the startTime
    */
   public long getStartTime()
   {
      return this.startTime;
   }
   /**
    * @param newStartTime the startTime to set
    */
   public void setStartTime(long newStartTime)
   {
      this.startTime = newStartTime;
   }
   /**
    * @return the endTime
    */
   public long getEndTime()
   {
      return this.endTime;
   }
   /**
    * @param newEndTime the endTime to set
    */
   public void setEndTime(long newEndTime)
   {
      this.endTime = newEndTime;
   }
   /**
    * Times are formatted as dates, so they are expected as epoch milliseconds. An unset time of 0
    * prints as the epoch start.
    */
   public String toString() {
      return "isStorageAvailable: " + this.storageAvailable +
             " no of slots: " + this.noOfSlots + "\n" +
             " start time: " + new Date(this.startTime) + "\n" +
             " end time: " + new Date(this.endTime);
   }
}
