/*
 * Swing table model extended with time-slot data. It holds a start time, per-slot times and cell
 * values addressed by row, column and slot, and task columns chosen through tree paths. Totals and
 * single slots are filled from summary lists, and its listeners can be detached and reattached.
 */
package com.brinoro.result;

import java.util.List;

import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

public interface TimeSlotModel extends TableModel {

  public long getStartTime();

  public void setStartTime(long startTime);

  public long getSlotTime(int slot);

  public Object getSlotValueAt(int row, int col, int slot);

  public String[] getTaskColumns();

  public void setTaskColumns(TreePath[] taskColPaths);

  public void setTaskColumns(TreePath[] taskColPaths, boolean changedByUser);

  public void setTimeSlotView(boolean isNew);

  public void setTotal(long startTime, List taskSummArr);

  public void clear();

  public void setDataView(int dataView);

  public void setSlot(int slot, long startTime, long endTime, List summarie);

  public TreePath[] getTaskColumnPaths();

  public void deRegisterListeners();

  public void registerListeners();
}
