package com.brinoro.gui.taskresult;

import com.brinoro.task.result.BasicTaskResult;

import java.util.ArrayList;
import java.util.List;

import se.pureit.swing.table.PureTableModel;
import se.pureit.util.i18n.I18N;

//-----------------------------------------------------------------------
/**
 * The TaskResultTableModel class manipulates data for the JTable.
 */
class TaskResultTableModel
    extends
      PureTableModel
{
    /**
     * Built with the instance method getText during field initialization. One entry means the
     * table has exactly one column.
     */
    private final String COLUMNS[] = {
        getText("taskId")
    };
    
    /**
     * data is never null after update(). A null argument is replaced by an empty list.
     */
    private List data = new ArrayList(1);

    /**
     * Constructor
     */
    public
    TaskResultTableModel
    ()
    {
    }

    

    public void
    update
    (
        List rows
    )
    {
        // The caller's list is kept, not copied. Later addTableRow and removeTableRow calls change
        // that same list.
        data = rows;
        update();
    }

    public void
    update
    ()
    {
        if (data == null)
        {
            data = new ArrayList(1);
        }
        fireTableChanged(null);
    }

    private String
    getText
    (
        String key
    )
    {
        return I18N.getString(TaskResultTableModel.class, key);
    }
    
    public int
    getColumnCount
    ()
    { 
        return COLUMNS.length; 
    }
    
    public int
    getRowCount
    ()
    { 
        return data.size(); 
    }

    public BasicTaskResult
    getObject
    (
        int row
    )
    {
        // Throws IndexOutOfBoundsException for a row outside 0..size-1, and ClassCastException if
        // the list holds other types.
        BasicTaskResult object = (BasicTaskResult)data.get(row);
        return object;
    }

    public Object
    getValueAt
    (
        int row,
        int col
    )
    {
        BasicTaskResult result = getObject(row);
        // Any column other than 0 shows an empty string.
        Object result2 = "";

        /*
         * Get the value of the object for the column
         */
        switch (col)
        {
        case 0:
            // Column 0 is the task's path name.
            result2 = result.getTaskPath().getPathName();
            break;
        }

        return result2;
    }

    /**
     * @param column is an ID for the column
     * @return the column's name
     */
    public String
    getColumnName
    (
        int column
    )
    {
        return COLUMNS[column];
    }

    /**
     * @param c is the column index
     * @return the column's class
     */
    public Class
    getColumnClass
    (
        int c
    )
    {
        // All columns are Strings.
        return String.class;
    }

    /**
     * @param row
     * @param col
     * @return if the cell is editable
     */
    public boolean
    isCellEditable
    (
        int row, int col
    )
    {
        return false;
    }
    

    /**
     * Add Object as a new row
     * @param obj Object to be added
     */
    public void
    addTableRow
    (
        BasicTaskResult obj
    )
    {
        data.add(obj);
        fireTableChanged(null);
    }

    public void
    removeTableRow
    (
        int rowNum
    )
    {
        data.remove(rowNum);
        fireTableChanged(null);
    }

    public void
    removeAllTableRows
    ()
    {
        data.clear();
        fireTableChanged(null);
    }

}
