/*
 * Copies the selected table cells to the clipboard as delimited text, using the current user's
 * export settings for line endings, column separators and headers.
 */
package com.brinoro.gui;

import com.brinoro.session.Session;
import com.brinoro.session.UserProperties;

import javax.swing.JTable;

import se.pureit.swing.table.CSVTableAdapter;

public class BrinoRoCSVTableAdapter extends CSVTableAdapter
{
    public static void installAdapter(JTable table)
    {
        // Cell selection is switched on so that rectangular blocks of cells, not only whole rows,
        // can be chosen for copying; the new adapter is not stored here.
        table.setCellSelectionEnabled(true);
        new BrinoRoCSVTableAdapter(table);
    }

    protected BrinoRoCSVTableAdapter(JTable table)
    {
        super(table, true, false);
    }

    @Override
    protected void doCopy()
    {
        // The settings are read again on every copy, so a changed delimiter or header choice
        // applies to the next copy without reinstalling the adapter.
        UserProperties props = Session.getSession().getUserProps();
        setEolString(props.getExportEolDelimiter());
        setColumnSeparatorString(props.getExportColumnDelimiter());
        setIncludeColumnHeaders(props.isExportHeaders());

        super.doCopy();
    }
}
