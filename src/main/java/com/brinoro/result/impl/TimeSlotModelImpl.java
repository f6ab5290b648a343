/*
 * Presents a series of time slots, each a TaskSummarySlot, as a Swing table: one row per slot,
 * column 0 for the slot's time and one column per task path, with each cell fetched from its slot
 * under a view code. Rows are filled through setSlot and the total through setTotal, both of which
 * add a slot offset to startTime. Columns are defined through setTaskColumns, which stores
 * string-only paths, builds '/'-joined names and resets every slot's cache. Slots hold a reference
 * back to this model, so readExternal points each one at this instance after reading, and
 * writeExternal must keep the same field order as readExternal.
 */
package com.brinoro.result.impl;

import com.brinoro.result.TimeSlotModel;
import com.brinoro.result.ViewInfo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

public class TimeSlotModelImpl extends AbstractTableModel implements TimeSlotModel, Externalizable {
    private static final long serialVersionUID = 3896408669257714801L;
    // Start time that slot times are added to
    protected long startTime;

    // TRUE if the time slot column shoud display date + time
    // FALSE if it should only display time elapsed since test start
    protected boolean showTimeAsDate;

    // holds all calculated data
    private TaskSummarySlot totalTaskSummarySlot;
    /**
     * Holds TaskSummarySlot objects in row order; a row index is the position in this Vector.
     */
    private Vector slots = new Vector();
    private TreePath[] taskPaths;
    private String[] taskNames;
    /**
     * View code used for every task column; column 0 uses its own codes, chosen by showTimeAsDate.
     */
    private int dataView = ViewInfo.TASK_SEC_TYPE;
    /**
     * Listeners detached by deRegisterListeners, kept so registerListeners can add them back; null
     * before the first detach and after clear(false).
     */
    private Vector eventListeners;

    public TimeSlotModelImpl() {
        super();
        // Starts with empty path and name arrays, so getColumnCount returns 1 until task columns
        // are set.
        setTaskColumns(null);
    }

    public void readExternal(ObjectInput s)
            throws IOException, ClassNotFoundException {
        // Fields are read in exactly the order writeExternal writes them; showTimeAsDate, dataView
        // and the listeners are not in the stream and keep the values set by the public no-arg
        // constructor that Externalizable uses.
        startTime = s.readLong();
        totalTaskSummarySlot = (TaskSummarySlot) s.readObject();
        // Going through setTaskPaths copies the paths again as Strings, and a null array becomes
        // an empty one.
        setTaskPaths((TreePath[]) s.readObject());
        taskNames = (String[]) s.readObject();
        slots = (Vector) s.readObject();
        // Each slot read from the stream, and the total when present, is pointed back at this
        // instance through setModel.
        Enumeration e = slots.elements();
        while (e.hasMoreElements()) {
            TaskSummarySlot slot = (TaskSummarySlot) e.nextElement();
            slot.setModel(this);
        }
        if (totalTaskSummarySlot != null) {
            totalTaskSummarySlot.setModel(this);
        }
    }

    public void writeExternal(ObjectOutput s) throws IOException {
        // Table model listeners are detached while writing and restored in the finally block, so
        // they come back even if a write throws; this overwrites any list saved by an earlier
        // detach.
        deRegisterListeners();
        try {
            s.writeLong(startTime);
            s.writeObject(totalTaskSummarySlot);
            s.writeObject(taskPaths);
            s.writeObject(taskNames);
            s.writeObject(slots);
            s.flush();
        } finally {
            registerListeners();
        }
    }

    public void deRegisterListeners() {
        eventListeners = new Vector();
        // getListenerList returns pairs of listener class and listener, so the odd indexes hold
        // the listeners, and the loop works on this array fetched before any removal. With A added
        // before B the array is [class, A, class, B]: i=2 saves and removes B, then i=0 handles A,
        // so the saved order is B, A.
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            eventListeners.addElement(listeners[i + 1]);
            removeTableModelListener((TableModelListener) listeners[i + 1]);
        }
    }

    public void registerListeners() {
        // Nothing is added when no detach has happened yet or clear(false) dropped the saved list.
        if (eventListeners != null) {
            Enumeration e = eventListeners.elements();
            while (e.hasMoreElements()) {
                TableModelListener l = (TableModelListener) e.nextElement();
                addTableModelListener(l);
            }
        }
    }

    public void setTaskColumns(TreePath[] paths) {
        setTaskColumns(paths, true);
    }

    public void setTaskColumns(TreePath[] paths, boolean sendEvents) {
        // Paths and names are rebuilt first, then cached slot values are reset, and only then is
        // the structure change fired, so listeners read the new column count.
        setTaskPaths(paths);
        initTaskNames(paths);
        resetCache();
        if (sendEvents) {
            fireTableStructureChanged();
        }
    }

    /**
     * copy the TreePath external Strings to our internal
     * taskPaths. Only the String form of each path
     * component is kept.
     */
    private void setTaskPaths(TreePath[] paths) {
        // A null argument yields an empty array, so taskPaths is not null after this method.
        if (paths == null) {
            taskPaths = new TreePath[0];
            return;
        }
        taskPaths = new TreePath[paths.length];
        for (int i = 0; i < paths.length; i++) {
            TreePath path = paths[i];
            int pathLen = path.getPathCount();
            String[] strPath = new String[pathLen];
            for (int j = 0; j < pathLen; j++) {
                // Each component is replaced by its toString, so a path of nodes [root, Web,
                // Login] is stored as those three Strings.
                strPath[j] = path.getPathComponent(j).toString();
            }
            taskPaths[i] = new TreePath(strPath);
        }
    }

    public void initTaskNames(TreePath[] paths) {
        // Each name joins the components after index 0 with '/': a path [root, Web, Login] gives
        // "Web/Login", and a path holding only the root gives an empty name.
        if (paths != null) {
            taskNames = new String[paths.length];
            for (int i = 0; i < paths.length; i++) {
                TreePath path = paths[i];
                StringBuilder buf = new StringBuilder();
                int maxCounter = path.getPathCount();
                for (int counter = 1; counter < maxCounter; counter++) {
                    if (counter > 1) {
                        buf.append('/');
                    }
                    buf.append(path.getPathComponent(counter));
                }
                taskNames[i] = buf.toString();
            }
        } else {
            taskNames = new String[0];
        }
    }

    public TreePath[] getTaskColumnPaths() {
        // Returns the internal array itself rather than a copy.
        return taskPaths;
    }

    public String[] getTaskColumns() {
        return taskNames;
    }

    public void setDataView(int view) {
        // Column classes depend on this view, so the table structure is announced as changed.
        dataView = view;
        fireTableStructureChanged();
    }

    public int getDataView() {
        return dataView;
    }

    public void setTimeSlotView(boolean showTimeAsDate) {
        // Chooses column 0's label, class and value view; this flag is not written by
        // writeExternal.
        this.showTimeAsDate = showTimeAsDate;
    }

    public long getSlotTime(int slotIndex) {
        // Reads column 0 under view 0 and unboxes it as a Long, so a slot must exist at slotIndex,
        // since a missing slot gives null here.
        return ((Long) doGetValueAt(slotIndex, 0, 0)).longValue();
    }

    public Vector getSlots() {
        return slots;
    }

    public void setSlots(Vector slots) {
        this.slots = slots;
    }

    /**
     * Updates the slot at slotindex, or appends a new slot when the index is at or past the end;
     * an appended slot lands at slots.size(), so with 3 slots index 5 creates row 3.
     */
    public void setSlot(int slotindex, long slotTime, long execTime,
                        List taskSummaries) {
        TaskSummarySlot slot = getSlotAt(slotindex);
        // Create a slot if necesary
        if (slot == null) {
            slot = new TaskSummarySlot(this);
            // The absolute time is startTime plus the offset: startTime 1000000 and slotTime 5000
            // give 1005000.
            slot.setTime(slotTime, startTime + slotTime, execTime);
            slots.addElement(slot);
        }
        else {
            slot.setTime(slotTime, startTime + slotTime, execTime);
        }

        // The 'override' parameter is true for a single slot.
        slot.setTaskSummaries(taskSummaries, true);
    }

    public void setTotal(long execTime, List taskSummaries) {
        // The total slot is created on first use and kept across calls until clear sets it back to
        // null.
        if (totalTaskSummarySlot == null) {
            // never been initialized, so do it
            totalTaskSummarySlot = new TaskSummarySlot(this);
        }
        // The total uses offset 0, so its absolute time is startTime itself.
        totalTaskSummarySlot.setTime(0, startTime, execTime);
        // The 'override' parameter is false for the total slot.
        totalTaskSummarySlot.setTaskSummaries(taskSummaries, false);
    }

    // by view
    public Object getSlotValueAt(int slotIndex, int columnIndex, int view) {
        // Unlike getValueAt, the caller picks the view and may pass -1 to read the total slot.
        return doGetValueAt(slotIndex, columnIndex, view);
    }

    public void clear() {
        clear(true);
    }

    public void clear(boolean fireEvents) {
        // Clearing drops the total as well as every row.
        totalTaskSummarySlot = null;
        // shortcut for clear
        int count = slots.size();
        slots.setSize(0);
        if (fireEvents) {
            if (count > 0) {
                fireTableRowsDeleted(0, count - 1);
            }
        } else {
            // Without events, all listeners are detached and the saved list is discarded, so a
            // later registerListeners adds none of them back.
            deRegisterListeners();
            eventListeners = null;
        }
    }

    public void setStartTime(long time) {
        startTime = time;
    }

    public long getStartTime() {
        return startTime;
    }

    public TaskSummarySlot getTotalTaskSummarySlot() {
        return totalTaskSummarySlot;
    }

    public void setTotalTaskSummarySlot(TaskSummarySlot totalTaskSummarySlot) {
        this.totalTaskSummarySlot = totalTaskSummarySlot;
    }

    public int getRowCount() {
        return slots.size();
    }

    public int getColumnCount() {
        // One time column plus one per task name: three task paths give 4 columns.
        int cols = 1; // time view
        if (taskNames != null) {
            cols += taskNames.length;
        }
        return cols;
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex == 0) {
            if (showTimeAsDate) {
                return ViewInfo.SLOT_DATE.getLabel();
            } else {
                return ViewInfo.SLOT_TIME.getLabel();
            }
        }
        // Task column n maps to taskNames[n - 1]; indexes past the names yield an empty name.
        if (taskNames != null && columnIndex - 1 < taskNames.length) {
            return taskNames[columnIndex - 1];
        } else {
            return ""; // paranoia
        }
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        if (columnIndex == 0) {
            if (showTimeAsDate) {
                return ViewInfo.SLOT_DATE.getViewClass();
            } else {
                return ViewInfo.SLOT_TIME.getViewClass();
            }
        } else {
            // All task columns share one class taken from the current data view, with String when
            // no ViewInfo matches it.
            ViewInfo viewInfo = ViewInfo.getViewInfo(dataView);
            if (viewInfo != null) {
                return viewInfo.getViewClass();
            } else {
                return String.class;
            }
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // Column 0 is read under view 100 when dates are shown and under view 0 otherwise; every
        // task column is read under dataView.
        if (columnIndex == 0) {
            if (showTimeAsDate) {
                // date view
                return doGetValueAt(rowIndex, columnIndex, 100);
            } else {
                // time view
                return doGetValueAt(rowIndex, columnIndex, 0);
            }
        } else {
            // data view
            return doGetValueAt(rowIndex, columnIndex, dataView);
        }
    }

    /**
     * Returns the stored path behind task column n, or null for column 0 and for indexes past the
     * paths.
     */
    TreePath getColumnNamePath(int columnIndex) {
        if (taskPaths != null && columnIndex > 0 && columnIndex - 1 < taskPaths.length) {
            return taskPaths[columnIndex - 1];
        } else {
            return null;
        }
    }

    /**
     * A slot that does not exist, or a total that was never set, yields null rather than an
     * exception; the slot is asked with the view first and the column second.
     */
    public Object doGetValueAt(int slotIndex, int columnIndex, int view) {
        TaskSummarySlot slot;
        // slot index -1 selects the total slot
        if (slotIndex == -1) {
            slot = totalTaskSummarySlot;
        } else {
            slot = getSlotAt(slotIndex);
        }

        if (slot == null) {
            return null;
        } else {
            return slot.getValueAt(view, columnIndex);
        }
    }

    public TaskSummarySlot getSlotAt(int slotIndex) {
        // Indexes at or past the end return null instead of reaching elementAt.
        if (slotIndex < slots.size()) {
            return (TaskSummarySlot) slots.elementAt(slotIndex);
        } else {
            return null;
        }
    }

    protected void resetCache() {
        // Runs when task columns change, clearing the cached values of every row and of the total.
        Enumeration e = slots.elements();
        while (e.hasMoreElements()) {
            TaskSummarySlot slot = (TaskSummarySlot) e.nextElement();
            slot.resetCache();
        }
        if (totalTaskSummarySlot != null) {
            totalTaskSummarySlot.resetCache();
        }
    }
}
