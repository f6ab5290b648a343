package com.brinoro.monitor.model;

import java.io.Serializable;

/**
 * One point of an XYSerie. The field names are the element names in comparer data files.
 */
public class XYDataItem implements Serializable {
    private final double x;
    private final double y;

    public XYDataItem(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
