/*
 * Writes each exported table to its own file, the table name plus .csv, in the directory given to
 * exportInit. Column and row delimiters come from ExportInfo and pass through
 * CSVTableAdapter.convertString on every use. A PrintWriter is opened per table in exportTableInit
 * and closed in exportTableFinish, so header and row writes must happen between them. Summary rows
 * indent the first column with two spaces per tree level.
 */
package com.brinoro.gui.export.impl;

import com.brinoro.gui.export.ExportInfo;
import com.brinoro.gui.export.ExportProgressCallback;
import com.brinoro.gui.result.TaskSummaryModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.table.TableModel;
import javax.swing.tree.MutableTreeNode;

import se.pureit.swing.table.CSVTableAdapter;

/**
 * 
 * Handler of csv exports
 * 
 */
public class CsvExportHandler extends AbstractExportHandler {

	/**
	 * Stored as configured and converted each time it is written.
	 */
	private String columnDelimiter;

	private String newlineDelimiter;

	private File outputDirectory;

	/**
	 * Writer for the current table only; replaced by each exportTableInit.
	 */
	private PrintWriter out;

	public CsvExportHandler(ExportProgressCallback progressCallback, ExportInfo exportInfo) {
		super(progressCallback, exportInfo);

		columnDelimiter = exportInfo.getCsvColumnDelimiter();
		newlineDelimiter = exportInfo.getCsvRowDellimiter();
	}

	@Override
	protected void exportInit(File dir) throws IOException {
		outputDirectory = dir;
	}

	@Override
	protected void exportFinish() throws IOException {
		// nothing to do
	}

	@Override
	protected void exportTableInit(String name, String label, int columns) throws IOException {
		// The file name is the table name, e.g. summary.csv; FileWriter overwrites an existing
		// file.
		File file = new File(outputDirectory, name + ".csv");
		out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
	}

	@Override
	protected void exportTableHeaderRow(TableModel model, int columns) throws IOException {
		// Without column names no header line is written and the first data row starts the file.
		if (exportInfo.isIncludeColumnNames()) {
			// write out header
			StringBuffer header = new StringBuffer();
			for (int i = 0; i < columns; i++) {
				header.append(model.getColumnName(i));
				if (i + 1 < columns) {
					header.append(convertString(columnDelimiter));
				}
			}
			out.print(header);

			out.print(convertString(newlineDelimiter));
		}
	}

	@Override
	protected void exportTableRow(TableModel model, int row, int columns) throws IOException {
		StringBuffer data = new StringBuffer();

		// write data
		for (int j = 0; j < columns; j++) {
			Object obj = model.getValueAt(row, j);

			// Null and empty values both become one blank, so no field is ever zero-length.
			if (obj == null || obj != null && obj.toString().length() == 0) {
				data.append(" "); // empty values are written as a single blank
			} else {
				data.append(obj);
			}
			// Delimiters go only between fields, e.g. three columns give two delimiters, then the
			// row delimiter.
			if (j + 1 < columns) {
				data.append(convertString(columnDelimiter));
			}
		}
		out.print(data);

		out.print(convertString(newlineDelimiter));
	}

	@Override
	protected void exportTableFinish() throws IOException {
		// Closing flushes the buffered writer; a new writer is opened for the next table. PrintWriter
		// does not throw on write errors, so they are checked after closing.
		out.close();
		if (out.checkError()) {
			throw new IOException("Error writing export file");
		}
	}

	@Override
	protected void exportSummaryTableHeaderRow(TaskSummaryModel model, int columns) throws IOException {
		if (exportInfo.isIncludeColumnNames()) {
			// write out header
			StringBuffer header = new StringBuffer();
			for (int i = 0; i < columns; i++) {
				header.append(model.getColumnName(i));
				if (i + 1 < columns) {
					header.append(convertString(columnDelimiter));
				}
			}
			out.print(header);

			out.print(convertString(newlineDelimiter));
		}
	}

	@Override
	protected void exportSummaryTableRow(MutableTreeNode node, TaskSummaryModel model, int indent, int columns) throws IOException {
		StringBuffer data = new StringBuffer();

		// write data
		for (int i = 0; i < columns; i++) {
			Object obj = model.getValueAt(node, i);

			if (obj == null || obj != null && obj.toString().length() == 0) {
				data.append(" "); // empty values are written as a single blank
			} else {
				// Indentation is applied only to a non-empty first column, e.g. indent 2 puts four
				// spaces before the task name.
				if (i == 0) {
					for (int j = 0; j < indent; j++) {
						data.append("  ");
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

	private String convertString(String str) {
		return CSVTableAdapter.convertString(str);
	}
}
