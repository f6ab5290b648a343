/*
 * Holds an ordered list of x/y items under a fixed name, appended in call order and read by index,
 * iterator or array. compactData halves the list in place, and toString renders each x as a clock
 * time and each y to two decimals.
 */
package com.brinoro.monitor.model;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class XYSerie {
    private final String name;
    private final List<XYDataItem> dataList = new ArrayList<XYDataItem>();

    public XYSerie(String name) {
        this.name = name;
    }

    public void clear() {
        dataList.clear();
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return dataList.size();
    }

    public void add(double x, double y) {
        dataList.add(new XYDataItem(x,y));
    }

    public Iterator<XYDataItem> getXYDataIterator() {
        return dataList.iterator();
    }

    /**
     * Returns a fresh array sized to the current count, so later adds do not change it.
     */
    public XYDataItem[] getXYData() {
        return dataList.toArray(new XYDataItem[dataList.size()]);
    }

    public XYDataItem getXYDataItem(int index) {
        return dataList.get(index);
    }

    // Keeps every first item of each pair, dropping the second
    public void compactData() {
        // For example, five items a,b,c,d,e become a,c,e. The last item of an odd-length list is
        // kept because no partner follows it.
        Iterator<XYDataItem> it = dataList.listIterator();
        while (it.hasNext()) {
            it.next();
            if (it.hasNext()) {
                it.next();
                it.remove();
            }
        }
    }

    @Override
    public String toString() {
        final NumberFormat formatter = new DecimalFormat("#0.00");
        final StringBuilder sb = new StringBuilder();
        for (XYDataItem item : dataList) {
            // x is truncated to a long and read as milliseconds since the epoch, then shown as a
            // medium-length time in the default locale.
            String dateStr = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date((long) item.getX()));
            String yStr = formatter.format(item.getY());
            sb.append('(').append(dateStr).append(',').append(yStr).append(')');
            sb.append(", ");
        }
        return sb.toString();
    }
}
