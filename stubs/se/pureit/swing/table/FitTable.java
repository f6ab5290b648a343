/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: a table whose columns fit their content; one column may take the spare width.
 */
package se.pureit.swing.table;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class FitTable extends JTable {
    /** Rows measured when fitting a column. */
    private static final int MEASURED_ROWS = 200;

    private boolean fitting;
    private int resizeColumn;
    private int resizeColumnWidth;
    private JScrollPane scrollPane;

    public FitTable(TableModel model) {
        super(model);
        setAutoResizeMode(AUTO_RESIZE_OFF);
        resizeColumn = -1;
        fitting = true;
        resizeColumnsAndRepaint();
    }

    /** The column (view index) that takes the width the viewport has to spare. */
    public void setResizeColumn(int column) {
        resizeColumn = column;
        resizeColumnsAndRepaint();
    }

    /** @return the scroll pane the table sits in, made on the first call */
    public JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane(this);
        }
        return scrollPane;
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        if (fitting) {
            resizeColumnsAndRepaint();
        }
    }

    /** Sets each column's width to the widest of its header and cells. */
    public void resizeColumnsAndRepaint() {
        for (int col = 0; col < getColumnCount(); col++) {
            TableColumn column = getColumnModel().getColumn(col);
            TableCellRenderer hr = column.getHeaderRenderer() != null ? column.getHeaderRenderer()
                    : getTableHeader() != null ? getTableHeader().getDefaultRenderer() : null;
            int width = hr == null ? 0
                    : hr.getTableCellRendererComponent(this, column.getHeaderValue(), false, false, -1, col)
                            .getPreferredSize().width;
            for (int row = 0; row < Math.min(getRowCount(), MEASURED_ROWS); row++) {
                Component c = prepareRenderer(getCellRenderer(row, col), row, col);
                width = Math.max(width, c.getPreferredSize().width);
            }
            width += 2 * getIntercellSpacing().width + 4;
            column.setPreferredWidth(width);
            if (col == resizeColumn) {
                resizeColumnWidth = width;
            }
        }
        revalidate();
        repaint();
    }

    /** Fills the viewport when the fitted columns are narrower than it. */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        return getParent() instanceof JViewport && resizeColumn >= 0 && resizeColumn < getColumnCount()
                && otherColumnsWidth() + resizeColumnWidth < getParent().getWidth();
    }

    /** Gives the resize column its fitted width plus any width the viewport has to spare. */
    @Override
    public void doLayout() {
        if (resizeColumn >= 0 && resizeColumn < getColumnCount()) {
            int spare = getScrollableTracksViewportWidth() ? getWidth() - otherColumnsWidth() - resizeColumnWidth : 0;
            getColumnModel().getColumn(resizeColumn).setPreferredWidth(resizeColumnWidth + Math.max(0, spare));
        }
        super.doLayout();
    }

    private int otherColumnsWidth() {
        int width = 0;
        for (int col = 0; col < getColumnCount(); col++) {
            width += col == resizeColumn ? 0 : getColumnModel().getColumn(col).getPreferredWidth();
        }
        return width;
    }
}
