/*
 * Builds and caches the ordered column descriptors for the task summary tree table, shared through
 * one lazily created instance. The column list comes from the session's user properties as
 * comma-separated type numbers, or from a default set when none is stored, and the task tree
 * column always comes first. Byte-count types are kept only while byte counting is on, and
 * checkCurrentColumns rebuilds the list when that setting changes. The getters index straight into
 * the cached array.
 */
package com.brinoro.gui.result;

import com.brinoro.result.ViewInfo;
import com.brinoro.session.Session;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holding information about the task summary table
 * columns.
 * 
 */
public class TaskSummaryColumnInfo {

   // Type 0 is the task tree column
   private static final ViewInfo TASK_TREE = new ViewInfo(0, "task", null);
   
   
   /**
    * Fallback column set used when the user properties hold no column list; it still passes
    * through the byte-count filter.
    */
   private ViewInfo[] defaultColumns = { TASK_TREE,
                                         ViewInfo.MIN_TIME,
                                         ViewInfo.AVERAGE_TIME,
                                         ViewInfo.MAX_TIME,
                                         ViewInfo.TOTAL_COUNT,
                                         ViewInfo.OK_COUNT,                                        
                                         ViewInfo.TIMEOUT_COUNT,
                                         ViewInfo.FAILED_COUNT};  
  
   /**
    * Replaced as a whole on each rebuild, so an array already returned by getColumns keeps the old
    * layout.
    */
   private ViewInfo[] currentColumns;  
   
   /**
    * Byte-count setting captured at the last build; checkCurrentColumns compares the live setting
    * against it to detect a change.
    */
   private boolean isCountingBytes;
  
   private static TaskSummaryColumnInfo instance;
   
   
   /**
    * The first call builds the columns from the session's user properties, so the session must be
    * available by then.
    */
   public static TaskSummaryColumnInfo getInstance() {
     if (instance == null) {
         instance = new TaskSummaryColumnInfo();                     
     }
     return instance;      
   }
   
   
   private TaskSummaryColumnInfo() {
      initColumns();
   }
   
   
   public void initColumns() {
       
       // Read before either path because both the stored list and the defaults are filtered with
       // this flag.
       isCountingBytes = Session.getSession().getUserProps().getCountBytes();
                           
       String colsString = Session.getSession().getUserProps().getSummaryColumns();
       if (colsString == null) {
         initColumns(defaultColumns);
         return;          
       }
       
       Vector tmp = new Vector();
       // The tree column is forced first; stored values of 0 or below are skipped, so it cannot
       // appear twice.
       tmp.addElement(TASK_TREE);
       
      // Parse user defined columns
              
       StringTokenizer st = new StringTokenizer(colsString, ",");
       while (st.hasMoreTokens()) {
           String token = st.nextToken();
           // Example: "2,9,x,4" with byte counting off yields the tree column, type 2 and type 4,
           // because "x" fails to parse and 9 is a byte-count type.
           try {
               int type = Integer.parseInt(token);
               if (type > 0) {
                  if (isByteCountType(type)) {
                      if (isCountingBytes) {
                         tmp.addElement(ViewInfo.getViewInfo(type));
                      }
                  }
                  else {
                     tmp.addElement(ViewInfo.getViewInfo(type));                     
                  }
               }
           } catch (NumberFormatException ex) {}                      
       }          
       
       initColumns(tmp);                       
      
      
   }
   
   
   /**
    * Applies the same byte-count filter to a fixed array, then hands the result to the Vector
    * overload.
    */
   private void initColumns(ViewInfo[] cols) {
      
      Vector tmp = new Vector();
      
      for (int i = 0; i < cols.length; i++) {
         if (isByteCountType(cols[i].getType())) {
           if (isCountingBytes) {
             tmp.addElement(cols[i]);
           }
         }
         else {
           tmp.addElement(cols[i]);
         }
      }
       
      initColumns(tmp);
     
   }
   
   
   private void initColumns(Vector cols) {
      currentColumns = new ViewInfo[cols.size()];
      cols.copyInto(currentColumns);      
   }
   
   
   
   private boolean isByteCountType(int type) {
      // Types 9 through 14 inclusive count as byte columns; 8 and 15 do not.
      if (type >= 9 && type  <= 14) {
          // Only network traffic columns
          return true;
      }
      else {
          return false;
      }                                   
   }
   
   
   public void checkCurrentColumns() {

      boolean countingBytes = Session.getSession().getUserProps().getCountBytes();
      
      // Check if the configuration (count bytes or not)
      // has been changed. In that case, re-initialise the
      // columns.
       
      
      if (countingBytes != isCountingBytes) {
          // A rebuild re-reads both the flag and the stored column list, so the stored list is
          // applied again.
          initColumns();          
      }
   }
   
  
   public ViewInfo[] getColumns() {
     return currentColumns;
   }
   
   
   public int getColumnCount() {
      return currentColumns.length;
   }
   
   
   public String getColumnName(int columnIndex) {
      return currentColumns[columnIndex].getHeaderLabel();
   }
   
   
   public Class getColumnClass(int columnIndex) {
      return currentColumns[columnIndex].getViewClass();
   }
 
}
