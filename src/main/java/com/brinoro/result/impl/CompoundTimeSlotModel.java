/*
 * Merges several per-file time slot models into one table model. Each added model is wrapped in a
 * ResultSet named after its file. reload() collects the distinct slot times of all models into one
 * sorted row list. Column 0 holds the time, followed by each model's task columns renamed
 * "name/column". A cell is read by matching its column name back to a result set, mapping the
 * row's slot time to that set's own row through its slot mapper, and locating the column inside
 * that model. While exactly one model is held, the getTimeFromModel flag makes times and the start
 * time come from that model.
 */
package com.brinoro.result.impl;

import com.brinoro.result.ViewInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreePath;

import se.pureit.util.MergeSorter;

public class CompoundTimeSlotModel extends TimeSlotModelImpl {

    /**
     * Created on first use by getResultSets(); other methods read the field only after calling
     * that getter.
     */
    private Vector resultSets;

    /**
     * Row keys: every distinct slot time (Long) found in any model, in ascending order after
     * reload(). A row index here is what getValue maps into each result set.
     */
    private Vector slots = new Vector(100);

    /**
     * True exactly when one result set is held; recomputed on every add and remove.
     */
    private boolean getTimeFromModel;

    /**
     * One calendar shared by getStartTime and getValueAt, which reset its date fields before each
     * use instead of allocating a new one.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Static, so one sorter instance serves every compound model.
     */
    private static Sorter sorter = new Sorter();

    private static SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");

    public Vector getResultSets() {
        if (resultSets == null)
            resultSets = new Vector();
        return resultSets;
    }

    /**
     * Models come back in result set order, in a new vector each call.
     */
    public Vector getTimeSlotModels() {

        Vector v = new Vector(getResultSets().size());

        for (Enumeration e = getResultSets().elements(); e.hasMoreElements();) {

            ResultSet rs = (ResultSet) e.nextElement();

            TimeSlotModelImpl model = (TimeSlotModelImpl) rs.getTimeSlotModel();
            v.addElement(model);
        }
        return v;
    }

    public boolean isInResultSets(String name) {
        for (Enumeration e = getResultSets().elements(); e.hasMoreElements();) {
            ResultSet rs = (ResultSet) e.nextElement();
            if (rs.getName().equals(name))
                return true;
        }
        return false;
    }

    /**
     * Names are bare file names, so two files with the same name in different directories count as
     * duplicates and the second is refused with false. The row list is not rebuilt here; the new
     * model's slots only become rows after reload().
     */
    public boolean addTimeSlotModel(TimeSlotModelImpl model, File file) {
        if (isInResultSets(file.getName()))
            return false;

        getResultSets().addElement(new ResultSet(model, file.getName()));

        // After the first add the flag is true; a second add makes it false, so time columns
        // switch to the merged slot list.
        getTimeFromModel = (resultSets.size() == 1);

        return true;
    }

    public ResultSet getResultSet(String name) {
        for (Enumeration e = getResultSets().elements(); e.hasMoreElements();) {
            ResultSet rs = (ResultSet) e.nextElement();
            if (rs.getName().equals(name))
                return rs;
        }
        return null;
    }

    public void removeTimeSlotModel(String name) {

        for (Enumeration e = getResultSets().elements(); e.hasMoreElements();) {
            ResultSet rs = (ResultSet) e.nextElement();

            if (rs.getName().equals(name)) {
                getResultSets().removeElement(rs);
                // The removed set is cleared as well as dropped from the list.
                rs.clear();
            }

        }

        getTimeFromModel = (resultSets.size() == 1);

        // Rebuilds the rows so slot times held only by the removed set disappear.
        reload();
    }

    public void reload() {
        buildSlotList();
    }

    private void buildSlotList() {

        slots.removeAllElements();

        for (Enumeration e = getResultSets().elements(); e.hasMoreElements();) {

            ResultSet rs = (ResultSet) e.nextElement();
            TimeSlotModelImpl model = (TimeSlotModelImpl) rs.getTimeSlotModel();

            // Add all slotIds.
            for (int row = 0; row < model.getRowCount(); row++) {
                // Column 0 in SLOT_TIME view yields the slot time as a Long. contains() compares
                // by value, so a time present in two models becomes one row; for example, {0,5,10}
                // and {5,15} give rows {0,5,10,15}.
                Long obj = (Long) model.doGetValueAt(row, 0, ViewInfo.SLOT_TIME.getType());
                if (!slots.contains(obj))
                    slots.addElement(obj);
            }
        }

        // Sorting is needed because the union is built model by model, not in time order.
        sorter.sort(slots);
    }

    public void setTaskColumns(TreePath[] paths) {

        for (Enumeration e = getResultSets().elements(); e.hasMoreElements();) {

            ResultSet rs = (ResultSet) e.nextElement();

            // Every set is reset first, so a set with no matching path ends with no task columns
            // instead of keeping its old selection.
            rs.getTimeSlotModel().setTaskColumns(null);

            if (paths != null) {

                Vector v = new Vector();
                for (int i = 0; i < paths.length; i++) {
                    // Component 0 is the shared root and component 1 the result set node, whose
                    // string is compared with the set name.
                    String pathName = (String) paths[i].getPathComponent(1).toString();
                    if (rs.getName().equals(pathName)) {
                        // Drops the root, so root/fileA/task becomes fileA/task, a path starting
                        // at the set's own node, before it goes to that set's model.
                        Object[] path = new Object[paths[i].getPathCount() - 1];
                        for (int j = 1; j < paths[i].getPathCount(); j++)
                            path[j - 1] = paths[i].getPathComponent(j);
                        v.addElement(new TreePath(path));
                    }

                }

                if (v.size() > 0) {
                    TreePath[] currentPaths = new TreePath[v.size()];
                    v.copyInto(currentPaths);
                    rs.getTimeSlotModel().setTaskColumns(currentPaths);

                }

            }

        }

        // The set of columns may have changed, so listeners get a structure event rather than a
        // data event.
        fireTableStructureChanged();
    }

    public String[] getTaskColumns() {

        Vector v = new Vector();

        for (Enumeration e = getResultSets().elements(); e.hasMoreElements();) {

            ResultSet rs = (ResultSet) e.nextElement();
            TimeSlotModelImpl model = (TimeSlotModelImpl) rs.getTimeSlotModel();

            String[] cols = model.getTaskColumns();

            for (int i = 0; i < cols.length; i++) {
                // This "name/column" form is what getValue later matches by prefix and by full
                // name to find the owning set and column.
                v.addElement(rs.getName() + "/" + cols[i]);
            }

        }

        String[] taskNames = new String[v.size()];
        v.copyInto(taskNames);
        return taskNames;
    }

    public void setDataView(int view) {
        for (Enumeration e = getResultSets().elements(); e.hasMoreElements();) {

            ResultSet rs = (ResultSet) e.nextElement();
            TimeSlotModelImpl model = (TimeSlotModelImpl) rs.getTimeSlotModel();
            model.setDataView(view);
        }
        // Models are updated before this table's own view.
        super.setDataView(view);
    }

    public void setTimeSlotView(boolean showTimeAsDate) {
        super.setTimeSlotView(showTimeAsDate);

        for (Enumeration e = getResultSets().elements(); e.hasMoreElements();) {

            ResultSet rs = (ResultSet) e.nextElement();
            TimeSlotModelImpl model = (TimeSlotModelImpl) rs.getTimeSlotModel();
            model.setTimeSlotView(showTimeAsDate);
        }
    }

    public void clear() {
        super.clear();
        for (Enumeration e = getResultSets().elements(); e.hasMoreElements();) {

            ResultSet rs = (ResultSet) e.nextElement();
            TimeSlotModelImpl model = (TimeSlotModelImpl) rs.getTimeSlotModel();
            model.clear();
        }
        slots.removeAllElements();
    }

    public long getStartTime() {

        // Since the flag means exactly one set, the loop returns that set's start time on its
        // first pass.
        if (getTimeFromModel) {
            for (Enumeration e = getResultSets().elements(); e.hasMoreElements();) {

                ResultSet rs = (ResultSet) e.nextElement();
                TimeSlotModelImpl model = (TimeSlotModelImpl) rs.getTimeSlotModel();

                return model.getStartTime();

            }
        } else {
            // With several sets, a fixed midnight date is returned, the same base getValueAt adds
            // slot seconds to.
            calendar.set(70, 0, 1, 0, 0, 0);

            return (calendar.getTime().getTime());
        }
        // Reached only if the flag is true but no set is enumerated.
        return 0;
    }

    public int getRowCount() {
        return slots.size();
    }

    public int getColumnCount() {

        int cols = 1;
        for (Enumeration e = getResultSets().elements(); e.hasMoreElements();) {
            ResultSet rs = (ResultSet) e.nextElement();

            TimeSlotModelImpl model = (TimeSlotModelImpl) rs.getTimeSlotModel();
            // Each model's own time column is dropped and one shared time column is counted;
            // models with 4 and 3 columns give 1 + 3 + 2 = 6.
            cols += model.getColumnCount() - 1;
        }
        return cols;
    }

    public String getColumnName(int columnIndex) {

        String[] taskNames = getTaskColumns();

        // Column 0's label follows the inherited showTimeAsDate flag; an index past the task names
        // gives an empty name.
        if (columnIndex == 0)
            if (showTimeAsDate)
                return ViewInfo.SLOT_DATE.getLabel();
            else
                return ViewInfo.SLOT_TIME.getLabel();

        else if (taskNames != null && columnIndex - 1 < taskNames.length)
            return taskNames[columnIndex - 1];
        else
            return "";
    }

    public Object getValueAt(int rowIndex, int columnIndex) {

        if (columnIndex == ViewInfo.SLOT_TIME.getType()) {
            // With one model, the time comes from that model's date view through getValue.
            if (getTimeFromModel) {
                return getValue(rowIndex, columnIndex, ViewInfo.SLOT_DATE.getType());
            } else {
                Long time = (Long) slots.elementAt(rowIndex);

                if (showTimeAsDate) {
                    calendar.set(70, 0, 1, 0, 0, 0);
                    // The slot time is set as seconds onto midnight. The lenient calendar carries
                    // the overflow, so 3725 formats as 01:02:05.
                    calendar.set(Calendar.SECOND, time.intValue());

                    return timeFormatter.format(calendar.getTime());
                } else
                    return (time);

            }
        } else
            return super.getValueAt(rowIndex, columnIndex);
    }

    public Object doGetValueAt(int slotIndex, int columnIndex, int view) {

        // Without a single source model, column 0 is the merged slot time itself; a negative slot
        // index yields null instead of reaching slots.
        if (columnIndex == 0 && !getTimeFromModel)
            return slots.elementAt(slotIndex);
        else if (slotIndex >= 0)
            return getValue(slotIndex, columnIndex, view);
        else
            return null;
    }

    public Object getValue(int slotIndex, int columnIndex, int view) {

        String columnName = getColumnName(columnIndex);

        ResultSet rs = null;

        for (Enumeration e = getResultSets().elements(); e.hasMoreElements();) {

            rs = (ResultSet) e.nextElement();

            // The first result set whose name and "/" prefix the column name wins. If none
            // matches, rs is left at the last element.
            if (columnName.startsWith(rs.getName() + "/")) {
                break;
            }
        }

        Long slotTime = (Long) slots.elementAt(slotIndex);

        // The mapper turns a merged slot time into this set's own row. Null means the set has no
        // slot at that time, so the cell is empty.
        Integer rsIndex = (Integer) rs.getRowSlotMapper().get(slotTime);

        if (rsIndex == null)
            return null;

        TimeSlotModelImpl model = (TimeSlotModelImpl) rs.getTimeSlotModel();

        int colIndex = 0;
        while (colIndex < model.getColumnCount()) {

            // The full "name/column" match locates the column. If nothing matches, colIndex ends
            // equal to the column count.
            if (columnName.equals(rs.getName() + "/" + model.getColumnName(colIndex)))
                break;

            colIndex++;
        }

        TaskSummarySlot slot = model.getSlotAt(rsIndex.intValue());

        if (slot != null) {

            Object value = slot.getValueAt(view, colIndex);
            return value;

        }

        return null;
    }

    static class Sorter extends MergeSorter {

        /**
         * Explicit branches avoid subtracting, since a long difference cast to int could change
         * sign for times far apart.
         */
        public int compareElementsAt(int beginLoc, int endLoc) {
            long num1 = ((Long) toSort[beginLoc]).longValue();
            long num2 = ((Long) toSort[endLoc]).longValue();

            if (num1 < num2)
                return -1;

            if (num1 > num2)
                return 1;
            return 0;
        }
    }

}
