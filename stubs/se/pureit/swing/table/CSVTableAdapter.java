/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: Ctrl-C copies the selected cells of a table as delimited text.
 */
package se.pureit.swing.table;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class CSVTableAdapter {
    private final JTable table;
    private String eol = "\n";
    private String columnSeparator = "\t";
    private boolean includeColumnHeaders;

    /**
     * @param copy true to install the copy key (Ctrl-C) on the table
     * @param includeColumnHeaders whether a copy starts with the column names
     */
    protected CSVTableAdapter(JTable table, boolean copy, boolean includeColumnHeaders) {
        this.table = table;
        this.includeColumnHeaders = includeColumnHeaders;
        if (copy) {
            table.getInputMap(JComponent.WHEN_FOCUSED)
                    .put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), "csvCopy");
            table.getActionMap().put("csvCopy", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    doCopy();
                }
            });
        }
    }

    /** @param eol the row end, as text ("\\n") or characters */
    public void setEolString(String eol) {
        this.eol = eol;
    }

    /** @param separator the column separator, as text ("\\t") or characters */
    public void setColumnSeparatorString(String separator) {
        this.columnSeparator = separator;
    }

    public void setIncludeColumnHeaders(boolean include) {
        this.includeColumnHeaders = include;
    }

    /** Copies the selected cells (every row ends with the row end) to the clipboard. */
    protected void doCopy() {
        int[] rows = table.getSelectedRows();
        int[] cols = table.getSelectedColumns();
        String sep = convertString(columnSeparator);
        String end = convertString(eol);
        StringBuilder buf = new StringBuilder();
        if (includeColumnHeaders) {
            for (int j = 0; j < cols.length; j++) {
                buf.append(j > 0 ? sep : "").append(table.getColumnName(cols[j]));
            }
            buf.append(end);
        }
        for (int row : rows) {
            for (int j = 0; j < cols.length; j++) {
                Object value = table.getValueAt(row, cols[j]);
                buf.append(j > 0 ? sep : "").append(value == null ? "" : value);
            }
            buf.append(end);
        }
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(buf.toString()), null);
    }

    /** Turns the texts "\\t", "\\n" and "\\r" into tab, newline and carriage return. */
    public static String convertString(String s) {
        return s.replace("\\t", "\t").replace("\\n", "\n").replace("\\r", "\r");
    }
}
