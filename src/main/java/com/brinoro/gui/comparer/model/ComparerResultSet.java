/*
 * Holds one loaded comparison result under a name, along with its time-slot model, failed-task
 * summary, resource data and task column paths. It also keeps a map from each slot time to the
 * model row holding it, built once in the constructor. ComparerTimeSlotModel uses that map to find
 * this set's row for a merged slot time. Equality and hash code depend only on the name, so two
 * sets with the same name count as equal.
 */
package com.brinoro.gui.comparer.model;

import com.brinoro.base.FailedTaskSummary;
import com.brinoro.comparer.ComparerData;
import com.brinoro.monitor.model.ComparerResourceData;
import com.brinoro.result.TimeSlotModel;
import com.brinoro.result.ViewInfo;
import com.brinoro.result.impl.TimeSlotModelImpl;

import java.util.Hashtable;

import javax.swing.tree.TreePath;

public class ComparerResultSet
{
	private final String name;
	private TimeSlotModelImpl model;
	private final FailedTaskSummary failedTaskSummary;
	private final ComparerResourceData monitorResourceData;
	/**
	 * Key is a slot time and value is the row index in this set's model.
	 */
	private final Hashtable<Long, Integer> rowSlotMap = new Hashtable<Long, Integer>(100);
	private final TreePath[] columns;

	public ComparerResultSet(ComparerData data, String name)
	{
		this.model = data.getTimeSlotModel();
		this.failedTaskSummary = data.getFailedTaskSummary();
		this.monitorResourceData = data.getResourceData();
		this.name = name;
		this.columns = model.getTaskColumnPaths();
		buildRowSlotMapper();
	}

	public void clear()
	{
		model.clear(false);
		// After clear, getTimeSlotModel returns null.
		model = null;
		rowSlotMap.clear();
	}

	private void buildRowSlotMapper()
	{
		for (int row=0; row < model.getRowCount(); row++)
		{
			Object obj = model.getValueAt(row, ViewInfo.SLOT_TIME.getType());
			// Rows whose slot-time cell is not a Long are left out, so a lookup for their time
			// returns null. If two rows share a slot time, the later row replaces the earlier one.
			if (obj instanceof Long)
			{
				rowSlotMap.put((Long) obj, row);
			}
		}
	}

	public TimeSlotModel getTimeSlotModel()
	{
		return model;
	}

	public FailedTaskSummary getFailedTaskSummary()
	{
		return failedTaskSummary;
	}

	public ComparerResourceData getMonitorResourceData()
	{
		return monitorResourceData;
	}

	public TreePath[] getTaskColumnPaths()
	{
		return columns;
	}

	public Hashtable<Long, Integer> getRowSlotMapper()
	{
		return rowSlotMap;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof ComparerResultSet)
		{
			if(((ComparerResultSet)obj).name.equals(name))
				return true;
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return name == null ? 0 : name.hashCode();
	}


	public void print()
	{
		for (int i=0; i < model.getRowCount(); i++)
		{
			for (int j=0; j < model.getColumnCount(); j++)
			{
				System.out.println("Row: " + i + " Col: " + j + " value : " + model.getValueAt(i,j));
			}
		}
	}

}
