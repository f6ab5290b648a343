/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: makes a click on a column header sort the table by that column (again to
 * reverse). It installs a row sorter, which the table header toggles on each click.
 */
package se.pureit.swing.table;

import javax.swing.JTable;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.TableRowSorter;

public class SortTableHeaderListener extends MouseInputAdapter {

    public SortTableHeaderListener(JTable table) {
        TableRowSorter<?> sorter = new TableRowSorter<>(table.getModel());
        sorter.setSortsOnUpdates(true);
        table.setRowSorter(sorter);
    }
}
