/*
 * Merges several ComparerResultSets into one time-slot table. Rows are the sorted union of slot
 * times from all sets, and the columns are a time column followed by each set's task columns named
 * "setName/column". A cell is found by taking the set from the column-name prefix, mapping the
 * merged slot time to that set's row through its row-slot map, and reading that row's
 * TaskSummarySlot. Rows appear only after reload, and task columns only after setTaskColumns. The
 * model's start time is used only while exactly one set is loaded.
 */
package com.brinoro.gui.comparer.model;

import com.brinoro.comparer.ComparerData;
import com.brinoro.result.ViewInfo;
import com.brinoro.result.impl.TaskSummarySlot;
import com.brinoro.result.impl.TimeSlotModelImpl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.TreePath;

import se.pureit.util.MergeSorter;

public class ComparerTimeSlotModel extends TimeSlotModelImpl
{
	private final List<ComparerResultSet> resultSets = new ArrayList<ComparerResultSet>();
	private final Vector<Long> slots = new Vector<Long>(100);
	private boolean getTimeFromModel;
	private final Calendar calendar = Calendar.getInstance();
	private String[] taskNames = new String[0];

	private static final Sorter sorter = new Sorter();
	private static final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Sets are keyed by file name alone. A second file with the same name is rejected with false
	 * and nothing is added.
	 */
	public boolean addComparerData(ComparerData data, File file)
	{
		if (isInResultSets(file.getName()))
		{
			return false;
		}
		resultSets.add(new ComparerResultSet(data, file.getName()));
		// The model start time is used only with exactly one set. With two or more sets, slot
		// times are shown against a fixed base date instead.
		getTimeFromModel = resultSets.size() == 1;
		return true;
	}

	public List<ComparerResultSet> getResultSets()
	{
		return resultSets;
	}

	boolean isInResultSets(String name)
	{
		for(ComparerResultSet rs: resultSets)
		{
			if(rs.getName().equals(name))
				return true;

		}
		return false;
	}

	public ComparerResultSet getResultSet(String name)
	{
		for(ComparerResultSet rs: resultSets)
		{
			if(rs.getName().equals(name))
				return rs;
		}
		return null;
	}


	public void removeTimeSlotModel(String name)
	{
		ComparerResultSet rs = getResultSet(name);
		if(rs != null)
		{
			resultSets.remove(rs);
			rs.clear();
		}
		// The same one-set rule is applied after removal. Only the slot list is rebuilt here; the
		// task column names stay as they were until setTaskColumns runs again.
		getTimeFromModel = resultSets.size() == 1;
		reload();
	}

	public void reload()
	{
		buildSlotList();
	}

	private void buildSlotList()
	{
		slots.removeAllElements();
		for(ComparerResultSet rs: resultSets)
		{
			TimeSlotModelImpl model = (TimeSlotModelImpl)rs.getTimeSlotModel();
			for(int row=0; row < model.getRowCount(); row++)
			{
				// Equal slot times across sets become one row. For example, sets with times
				// {0,5,10} and {5,15} give rows 0, 5, 10 and 15 once sorted.
				Long obj = (Long)model.doGetValueAt(row, 0, ViewInfo.SLOT_TIME.getType());
				if(!slots.contains(obj))
				{
					slots.addElement(obj);
				}
			}
		}
		sorter.sort(slots);
	}


	/**
	 * Each path's second component must be a set name. For example, for set setA, the path [root,
	 * setA, task1] becomes [setA, task1]. Every set first has its columns cleared, so a set with
	 * no matching path ends with none.
	 */
	public void setTaskColumns(TreePath[] paths)
	{
		if(resultSets == null)
		return;

		for(ComparerResultSet rs: resultSets)
		{
			rs.getTimeSlotModel().setTaskColumns(null);

			if(paths != null)
			{
				List<TreePath> tmp = new ArrayList<TreePath>();

				for(TreePath path : paths)
				{

					// Every path must have at least two components.
					String pathName = path.getPathComponent(1).toString();
					if(rs.getName().equals(pathName))
					{
						Object[] newPath = new Object[path.getPathCount()-1];
						for(int j=1; j < path.getPathCount(); j++)
						{
							newPath[j - 1] = path.getPathComponent(j);
						}
						tmp.add(new TreePath(newPath));
					}
				}
				if(tmp.size() > 0)
				{
					TreePath[] currentPaths = tmp.toArray(new TreePath[tmp.size()]);
					rs.getTimeSlotModel().setTaskColumns(currentPaths);
				}
			}
		}

		initTaskNames();
		fireTableStructureChanged();
	}

	void initTaskNames()
	{
		List<String> names = new ArrayList<String>();
		for(ComparerResultSet rs: resultSets)
		{
			TimeSlotModelImpl model = (TimeSlotModelImpl)rs.getTimeSlotModel();
			String[] cols = model.getTaskColumns();

			for(String col : cols)
			{
				// getValue relies on this "setName/column" form to pick the set and the column.
				names.add(rs.getName() + "/" + col);
			}
		}
		taskNames = names.toArray(new String[names.size()]);
	}

	public String[] getTaskColumns()
	{
		return taskNames;
	}

	public void setDataView(int view)
	{
		for(ComparerResultSet rs: resultSets)
		{
			TimeSlotModelImpl model = (TimeSlotModelImpl)rs.getTimeSlotModel();
			model.setDataView(view);
		}
		super.setDataView(view);
	}

	public void setTimeSlotView(boolean showTimeAsDate)
	{
		super.setTimeSlotView(showTimeAsDate);
		for(ComparerResultSet rs: resultSets)
		{
			TimeSlotModelImpl model = (TimeSlotModelImpl)rs.getTimeSlotModel();
			model.setTimeSlotView(showTimeAsDate);
		}
	}

	public void clear()
	{
		super.clear();
		for(ComparerResultSet rs: resultSets)
		{
			TimeSlotModelImpl model = (TimeSlotModelImpl)rs.getTimeSlotModel();
			model.clear();
		}
		slots.removeAllElements();
	}

	/**
	 * With one set, the loop returns that set's model start time. Otherwise it returns the fixed
	 * base date set on the shared calendar.
	 */
	public long getStartTime()
	{
		if (getTimeFromModel)
		{
			for(ComparerResultSet rs : resultSets)
			{
				TimeSlotModelImpl model = (TimeSlotModelImpl)rs.getTimeSlotModel();
				return model.getStartTime();
			}
		}
		else
		{
			calendar.set(70, Calendar.JANUARY, 1, 0, 0, 0);
			return calendar.getTime().getTime();
		}
		return 0;
	}

	public boolean isStartTimeFromModel()
	{
		return getTimeFromModel;
	}

	public int getRowCount()
	{
		return slots.size();
	}

	public int getColumnCount()
	{
		int cols = 1; // the time column
		if (taskNames != null)
		{
			cols += taskNames.length;
		}
		return cols;
	}

	public String getColumnName(int columnIndex)
	{
		if (columnIndex == 0)
		{
			if (showTimeAsDate)
			{
				return ViewInfo.SLOT_DATE.getLabel();
			}
			else
			{
				return ViewInfo.SLOT_TIME.getLabel();
			}
		}
		else
		{
			if (taskNames != null && columnIndex - 1 < taskNames.length)
			{
				return taskNames[columnIndex - 1];
			}
			else
			{
				return "";
			}
		}
	}

	/**
	 * With one set, the time column reads that set's date view. Otherwise it shows the raw slot
	 * time, or, when showTimeAsDate is set, HH:mm:ss of the base date plus that many seconds. For
	 * example, 3725 gives 01:02:05.
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		if(columnIndex == ViewInfo.SLOT_TIME.getType())
		{
			if(getTimeFromModel)
			{
				return getValue(rowIndex, columnIndex, ViewInfo.SLOT_DATE.getType());
			}
			else
			{
				Long time = slots.elementAt(rowIndex);
				if(showTimeAsDate)
				{
					calendar.set(70, Calendar.JANUARY, 1, 0, 0, 0);
					calendar.set(Calendar.SECOND, time.intValue());
					return timeFormatter.format(calendar.getTime());
				}
				else
				{
					return time;
				}
			}
		}
		else
		{
			return super.getValueAt(rowIndex, columnIndex);
		}
	}

	/**
	 * With several sets, column 0 returns the raw merged slot time. A negative slot index gives
	 * null.
	 */
	public Object doGetValueAt(int slotIndex, int columnIndex, int view)
	{
		if (columnIndex == 0 && !getTimeFromModel)
		{
			return slots.elementAt(slotIndex);
		}
		else if (slotIndex >= 0)
		{
			return getValue(slotIndex, columnIndex, view);
		}
		else
		{
			return null;
		}
	}

	Object getValue(int slotIndex, int columnIndex, int view)
	{
		String columnName = getColumnName(columnIndex);

		ComparerResultSet rs = null;
		// The first set whose name followed by "/" starts the column name wins. If none matches,
		// the last set iterated is used.
		for(Iterator<ComparerResultSet> iterator = resultSets.iterator(); iterator.hasNext();)
		{
			rs = iterator.next();
			if(columnName.startsWith(rs.getName() + "/"))
			{
				break;
			}
		}

		// A merged slot time that the chosen set never recorded yields null, for example a time
		// that only another set had.
		Long slotTime = (Long) slots.elementAt(slotIndex);
		Integer rsIndex = rs.getRowSlotMapper().get(slotTime);
		if (rsIndex == null)
			return null;


		TimeSlotModelImpl model = (TimeSlotModelImpl)rs.getTimeSlotModel();
		// get task index for value
		int colIndex = 0;
		// The column is matched by its full "setName/column" name. If nothing matches, colIndex
		// ends equal to the column count.
		for(; colIndex < model.getColumnCount(); colIndex++)
		{
			if(columnName.equals(rs.getName() + "/" + model.getColumnName(colIndex)))
					break;
		}

		TaskSummarySlot slot = model.getSlotAt(rsIndex);
		if(slot != null)
			return slot.getValueAt(view, colIndex);

		return null;
	}

	/**
	 * Sorts the slot times in ascending order by their long values.
	 */
	private static class Sorter extends MergeSorter
	{
		public int compareElementsAt(int beginLoc, int endLoc)
		{
			long num1 = (Long)toSort[beginLoc];
			long num2 = (Long)toSort[endLoc];
			if (num1 < num2)
				return -1;
			else if (num1 > num2)
				return 1;
			else
				return 0;

		}
	}
}
