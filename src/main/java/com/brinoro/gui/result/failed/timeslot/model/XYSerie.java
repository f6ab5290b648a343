/*
 * Named list of x/y points in which x is fixed when a point is added and only y can change later,
 * so counts can be summed into each slot.
 */
package com.brinoro.gui.result.failed.timeslot.model;

import java.util.ArrayList;
import java.util.List;

class XYSerie {

	private String name;

	private List<XYDataItem> data = new ArrayList<XYDataItem>();

	XYSerie(String name) {
		this.name = name;
	}

	String getName() {
		return name;
	}

	int getSize() {
		return data.size();
	}

	/**
	 * An index at or past the end reads as 0 instead of throwing, and setY ignores such an index.
	 */
	double getX(int index) {
		if (index >= data.size())
			return 0;
		XYDataItem item = data.get(index);
		return item.getX();
	}

	double getY(int index) {
		if (index >= data.size())
			return 0;
		XYDataItem item = data.get(index);
		return item.getY();
	}

	void setY(int index, double y) {
		if (index >= data.size())
			return;
		XYDataItem item = data.get(index);
		item.setY(y);
	}

	/**
	 * Builds a new array in insertion order on each call, so changing it does not alter the
	 * points.
	 */
	double[] getXDataArray() {
		int len = getSize();
		double[] xData = new double[len];
		int i = 0;
		for (XYDataItem dataItem: data)
			xData[i++] = dataItem.getX();
		return xData;
	}

	double[] getYDataArray() {
		int len = getSize();
		double[] yData = new double[len];
		int i = 0;
		for (XYDataItem dataItem: data)
			yData[i++] = dataItem.getY();
		return yData;
	}

	void add(double x, double y) {
		data.add(new XYDataItem(x, y));
	}

	/**
	 * Non-static inner class, so each item keeps a reference to the series that created it.
	 */
	class XYDataItem {
		private double x, y;

		XYDataItem(double x, double y) {
			this.x = x;
			this.y = y;
		}

		double getX() {
	    	return x;
	    }

	    double getY() {
	    	return y;
	    }

	    void setY(double y) {
	    	this.y = y;
	    }
	}
}
