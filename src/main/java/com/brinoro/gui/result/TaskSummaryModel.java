package com.brinoro.gui.result;

import com.brinoro.base.ManagerInfo;
import com.brinoro.base.NamingServerInfo;
import com.brinoro.base.TaskSummaryMetrics;
import com.brinoro.base.WorkerInfo;
import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.result.ResultAccess;
import com.brinoro.result.ViewInfo;
import com.brinoro.session.Session;
import com.brinoro.session.UserProperties;
import com.brinoro.task.result.TaskSummary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import se.pureit.swing.treetable.AbstractTreeTableModel;

/**
 * This table model display the summary information for all tasks.
 *
 */
public class TaskSummaryModel extends AbstractTreeTableModel {

   /** Columns info */
   protected final TaskSummaryColumnInfo columnInfo;
   /**
    * One metrics object is shared by all rows. It is reset by setTimeAndSummary for each row, so
    * rows must be built one at a time.
    */
   private final TaskSummaryMetrics summaryMetrics;

   /**
    * Constructor
    */
   public TaskSummaryModel() {
      // The root is passed as null here and assigned at the end of the constructor, once
      // columnInfo exists.
      super(null);

      summaryMetrics = new TaskSummaryMetrics();
      // Must be set before createRow, which reads the current columns.
      columnInfo = TaskSummaryColumnInfo.getInstance();

      // Type 1 is a scenario / task sequence
      TaskSummary rootSummary = new TaskSummary("Root", 1);
      // The root row is built with an execution time of 0.
      List row = createRow(rootSummary, 0);
      TreeNodeInfo nodeInfo = new TreeNodeInfo(rootSummary, row);
      root = new TaskTreeNode(nodeInfo);
   }

    /**
     * Set total summary
     */
     public void setModelFromSession() {
        ResultAccess resultAccess = Session.getSession().getResultAccess();
        addNodes(resultAccess.getTaskSummaries(), resultAccess.getExecTime());
     }

    /**
     * Set model. Type of model suitable depends on object type.
     */
    public void setModel(Object obj) {

       // Null leaves the current rows untouched and does not clear them.
       if (obj == null) {
          return;
       }

      ResultAccess resultAccess = Session.getSession().getResultAccess();

      // An object of any type not handled below also leaves the model unchanged.
      if (obj instanceof NamingServerInfo) {
           addNodes(resultAccess.getTaskSummaries(), resultAccess.getExecTime());
      }
      else if (obj instanceof ManagerInfo) {
         ManagerInfo managerInfo = (ManagerInfo)obj;
         addNodes(resultAccess.getTaskSummaries(managerInfo.getManagerId()),
                  resultAccess.getExecTime(managerInfo.getManagerId()));
      }
      else if (obj instanceof WorkerInfo) {
         WorkerInfo workerInfo = (WorkerInfo)obj;
         addNodes(resultAccess.getTaskSummaries(workerInfo.getManagerId(),
                                                workerInfo.getWorkerId()),
                  resultAccess.getExecTime(workerInfo.getManagerId(),
                                           workerInfo.getWorkerId()));
      }
      else if (obj instanceof WorkerThreadInfo) {
         WorkerThreadInfo threadInfo = (WorkerThreadInfo)obj;
         addNodes(resultAccess.getTaskSummaries(threadInfo.getManagerId(),
                                                threadInfo.getWorkerId(),
                                                threadInfo.getThreadId()),
                  resultAccess.getExecTime(threadInfo.getManagerId(),
                                           threadInfo.getWorkerId(),
                                           threadInfo.getThreadId()));
      };
    }


  /**
   * Return the number of children of the node.
   *
   * @param node - a node in the tree to obtain the number of children.
   * @return - the number of children of the node.
   */
  @Override
  public int getChildCount(Object node) {
    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;
    return treeNode.getChildCount();
  }

  /**
   * Return the child of parent at index <I>i</I> in <I>parent<I>'s child
   * array.  <I>i</I> must be a value greater than or equal to 0 and less than
   * the number of children of <I>parent</I>.
   *
   * @param node - a node in the tree, obtained from this data model.
   * @return - the child of <I>parent</I> at index <I>i</I>.
   */
  @Override
  public Object getChild(Object node, int i) {
    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;
    return treeNode.getChildAt(i);
  }


  /**
   * Return true if node is a leaf.
   *
   * @param node - a node in the tree to check.
   * @return true if <I>node</I> is a leaf, false otherwise.
   */
  public boolean isLeaf(Object node) {
    return ((DefaultMutableTreeNode)node).isLeaf();
  }
   
   
   public int getColumnCount() {
      if (columnInfo != null) {
         return columnInfo.getColumnCount();
      }
      else {
         return 0;
      }
   }
   
   
   public String getColumnName(int columnIndex) {
     if (columnIndex >= getColumnCount()) {
        return "";
     }
     else {   
       return columnInfo.getColumnName(columnIndex);   
     }
   }   
     
   
   public Class getColumnClass(int columnIndex) {
      
      // Column 0 is the tree column, so it takes the superclass class instead of a ViewInfo view
      // class.
      if (columnIndex == 0) {
         return super.getColumnClass(columnIndex);   
      }
      else if (columnIndex >= getColumnCount()) {
        return super.getColumnClass(columnIndex);
      }
      else {
        return columnInfo.getColumnClass(columnIndex);
      }
   }   
     
   
   public Object getValueAt(Object node, int column) {

      // Each row holds one entry per column as they were when the row was built. After the columns
      // change, rows must be rebuilt so that their length matches.
      if (column >= getColumnCount()) {
        return null;
      }

      TaskTreeNode treeNode = (TaskTreeNode)node;
      TreeNodeInfo info = treeNode.getTreeNodeInfo();
      List row = info.getRow();
      return row.get(column);

   }
   
   
   /**
    * Set summaries to model. This method will automatically call
    * removeAllRows().
    */
   private void  addNodes(List taskSummaries, long execTime) {

       // Everything is cleared first. The equality lookup in addNode can therefore only merge a
       // summary with an equal one added earlier in this same call.
       removeAllRows();

       // With a null or empty list, only the hidden root remains. The structure-change event has
       // already been fired.
       if (taskSummaries == null || taskSummaries.size() == 0) {
          return;
       }

       for (Object taskSummary : taskSummaries) {
          addNode((DefaultMutableTreeNode) root, (TaskSummary) taskSummary, execTime);
       }
    }

    private void addNode(DefaultMutableTreeNode parentNode, TaskSummary ts, long execTime) {

       List row = createRow(ts, execTime);
       TreeNodeInfo nodeInfo = new TreeNodeInfo(ts, row);

       TaskTreeNode taskNode = null;

       int nNodes = parentNode.getChildCount();
       for (int i = 0; i < nNodes; i++) {
          TaskTreeNode node = (TaskTreeNode)parentNode.getChildAt(i);
          // An equal summary keeps the existing node and its children but replaces its row, so the
          // later summary's values are shown.
          if (node.getTaskSummary().equals(ts)) {
             node.setUserObject(nodeInfo);
            taskNode = node;
            break;
          }
       }

       if (taskNode == null) {
          taskNode = new TaskTreeNode(nodeInfo);
          parentNode.add(taskNode);
          TreeNode[] path = parentNode.getPath();
          int[] index = { parentNode.getIndex(taskNode) };
          // Fired only after the node is attached, so getIndex can find its position.
          fireTreeNodesInserted(this, path, index, null);
       }

       // Type 1 summaries contain child summaries
       if (ts.getType() == 1) {
          Iterator it = ts.getIterator();
          while(it.hasNext()) {
             addNode(taskNode, (TaskSummary)it.next(), execTime);
          }
       }

    }



  /**
   * Creates a list holding the column values of one row.
   *
   * @param ts - a task summary to be in the row
   * @param execTime - the execution time used for the rate values
   * @return - a new list of the values for the columns
   * in a row for <I>ts</I>.
   */
  private List<Serializable> createRow(TaskSummary ts, long execTime) {

    List<Serializable> row = new ArrayList<Serializable>();

    UserProperties props = Session.getSession().getUserProps();
    boolean viewAsBits = props.getShowTransferAsBits();

    Float minTimeObj = null;
    Float averageTimeObj = null;
    Float maxTimeObj = null;
    Float taskPerSecObj = null;
    Float kBytesPerSec = null;
    Float readBytesPerSec = null;
    Float writtentBytesPerSec = null;
    Float transPerSec = null;

    // Must run before any of the metric getters below, which read the time and summary set here.
    summaryMetrics.setTimeAndSummary(execTime, ts);

    // Only create objects when needed.
    if (ts.getTasksOkCount() > 0) {
      minTimeObj = summaryMetrics.getMinTime();
      averageTimeObj = summaryMetrics.getAverageTime();
      maxTimeObj = summaryMetrics.getMaxTime();
    }

    if (ts.getTasksOkCount() > 0) {
       taskPerSecObj = summaryMetrics.getTaskPerSec();
       if (viewAsBits) {
         // Bits are shown by multiplying kilobyte values by 8. For example, 12.5 kbytes/s becomes
         // 100.0. Totals in cases 9, 11 and 13 are scaled the same way.
         readBytesPerSec = (8 * summaryMetrics.getKBytesReadPerSec());
         writtentBytesPerSec = (8 * summaryMetrics.getKBytesWrittenPerSec());
         kBytesPerSec = (8 * summaryMetrics.getKBytesPerSec());
       }
       else {
          readBytesPerSec = summaryMetrics.getKBytesReadPerSec();
          writtentBytesPerSec = summaryMetrics.getKBytesWrittenPerSec();
          kBytesPerSec = summaryMetrics.getKBytesPerSec();
       }
       transPerSec = summaryMetrics.getTransactionsPerSec();
    }

    ViewInfo[] viewInfos = columnInfo.getColumns();

    // Cells follow the column order exactly. A type outside 0 to 16 adds no cell, which shifts
    // every later cell one column left.
    for (ViewInfo viewInfo : viewInfos) {

      switch (viewInfo.getType()) {
        case 0: // task name
          row.add(ts.getName());
          break;
        case 1: // min time
          row.add(minTimeObj);
          break;
        case 2: // average time
          row.add(averageTimeObj);
          break;  
        case 3: // max time
          row.add(maxTimeObj);
          break;
        case 4: // total count
          row.add(ts.getTasksCount());
          break;
        case 5: // ok count
          row.add(ts.getTasksOkCount());
          break;
        case 6: // timed out count
          row.add(ts.getTasksTimedoutCount());
          break;
        case 7: // failed count
          row.add(ts.getTasksFailedCount());
          break;
        case 8: // tasks per second
          row.add(taskPerSecObj);
          break;
        case 9: // kbytes
          if (viewAsBits) {
            row.add((float)(8 * summaryMetrics.getKBytes()));               
          }
          else {
            row.add(summaryMetrics.getKBytes());               
          }
          break;
        case 10: // kbytes per second
          row.add(kBytesPerSec);               
          break;
        case 11: // kbytes read
          if (viewAsBits) {
            row.add((float)(8 * summaryMetrics.getKBytesRead()));                              
          }
          else {
            row.add(summaryMetrics.getKBytesRead());                                          
          }
          break;
        case 12: // kbytes read per second
          row.add(readBytesPerSec);
          break;
        case 13: // kbytes written
          if (viewAsBits) {
            row.add((float)(8 * summaryMetrics.getKBytesWritten()));                    
          }
          else {
            row.add(summaryMetrics.getKBytesWritten());          
          }                 
          break;
        case 14: // kbytes written per second
          row.add(writtentBytesPerSec);               
          break;
        case 15: // transaction count
          // The transaction count is stored as a Float, not as the integer the other counts use.
          row.add((float) ts.getTransactionCount());               
          break;
        case 16: // transactions per second
          row.add(transPerSec);
          break;
      }
    }

    return row;
  }




  /**
   * Remove all rows from model.
   */
  public void removeAllRows() {
     ((DefaultMutableTreeNode)root).removeAllChildren();
     // A single structure-change event from the root replaces per-node removal events.
     TreeNode[] path = ((DefaultMutableTreeNode)root).getPath();
     fireTreeStructureChanged(this, path, null, null);
  }


}
