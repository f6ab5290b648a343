/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: the base of the table models that SortTableHeaderRenderer shows sorted.
 */
package se.pureit.swing.table;

import javax.swing.table.AbstractTableModel;

public abstract class PureTableModel extends AbstractTableModel {
}
