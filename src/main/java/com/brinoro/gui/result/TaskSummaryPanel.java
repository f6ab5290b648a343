/*
 * Shows a tree table of task summaries and refreshes it only while the panel is on screen. Each
 * public update records what to show, a selection object or null for the session-wide totals, and
 * forwards to the table only when the panel is displayed. When the panel is added to a showing
 * hierarchy again, the ancestor listener replays the recorded update. The inner table saves the
 * tree's expansion state before reloading its model and restores it afterwards.
 */
package com.brinoro.gui.result;

import com.brinoro.gui.BrinoRoCSVTableAdapter;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import se.pureit.swing.table.PureNumberCellRenderer;
import se.pureit.swing.treetable.PureTreeTable;
import se.pureit.swing.util.JTreeStateHandler;

/**
 * This table display the summary information for all tasks.
 *
 * <br>updateTable(Object) receives a Manager, Worker or Thread object and
 * populates the table model based on which object that was sent.
 *
 */
public class TaskSummaryPanel extends JPanel {


   TaskSummaryTable table;
   Object lastUpdateObject;
   /**
    * Set and cleared by the ancestor listener; updates made while it is false are only recorded.
    */
   boolean displayed = false;

   /**
    * Constructor
    */
   public TaskSummaryPanel() {
     super();
    init();
   }

    /**
     * Initialize the panel.
     */
    private void init() {
      setLayout(new BorderLayout());

      table = new TaskSummaryTable();
      add(table.getScrollPane(), BorderLayout.CENTER);
      
      addAncestorListener(
        new AncestorListener() {

          public void ancestorAdded(AncestorEvent e) {
             displayed = true;
             // Replays the last update; after the no-argument one that is the session's totals.
             if (lastUpdateObject != null) {
                 updateTable(lastUpdateObject);
             } else {
                 updateTable();
             }
          }

          public void ancestorMoved(AncestorEvent e) {
          }

          public void ancestorRemoved(AncestorEvent e) {
             displayed = false;               
          }
        }
      );
    }


    /**
     * The table.
     */
    class TaskSummaryTable extends PureTreeTable {

      DefaultTableCellRenderer rightAlignRenderer;
      JTreeStateHandler stateHandler;      

      TaskSummaryTable() {
          super(new TaskSummaryModel(), false);
          getTree().setCellRenderer(new TaskTreeNodeRenderer());                   
          // Hiding the root while showing handles makes the top-level task nodes look like roots.
          getTree().setRootVisible(false);
          getTree().setShowsRootHandles(true);
          getTree().setLargeModel(false);
          setShowGrid(true);
          setResizeColumn(0);          
          stateHandler = new JTreeStateHandler(this.getTree(), false);
          PureNumberCellRenderer.setPureNumberCellRenderer(this, true);
          BrinoRoCSVTableAdapter.installAdapter(this);                    
      }


      public void updateTable() {
          // The model removes and recreates every node on reload, so the saved state is restored
          // by user object rather than by node instance.
          stateHandler.save();
          getTaskSummaryModel().setModelFromSession();
          stateHandler.restoreByUserObject();
      }


      /**
       * Runs whether or not the panel is displayed and does not record obj for replay.
       */
      public void resetTable(Object obj) {

         if (obj != null) {
           updateTable(obj);
         }
         else {
           updateTable();
         }

         ((AbstractTableModel)getModel()).fireTableStructureChanged();

         resizeColumnsAndRepaint();
      }


    public void updateTable(Object obj) {
    
       stateHandler.save();
       getTaskSummaryModel().setModel(obj);
       stateHandler.restoreByUserObject();
      
    }

   public TaskSummaryModel getTaskSummaryModel() {
     // The cast holds because the constructor passes a TaskSummaryModel to the superclass.
     return (TaskSummaryModel) treeTableModel;
   }
    
   }

   public TaskSummaryModel getTaskSummaryModel() {
     return table.getTaskSummaryModel();
   }

   public void updateTable() {
      // Null marks the session-wide totals, so a later ancestorAdded replays the no-argument
      // update.
      lastUpdateObject = null;
      if (displayed) {
        table.updateTable();
      }
   }


   public void updateTable(Object obj) {
      // Recorded even when not displayed, so the selection is shown as soon as the panel appears.
      lastUpdateObject = obj;
      if (displayed) {
        table.updateTable(obj);
      }
   }

   /**
    * Bypasses the displayed check and leaves lastUpdateObject unchanged.
    */
   public void resetTable(Object obj) {
      table.resetTable(obj);
   }



    /**
     * Remove all rows from model.
     */
    public void removeAllRows() {
       getTaskSummaryModel().removeAllRows();
    }


}
