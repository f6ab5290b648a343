/*
 * Builds one HSSF workbook in memory and writes it to result.xls in the output directory only in
 * exportFinish. exportInit starts a Description sheet with optional title and description rows
 * merged across three columns; each table then gets its own sheet named from its label. excelRow
 * tracks the next free row on the current sheet. Cell formats are chosen per column class from
 * styles created once, falling back along the superclass chain to a text style, while integer,
 * long, float and double values are stored as numeric cells.
 */
package com.brinoro.gui.export.impl;

import com.brinoro.gui.export.ExportInfo;
import com.brinoro.gui.export.ExportProgressCallback;
import com.brinoro.gui.result.TaskSummaryModel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;

import javax.swing.table.TableModel;
import javax.swing.tree.MutableTreeNode;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

/**
 * 
 * Handler of excel exports
 * 
 */
public class ExcelExportHandler extends AbstractExportHandler {

	private static final String FILE_NAME = "result.xls";

	private File file;

	private HSSFWorkbook workbook;

	private HSSFSheet sheet;

	/**
	 * Next free row on the current sheet; every row creation increments it and each new table
	 * sheet resets it to 0.
	 */
	private int excelRow = 0;

	/**
	 * Filled by initCellStyleByClass() in exportInit, which must run before any data row asks for
	 * a style.
	 */
	private HashMap<Class, HSSFCellStyle> cellStyleByClass;

	/**
	 * Created on first use and shared by every sheet, since cell styles belong to the workbook.
	 */
	private HSSFCellStyle labelCellStyle;

	private HSSFCellStyle descriptionCellStyle;

	public ExcelExportHandler(ExportProgressCallback progressCallback, ExportInfo exportInfo) {
		super(progressCallback, exportInfo);
	}

	protected void exportInit(File dir) throws IOException {

		// create workbook
		file = new File(dir, FILE_NAME);
		workbook = new HSSFWorkbook();

		// create information sheet
		createSheet("Description");

		// title
		String title = exportInfo.getExcelTitle();
		if (title != null && title.length() > 0) {
			addTitle(title, 3);
		}

		// description
		String description = exportInfo.getExcelDescription();
		if (description != null && description.length() > 0) {
			addDescription(description, 3);
		}
		// The blank separator row is added only when a title or description row was written.
		if (excelRow > 0) {
			addBlank(3);
		}

		// initialize cellstyles
		initCellStyleByClass();
	}

	protected void exportFinish() throws IOException {

		// write excel
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		// Nothing reaches disk before this; because the base class calls it in finally, the
		// workbook is written even when a section throws.
		workbook.write(out);
		out.close();
	}

	protected void exportTableInit(String name, String label, int columns) throws IOException {

		// Sheets are named by label, not file name, e.g. "Failed Tasks".
		createSheet(label);
		excelRow = 0;
	}

	protected void exportTableHeaderRow(TableModel model, int columns) throws IOException {
		if (exportInfo.isIncludeColumnNames()) {
			// write out header
			HSSFRow row = sheet.createRow(excelRow++);
			HSSFCellStyle style = getLabelCellStyle();

			for (int c = 0; c < columns; c++) {
				HSSFCell cell = row.createCell((short) c);
				setStringCellValue(cell, model.getColumnName(c));
				cell.setCellStyle(style);
			}
		}
	}

	protected void exportTableRow(TableModel model, int row, int columns) throws IOException {

		HSSFRow sheetRow = sheet.createRow(excelRow++);

		// write data
		for (int col = 0; col < columns; col++) {
			HSSFCell cell = sheetRow.createCell((short) col);

			// set cellstyle
			HSSFCellStyle style = getCellstyleByClass(model.getColumnClass(col));
			cell.setCellStyle(style);

			Object value = model.getValueAt(row, col);
			setCellValue(cell, value);
		}
	}

	/**
	 * Rows already live in the workbook, so there is nothing to close per table.
	 */
	protected void exportTableFinish() throws IOException {
	}

	protected void exportSummaryTableHeaderRow(TaskSummaryModel model, int columns) throws IOException {
		if (exportInfo.isIncludeColumnNames()) {
			// write out header
			HSSFRow row = sheet.createRow(excelRow++);
			HSSFCellStyle style = getLabelCellStyle();

			for (int c = 0; c < columns; c++) {
				HSSFCell cell = row.createCell((short) c);
				setStringCellValue(cell, model.getColumnName(c));
				cell.setCellStyle(style);
			}
		}
	}

	protected void exportSummaryTableRow(MutableTreeNode node, TaskSummaryModel model, int indent, int columns) throws IOException {

		HSSFRow sheetRow = sheet.createRow(excelRow++);

		// write data
		for (int col = 0; col < columns; col++) {
			HSSFCell cell = sheetRow.createCell((short) col);

			// The first column is always text prefixed by two spaces per indent level and styled
			// as String, which falls back to the text style.
			if (col == 0) {
				StringBuffer buf = new StringBuffer();
				for (int j = 0; j < indent; j++) {
					buf.append("  ");
				}
				buf.append(model.getValueAt(node, 0));
				setStringCellValue(cell, buf.toString());
				
				// set cellstyle
				HSSFCellStyle style = getCellstyleByClass(String.class);
				cell.setCellStyle(style);
			} else {
				Object value = model.getValueAt(node, col);
				setCellValue(cell, value);

				// set cellstyle
				HSSFCellStyle style = getCellstyleByClass(model.getColumnClass(col));
				cell.setCellStyle(style);
			}

		}
	}

	/*****************************************************************************************
	 * 
	 * Private methods
	 * 
	 *****************************************************************************************/

	private void setCellValue(HSSFCell cell, Object value) {
		// A null value leaves the cell empty but keeps the style already set.
		if (value == null) {
			return;
		}
		// numbers are written as numeric cells, everything else as text
		double num = Double.MAX_VALUE;
		// Double.MAX_VALUE marks "not a number"; only Integer, Long, Float and Double become
		// numeric, so Short, BigDecimal and all other objects are written as text.
		if (value instanceof Integer) {
			num = ((Integer) value).doubleValue();
		} else if (value instanceof Long) {
			num = ((Long) value).doubleValue();
		} else if (value instanceof Float) {
			num = ((Float) value).doubleValue();
		} else if (value instanceof Double) {
			num = ((Double) value).doubleValue();
		}
		if (num != Double.MAX_VALUE) {
			cell.setCellValue(num);
			return;
		}

		setStringCellValue(cell, value.toString());
	}

	/**
	 * Creates a sheet with the specified label
	 * 
	 * @param label
	 *            the label to use on the sheet
	 */
	private void createSheet(String label) {
		// make label valid (as per Excel sheet rules):
		//
		// illegal characters: / ? \ * [ ]
		// must be unique (use '(2)', '(3)', etc if necessary)
		StringBuffer tmpBuf = new StringBuffer(label.length());

		// Each illegal character becomes '-', e.g. "a/b" turns into "a-b".
		for (int i = 0; i < label.length(); i++) {
			char c = label.charAt(i);

			switch (c) {
			case '/':
			case '?':
			case '\\':
			case '*':
			case '[':
			case ']':
				tmpBuf.append('-');
				break;

			default:
				tmpBuf.append(c);
				break;
			}
		}

		String baseLabel = tmpBuf.toString();
		label = baseLabel;
		int i = 2;
		// A repeated label gets a counter, e.g. a second "Summary" becomes "Summary(2)" and a
		// third "Summary(3)".
		while (workbook.getSheet(label) != null) {
			label = baseLabel + "(" + i++ + ")";
		}

		// Now its valid... create the sheet
		sheet = workbook.createSheet(label);
		// Each new sheet is marked selected; earlier sheets are not deselected here.
		sheet.setSelected(true);
	}

	private void addTitle(String title, int cols) {
		int r = excelRow++;
		HSSFRow row = sheet.createRow(r);
		HSSFCell cell = row.createCell((short) 0);

		setStringCellValue(cell, title);

		HSSFCellStyle style = getLabelCellStyle();
		cell.setCellStyle(style);
		// Merges row r from column 0 to cols - 1; with cols 3 that spans columns 0 to 2.
		sheet.addMergedRegion(new Region((short) r, (short) 0, (short) r, (short) (cols - 1)));
	}

	private void addDescription(String description, int cols) {

		int r = excelRow++;
		HSSFRow row = sheet.createRow(r);
		HSSFCellStyle style = getDescriptionCellStyle();

		// How many lines?
		final int n = description.split("\n").length;
		if (n > 1) {
			HSSFFont font = workbook.getFontAt(style.getFontIndex());
			// Height is lines times font size times 1.3, e.g. three lines at 10 points give 39
			// points; a single line keeps the default height.
			row.setHeightInPoints((float) (n * font.getFontHeightInPoints() * 1.3f));
		}

		HSSFCell cell = row.createCell((short) 0);
		setStringCellValue(cell, description);

		cell.setCellStyle(style);
		sheet.addMergedRegion(new Region((short) r, (short) 0, (short) r, (short) (cols - 1)));
	}

	private void addBlank(int cols) {
		int r = excelRow++;
		HSSFRow row = sheet.createRow(r);
		HSSFCell cell = row.createCell((short) 0);
		setStringCellValue(cell, "");

		sheet.addMergedRegion(new Region((short) r, (short) 0, (short) r, (short) (cols - 1)));
	}

	private void setStringCellValue(HSSFCell cell, String value) {
		cell.setCellValue(value);
	}

	private HSSFCellStyle getLabelCellStyle() {
		if (labelCellStyle == null) {
			// Create bold cellstyle for labels
			labelCellStyle = workbook.createCellStyle();

			HSSFFont font = workbook.createFont();
			font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			labelCellStyle.setFont(font);
		}

		return labelCellStyle;
	}

	private HSSFCellStyle getDescriptionCellStyle() {
		if (descriptionCellStyle == null) {
			// Create cellstyle for description
			descriptionCellStyle = workbook.createCellStyle();
			descriptionCellStyle.setWrapText(true);

			HSSFFont font = workbook.createFont();
			font.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
			font.setItalic(true);
			descriptionCellStyle.setFont(font);
		}

		return descriptionCellStyle;
	}

	/**
	 * Walks up the superclass chain until a mapped class is found, e.g. Short resolves to the
	 * Number style and String to the Object text style; a null class is treated as String.
	 */
	private HSSFCellStyle getCellstyleByClass(Class clazz) {

		if (clazz == null) {
			clazz = String.class;
		}
		HSSFCellStyle style = cellStyleByClass.get(clazz);

		if (style != null) {
			return style;
		}

		return getCellstyleByClass(clazz.getSuperclass());
	}

	private void initCellStyleByClass() {
		cellStyleByClass = new HashMap<Class, HSSFCellStyle>();

		// add cellstyle for type Object (used as default)
		HSSFCellStyle style = workbook.createCellStyle();

		// set style to text
		style.setDataFormat(HSSFDataFormat.getBuiltinFormat("text"));
		cellStyleByClass.put(Object.class, style);

		// add cellstyle for type Number using the system locale
		style = workbook.createCellStyle();
		HSSFDataFormat dataFormat = workbook.createDataFormat();
		DecimalFormat decimalFormat = new DecimalFormat();
		// Number columns use the default locale's DecimalFormat pattern, so separators follow the
		// system locale.
		style.setDataFormat(dataFormat.getFormat(decimalFormat.toLocalizedPattern()));
		cellStyleByClass.put(Number.class, style);

		// add cellstyle for type Integer
		style = workbook.createCellStyle();
		// Integer and Long use the built-in "#,##0" format, e.g. 12345 displays as 12,345 with no
		// decimals.
		style.setDataFormat(HSSFDataFormat.getBuiltinFormat("#,##0"));
		cellStyleByClass.put(Integer.class, style);

		// add cellstyle for type Long
		style = workbook.createCellStyle();
		style.setDataFormat(HSSFDataFormat.getBuiltinFormat("#,##0"));
		cellStyleByClass.put(Long.class, style);
	}
}
