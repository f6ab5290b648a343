package com.brinoro.result.impl;

import com.brinoro.base.TaskSummaryMetrics;
import com.brinoro.result.ViewInfo;
import com.brinoro.session.Session;
import com.brinoro.session.UserProperties;
import com.brinoro.task.result.TaskSummary;
import com.brinoro.task.result.TaskSummaryUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Holds the task summaries of one time slot. Derived values such as min time are not
 * computed when the data changes but upon request, and are cached until the summaries
 * change again.
 */
public class TaskSummarySlot implements Serializable
{
    private static final long serialVersionUID = 5772715709398048592L;
	/**
	 * One formatter is shared by every slot. SimpleDateFormat keeps mutable state, so setTime
	 * calls on different threads share it. It uses the default time zone.
	 */
	protected static SimpleDateFormat timeFormatter = new SimpleDateFormat( "HH:mm:ss");

    /**
     * getTaskSummaries returns this live list, and ResultCache.compactTimeSlots merges into it.
     */
    private ArrayList taskSummaries = new ArrayList();

    // earliest start time passed to '<i>setTime()</i>'
    private long startTime;
    private long execTime;
    private long timeSinceStart;

    /**
     * These fields are serialized. The transient caches below come back null after deserialization
     * and are rebuilt on first read.
     */
    private Long   cachedTime;
    private String cachedDateStr;

    // minimum, average, max
    private transient Float cachedMinTime[];
    private transient Float cachedAverageTime[];
    private transient Float cachedMaxTime[];
    // tasks
    private transient Long  cachedTasksCount[];
    private transient Long  cachedTasksOkCount[];
    private transient Long  cachedTasksTimedoutCount[];
    private transient Long  cachedTasksFailedCount[];
    private transient Float cachedTasksPerSec[];
    // bytes
    private transient Float cachedKBytes[];
    private transient Float cachedKBytesRead[];
    private transient Float cachedKBytesWritten[];
    private transient Float cachedKBytesPerSec[];
    private transient Float cachedKBytesReadPerSec[];
    private transient Float cachedKBytesWrittenPerSec[];
    // transactions
    private transient Long  cachedTransactionsCount[];
    private transient Float cachedTransactionsPerSec[];

    /**
     * This field is transient, so setModel must be called after deserialization before getValueAt.
     */
    private transient TimeSlotModelImpl model;

    private transient TaskSummaryMetrics summaryMetrics;

    
    TaskSummarySlot( TimeSlotModelImpl model){
        this.model = model;
    }

    public void setModel( TimeSlotModelImpl model){
        this.model = model;
    }

//----------------------------------------------------------------------------------------------------------------------------
// Public methods used when this slot is accessed
//----------------------------------------------------------------------------------------------------------------------------

    /**
     * The times of the tasks that are part of this slot are ranging from the
     * very first call to current call.
     *
     * @param time the total time the requester has run.
     */
    public void setTime( long time, long startTime, long execTime){
        // A startTime of 0 marks the first call. If a real start of 0 were passed, the next call
        // would also be treated as the first.
        if( this.startTime == 0){
            this.timeSinceStart = time;
            // Whole seconds by integer division; 12500 ms gives 12.
            cachedTime = timeSinceStart / 1000;
            this.startTime = startTime;
            Date slotDate = new Date( startTime);
            this.cachedDateStr = timeFormatter.format( slotDate);
            this.execTime = execTime;
        }
        else{
            // Later calls only widen the slot: the latest time, the earliest start and the largest
            // exec time win.
            if( time > this.timeSinceStart){
                this.timeSinceStart = time;
                cachedTime = timeSinceStart / 1000;
            }
            if( startTime < this.startTime){
                this.startTime = startTime;
                Date slotDate = new Date( startTime);
                this.cachedDateStr = timeFormatter.format( slotDate);
            }
            if( execTime > this.execTime){
                this.execTime = execTime;
            }
        }
    }
    

    /**
     * Get the task summaries stored in this slot.
     *
     * @return a list containing <code>TaskSummary</code>.
     */
    ArrayList getTaskSummaries(){
        return taskSummaries;
    }
    
    
    /**
     * The time this slot represents.
     * @return number of mills since the first call, that is, the total time the system has run.
     */
    long getTimeSinceStart(){
        return timeSinceStart;
    }

    /**
     * The time this slot represents. This is the total time the systems has executed.
     * @return number of ms current slot covers.
     */
    long getExecTime(){
        return execTime;
    }


    /**
     * <p>
     * Purpose: Replace the list <code>taskSummaries</code> in this slot
     * <p>
     * Description: Given a list this list will either be merged into or be replacing the old list.
     */
    void setTaskSummaries( List summaries, boolean merge){
        // Merging adds into the existing list. Replacing keeps the same list object but swaps its
        // contents. Both paths invalidate the cache.
        if( merge){
            TaskSummaryUtil.mergeLists( summaries, taskSummaries);
        }
        else{
            taskSummaries.clear();
            taskSummaries.addAll( summaries);
        }
        // cachedMinTime is the dirty flag for all cached arrays, so clearing it alone forces a
        // full rebuild.
        cachedMinTime = null;
    }


    /**
     * <p>
     * Purpose: Set the cache dirty
     * <p>
     * Description: Clearing the cached min values forces all cached values to be recomputed.
     */
    void resetCache(){
        cachedMinTime = null;
    }



    /**
     * <p>
     * Purpose: Get the value of a view for a column
     */
    public Object getValueAt( int view, int col){
        return doGetValueAt( view, col);
    }

//----------------------------------------------------------------------------------------------------------------------------
// Private methods
//----------------------------------------------------------------------------------------------------------------------------

    /**
     * Recomputes the cached values of all columns if the cache is dirty.
     */
    void updateCache(){

        if( summaryMetrics == null){
            // Created lazily because the field is transient and is null after deserialization.
            summaryMetrics = new TaskSummaryMetrics();
        }

        if( cachedMinTime == null){

            // The arrays are sized to the column count at rebuild time. Columns added later read
            // the last column until resetCache is called.
            int cols = model.getColumnCount();
            cachedMinTime  = new Float[ cols];
            cachedAverageTime = new Float[ cols];
            cachedMaxTime  = new Float[ cols];
            cachedTasksCount = new Long[ cols];
            cachedTasksOkCount = new Long[ cols];
            cachedTasksTimedoutCount = new Long[ cols];
            cachedTasksFailedCount = new Long[ cols];
            cachedTasksPerSec = new Float[ cols];

            cachedKBytes = new Float[ cols];
            cachedKBytesRead = new Float[ cols];
            cachedKBytesWritten = new Float[ cols];
            cachedKBytesPerSec = new Float[ cols];
            cachedKBytesReadPerSec  = new Float[ cols];
            cachedKBytesWrittenPerSec = new Float[ cols];

            cachedTransactionsCount = new Long[ cols];
            cachedTransactionsPerSec = new Float[ cols];

            UserProperties props = Session.getSession().getUserProps();
            // The bits setting is read once per rebuild. A change takes effect only after
            // resetCache.
            boolean viewAsBits = props.getShowTransferAsBits();

            for( int i = 0; i < cols; i++){
                updateCache( i, viewAsBits);
            }
        }
    }

    /**
     * This method decides what summaries are part of the column.
     *
     * @param col corresponds to the column
     */
    private void updateCache( int col, boolean viewAsBits){
        TaskSummary taskSummary;
        String colName = model.getColumnName( col);
        if( ViewInfo.ALL_TASKS.getLabel().equals( colName)){
            taskSummary = TaskSummaryUtil.totalSummary( taskSummaries);
        }
        else{
            TreePath path = model.getColumnNamePath( col);
            taskSummary = TaskSummaryUtil.totalSummary( taskSummaries, path);
        }

        if( taskSummary == null){
            // With no summary for the column, every entry of that column stays null.
            return;
        }

        summaryMetrics.setTimeAndSummary( execTime, taskSummary);

        cachedMinTime[ col] = null;
        cachedAverageTime[ col] = null;
        cachedMaxTime[ col] = null;
        cachedTasksPerSec[ col] = null;
        cachedTransactionsPerSec[ col] = null;

        // This is always calculated
        cachedMinTime[ col] = summaryMetrics.getMinTime();
        cachedAverageTime[ col] = summaryMetrics.getAverageTime();
        cachedMaxTime[ col] = summaryMetrics.getMaxTime();


        long okTasks = taskSummary.getTasksOkCount();
        // Byte values and transaction rate are set only when at least one task succeeded.
        // Otherwise they stay null.
        if( okTasks > 0){

            if( viewAsBits){
                // Times 8 converts kilobytes to kilobits, so 2.5 is shown as 20.
                cachedKBytesRead[ col] = summaryMetrics.getKBytesRead()*8f;
                cachedKBytesWritten[ col] = summaryMetrics.getKBytesWritten()*8f;
                cachedKBytes[ col] = summaryMetrics.getKBytes()*8f;
            }
            else{
                cachedKBytesRead[ col] = summaryMetrics.getKBytesRead();
                cachedKBytesWritten[ col] = summaryMetrics.getKBytesWritten();
                cachedKBytes[ col] = summaryMetrics.getKBytes();
            }

            cachedTransactionsPerSec[ col] = summaryMetrics.getTransactionsPerSec();

            // Per-second task and byte rates need a positive execTime and stay null otherwise.
            if( execTime > 0){
                cachedTasksPerSec[ col] = summaryMetrics.getTaskPerSec();
                if( viewAsBits){
                    cachedKBytesPerSec[ col] = summaryMetrics.getKBytesPerSec()*8f;
                    cachedKBytesReadPerSec[ col] = summaryMetrics.getKBytesReadPerSec()*8f;
                    cachedKBytesWrittenPerSec[ col] = summaryMetrics.getKBytesWrittenPerSec()*8f;
                }
                else{
                    cachedKBytesPerSec[ col] = summaryMetrics.getKBytesPerSec();
                    cachedKBytesReadPerSec[ col] = summaryMetrics.getKBytesReadPerSec();
                    cachedKBytesWrittenPerSec[ col] = summaryMetrics.getKBytesWrittenPerSec();
                }
            }
        }


        // Counts are set whenever a summary exists, even with no ok tasks.
        cachedTasksCount[ col] = taskSummary.getTasksCount();
        cachedTasksOkCount[ col] = taskSummary.getTasksOkCount();
        cachedTasksTimedoutCount[ col] = taskSummary.getTasksTimedoutCount();
        cachedTasksFailedCount[ col] = taskSummary.getTasksFailedCount();

        cachedTransactionsCount[ col] = taskSummary.getTransactionCount();
    }

    /*
     * Returns the cached value of the given view; columns beyond the cache map to the last column.
     */
    private Object doGetValueAt( int view, int col){

        // The model must be set here, since a rebuild reads its columns.
        updateCache();

        // With 3 cached columns, col 5 reads column 2.
        if( col >= cachedMinTime.length){
            col = cachedMinTime.length - 1;
        }

        // An unknown view returns the string "Undef". View 0 gives whole seconds since start, and
        // view 100 gives the start time as HH:mm:ss.
        Object retObj = "Undef";
        switch( view){
            case 0 :{
                retObj = this.cachedTime;
                break;
            }
            case 1 :{
                retObj = cachedMinTime[ col];
                break;
            }
            case 2 :{
                retObj = cachedAverageTime[ col];
                break;
            }
            case 3 :{
                retObj = cachedMaxTime[ col];
                break;
            }
            case 4 :{
                retObj = cachedTasksCount[ col];
                break;
            }
            case 5 :{
                retObj = cachedTasksOkCount[ col];
                break;
            }
            case 6 :{
                retObj = cachedTasksTimedoutCount[ col];
                break;
            }
            case 7 :{
                retObj = cachedTasksFailedCount[ col];
                break;
            }
            case 8 :{
                retObj = cachedTasksPerSec[ col];
                break;
            }
            case 9 :{
                retObj = cachedKBytes[ col];
                break;
            }
            case 10 :{
                retObj = cachedKBytesPerSec[ col];
                break;
            }
            case 11 :{
                retObj = cachedKBytesRead[ col];
                break;
            }
            case 12 :{
                retObj = cachedKBytesReadPerSec[ col];
                break;
            }
            case 13 :{
                retObj = cachedKBytesWritten[ col];
                break;
            }
            case 14 :{
                retObj = cachedKBytesWrittenPerSec[ col];
                break;
            }
            case 15 :{
                retObj = cachedTransactionsCount[ col];
                break;
            }
            case 16 :{
                retObj = cachedTransactionsPerSec[ col];
                break;
            }
            case 100 :{
                retObj = this.cachedDateStr;
                break;
            }
        }
        return retObj;
    }
}
