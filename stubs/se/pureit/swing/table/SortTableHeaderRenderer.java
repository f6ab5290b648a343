/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: a column header that shows the sort order of the table's row sorter.
 */
package se.pureit.swing.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class SortTableHeaderRenderer implements TableCellRenderer {

    /**
     * @param model the model of the sorted table
     */
    public SortTableHeaderRenderer(PureTableModel model) {
    }

    /** The header's default renderer draws the sort arrow of the table's row sorter. */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused,
            int row, int column) {
        return table.getTableHeader().getDefaultRenderer()
                .getTableCellRendererComponent(table, value, selected, focused, row, column);
    }
}
