package com.brinoro.gui.export;

import com.brinoro.gui.export.impl.AbstractExportHandler;
import com.brinoro.gui.export.impl.CsvExportHandler;
import com.brinoro.gui.export.impl.ExcelExportHandler;
import com.brinoro.gui.result.TaskSummaryModel;
import com.brinoro.session.Session;
import com.brinoro.session.UserProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.table.TableModel;
import javax.swing.tree.MutableTreeNode;

import se.pureit.swing.table.CSVTableAdapter;

/**
 * Singleton class for exporting results to textfiles.
 *
 */
public class ExportManager {
    
    /**
     * Built eagerly at class load. Its ExportInfo reads the session's user properties and may
     * create a temp directory, so a session must exist before this class is first used.
     */
    private static ExportManager instance = new ExportManager();
    private ExportInfo exportInfo = new ExportInfo();
    
    /**
     * Private constructor. This is a Singleton class, use getInstance()
     * to get class instance.
     */
    private ExportManager() {
    }
    
    /**
     * Get instance.
     * @return The ExportManager instance.
     */
    public static ExportManager getInstance() {
        return instance;
    }
    
    /** Get the ExportInfo instance that should be used if creating an ExportHandler */
    public ExportInfo getExportInfo() {    
        return exportInfo;
    }
    
    /**
     * Exports a table to a textfile.
     *
     * @param model The table model object.
     * @param file The file where Export stores the data.
     * @exception IOException If I/O error detected.
     */
    public void exportTable(TableModel model, File file) throws IOException {
        // PrintWriter does not throw on write errors, so they are checked after closing.
        PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
        exportTable(model, out);
        out.close();
        if (out.checkError()) {
            throw new IOException("Error writing export file " + file);
        }
    }
    
    /**
     * Exports the summary table to a textfile.
     *
     * @param model The task summary table model object.
     * @param file The file where ExportManager stores the data.
     * @exception IOException If I/O error detected.
     */
    public void exportSummary(TaskSummaryModel model, File file) throws IOException {
        // As in exportTable, write errors are checked after closing.
        PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
        exportSummaryTable(model, out);
        out.close();
        if (out.checkError()) {
            throw new IOException("Error writing export file " + file);
        }
    }
    
    /** Creates an export handler that should be used for export if a progressbar is needed */
    public AbstractExportHandler createExportHandler(ExportProgressCallback progressCallback) {
        return createAbstractExportHandler(progressCallback);
    }
    
    /**
     * Creates the real implementation of AbstractExportHandler to be used.
     * A new object is created every time this method is called.
     */
    private AbstractExportHandler createAbstractExportHandler(ExportProgressCallback progressCallback) {
        // A null export format fails here. A format value without a handler returns null, which
        // callers must check.
        switch(exportInfo.getExportFormat().getFormat()) {
            case ExportInfo.CSV_FORMAT:
                return new CsvExportHandler(progressCallback, exportInfo);
            case ExportInfo.EXEL_FORMAT:
                return new ExcelExportHandler(progressCallback, exportInfo);
            default:
                return null;
        }
    }
    
    /**
     * Exports table.
     *
     * @param model The table model object.
     * @param out PrintWriter object.
     */
    private void exportTable(TableModel model, PrintWriter out) {
        
        // Delimiters and the header setting come from the saved user properties, not from
        // exportInfo, so unsaved ExportInfo changes do not apply here.
        int rows = model.getRowCount();
        int columns = model.getColumnCount();
        
        // column and row delimiters from user properties
        UserProperties props = Session.getSession().getUserProps();
        String columnDelimiter = props.getExportColumnDelimiter();
        String newlineDelimiter = props.getExportEolDelimiter();
        
        boolean exportHeader = props.isExportHeaders();
        
        if(exportHeader) {
            StringBuffer header = new StringBuffer();
            for (int i = 0; i < columns; i++) {
                // Header names are trimmed here but not in the summary export.
                header.append(model.getColumnName(i).trim());
                if (i + 1 < columns) {
                    // Delimiters go only between columns; e.g. three columns give "a<d>b<d>c" with
                    // no trailing delimiter.
                    header.append(convertString(columnDelimiter));
                }
            }
            
            out.print(header);
            out.print(convertString(newlineDelimiter));
        }
        
        for (int i = 0; i < rows; i++) {
            StringBuffer data = new StringBuffer();
            for (int j = 0; j < columns; j++) {
                Object obj = model.getValueAt(i, j);
                // Null and empty cells become one space, so a row never has two delimiters side by
                // side.
                if (obj == null || (obj != null && obj.toString().length() == 0)) {
                    data.append(" ");
                } else {
                    data.append(obj);
                }
                
                if (j + 1 < columns) {
                    data.append(convertString(columnDelimiter));
                }
            }
            out.print(data);
            // Every row, including the last, ends with the newline delimiter.
            out.print(convertString(newlineDelimiter));
        }
    }
    
    /**
     * Exports summary table.
     *
     * @param model The task summary table model object.
     * @param out PrintWriter object.
     * @exception IOException If I/O error detected.
     */
    private void exportSummaryTable(TaskSummaryModel model, PrintWriter out) throws IOException {
        
        MutableTreeNode root = (MutableTreeNode) model.getRoot();
        
        int columns = model.getColumnCount();
        
        // column and row delimiters from user properties
        UserProperties props = Session.getSession().getUserProps();
        String columnDelimiter = props.getExportColumnDelimiter();
        String newlineDelimiter = props.getExportEolDelimiter();
        
        boolean exportHeader = props.isExportHeaders();
        
        if(exportHeader) {
            StringBuffer header = new StringBuffer();
            for (int i = 0; i < columns; i++) {
                header.append(model.getColumnName(i));
                
                if(i + 1 < columns) {
                    header.append(convertString(columnDelimiter));
                }
            }
            
            out.print(header);
            out.print(convertString(newlineDelimiter));
        }
        
        // The root row itself is not written. Its children start at indent 0.
        exportSummaryTable(root, model, 0, columns, out);
    }
    
    /**
     * Exports summary table.
     *
     * @param parent parent
     * @param model The task summary table model object.
     * @param indent indent
     * @param columns columns
     * @param out PrintWriter object.
     * @exception IOException If I/O error detected.
     */
    protected void exportSummaryTable(MutableTreeNode parent, TaskSummaryModel model, int indent, int columns, PrintWriter out) throws IOException {
        
        int nodes = parent.getChildCount();
        
        for(int i = 0; i < nodes; i++) {
            
            MutableTreeNode node = (MutableTreeNode) parent.getChildAt(i);
            exportSummaryTableRow(node, model, indent, columns, out);
            
            // Depth-first: each row is followed by all its descendants before the next sibling.
            if(!node.isLeaf()) {
                exportSummaryTable(node, model, indent + 1, columns, out);
            }
        }
    }
    
    /**
     * Exports a summary table row.
     *
     * @param node node
     * @param model The task summary table model object.
     * @param indent indent
     * @param columns columns
     * @param out PrintWriter object.
     * @exception IOException If I/O error detected.
     */
    protected void exportSummaryTableRow(MutableTreeNode node, TaskSummaryModel model, int indent, int columns, PrintWriter out) throws IOException {
        
        // column and row delimiters from user properties
        UserProperties props = Session.getSession().getUserProps();
        // User properties are read again for every row.
        String columnDelimiter = props.getExportColumnDelimiter();
        String newlineDelimiter = props.getExportEolDelimiter();
        
        StringBuffer data = new StringBuffer();
        
        for (int i = 0; i < columns; i++) {
            
            Object obj = model.getValueAt(node, i);
            
            // An empty cell gets a single space and no indentation, even in the first column.
            if (obj == null || (obj != null && obj.toString().length() == 0)) {
                data.append(" ");
            } else {
                if(i == 0) {
                    // Two spaces per level, in the first column only; e.g. indent 2 prefixes four
                    // spaces.
                    for(int j=0; j<indent; j++) {
                        data.append("\u0020\u0020");
                    }
                }
                
                data.append(obj);
            }
            
            if (i + 1 < columns) {
                data.append(convertString(columnDelimiter));
            }
        }
        
        out.print(data);
        out.print(convertString(newlineDelimiter));
    }
    
    /**
     * Converts a string.
     *
     * @param str The string to convert.
     */
    private String convertString(String str){
        return CSVTableAdapter.convertString(str);
    }
    
}
