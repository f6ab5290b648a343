/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: right-aligned numbers, whole numbers as such and decimals with two digits.
 */
package se.pureit.swing.table;

import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class PureNumberCellRenderer extends DefaultTableCellRenderer {
    private final NumberFormat wholeFormat = NumberFormat.getIntegerInstance();
    private final NumberFormat decimalFormat = NumberFormat.getNumberInstance();

    private PureNumberCellRenderer(boolean grouping) {
        setHorizontalAlignment(SwingConstants.RIGHT);
        wholeFormat.setGroupingUsed(grouping);
        decimalFormat.setGroupingUsed(grouping);
        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setMaximumFractionDigits(2);
    }

    /**
     * Installs the renderer for the table's number columns.
     *
     * @param grouping true to group the digits by thousands
     */
    public static void setPureNumberCellRenderer(JTable table, boolean grouping) {
        PureNumberCellRenderer renderer = new PureNumberCellRenderer(grouping);
        for (Class<?> c : new Class<?>[] {Number.class, Integer.class, Long.class, Float.class, Double.class}) {
            table.setDefaultRenderer(c, renderer);
        }
    }

    @Override
    protected void setValue(Object value) {
        if (value instanceof Float || value instanceof Double) {
            setText(decimalFormat.format(value));
        } else if (value instanceof Number) {
            setText(wholeFormat.format(value));
        } else {
            super.setValue(value);
        }
    }
}
