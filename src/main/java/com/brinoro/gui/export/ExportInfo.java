package com.brinoro.gui.export;

import com.brinoro.result.ViewInfo;
import com.brinoro.session.Session;
import com.brinoro.session.UserProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.tree.TreePath;

/**
 * Class to handle information about an export. ie what to export, to where and in what format.
 */
public class ExportInfo {

    /**
     * These are display labels. The stored form of each delimiter is escaped text handled by the
     * conversion methods below, e.g. the two characters \t for TAB.
     */
    public static final String CSV_ROW_DELIMITER_CRLF = "Windows - CR/LF";  //\\r\\n
    public static final String CSV_ROW_DELIMITER_LF = "UNIX/Linux/Mac OS X - LF";
    public static final String CSV_COLUMN_DELIMITER_TAB = "TAB";
    public static final String CSV_COLUMN_DELIMITER_SEMICOLON = ";";
    public static final int CSV_FORMAT = 0;
    public static final int EXEL_FORMAT = 1;

    /** List of supported export formats. Add export formats here. */
    private static final ExportFormat[] EXPORT_FORMATS = {
        new ExportFormat(CSV_FORMAT, "CSV", "csv", "Character Separated Values"),
        new ExportFormat(EXEL_FORMAT, "Excel", "xls", "Microsoft Excel Workbook")
    };
    private boolean exportSummary = true;
    private boolean exportTimeSlot = true;
    private boolean exportFailed = true;
    private boolean exportMonitor = true;
    private boolean exportComparerData = true;
    /**
     * The array is indexed by format constant here and in getExportFormatString, so each entry's
     * position must equal its format value.
     */
    private ExportFormat exportFormat = EXPORT_FORMATS[CSV_FORMAT];
    // CSV specific below:
    private boolean includeColumnNames = false;
    private String csvColumnDelimiter = CSV_COLUMN_DELIMITER_TAB;
    private String csvRowDellimiter = CSV_ROW_DELIMITER_CRLF;
    // Excel specific below:
    private String excelTitle = "";
    private String excelDescription = "";
    // Data selection:
    private TreePath[] selectedTasks;
    private SelectedViewInfo[] selectedMetrics;
    private Map<Integer, SelectedViewInfo> selectedMetricsMap;
    // Output destination
    private File outputDestination;

    /**
     * The metric map must be filled before initFromUserProps runs, because stored metrics are
     * applied only to types already in the map. Every metric starts unselected.
     */
    public ExportInfo() {
        ViewInfo[] viewInfos = ViewInfo.getComboViewInfos();
        selectedMetrics = new SelectedViewInfo[viewInfos.length];
        selectedMetricsMap = new HashMap<Integer, SelectedViewInfo>();
        for (int i = 0; i < viewInfos.length; i++) {
            selectedMetrics[i] = new SelectedViewInfo(viewInfos[i]);
            // If two view infos share a type, the map keeps the later one while the array holds
            // both.
            selectedMetricsMap.put(viewInfos[i].getType(), selectedMetrics[i]);
        }
        initFromUserProps();
        if (outputDestination == null) {
            // Create a temp directory
            try {
                // Each new ExportInfo without a stored export path creates a fresh, uniquely named
                // directory.
                outputDestination = createTmpDir("brinoro_results");
            } catch (IOException ioe) {
                // Could not create temp dir, use "temp" in the current dir instead...
                outputDestination = new File("temp");
            }
        }
    }

    /** Sets the userprops on this ExportInfo instance */
    private void initFromUserProps() {
        UserProperties up = Session.getSession().getUserProps();
        csvColumnDelimiter = up.getExportColumnDelimiter();
        csvRowDellimiter = up.getExportEolDelimiter();
        includeColumnNames = up.isExportHeaders();
        exportSummary = up.isExportExportSummary();
        exportTimeSlot = up.isExportExportTimeSlot();
        exportFailed = up.isExportFailed();
        exportMonitor = up.isExportMonitor();
        exportComparerData = up.isExportExportComparerData();
        // A stored format value that matches no entry leaves exportFormat null.
        setExportFormat(up.getExportFormat());
        String exportPath = up.getExportPath();
        if (exportPath != null) {
            outputDestination = new File(exportPath);
        }
        // Get selected comparer metrics
        getSelectedMetricsFromUserProps();
    }

    public void saveToUserProps() {
        UserProperties up = Session.getSession().getUserProps();
        up.setExportColumnDelimiter(csvColumnDelimiter);
        up.setExportEolDelimiter(csvRowDellimiter);
        up.setExportHeaders(includeColumnNames);
        up.setExportExportSummary(exportSummary);
        up.setExportExportTimeSlot(exportTimeSlot);
        up.setExportFailed(exportFailed);
        up.setExportMonitor(exportMonitor);
        up.setExportExportComparerData(exportComparerData);
        up.setExportFormat(exportFormat.getFormat());
        // Requires a non-null output destination. The constructor always sets one, but
        // setOutputDestination can clear it.
        up.setExportPath(outputDestination.getAbsolutePath());
        // Save metrics
        setSelectedMetricsIntoUserProps();
    }

    
    public boolean isExportSummary() {
        return exportSummary;
    }

    public void setExportSummary(boolean exportSummary) {
        this.exportSummary = exportSummary;
    }

    public boolean isExportTimeSlot() {
        return exportTimeSlot;
    }

    public void setExportTimeSlot(boolean exportTimeSlot) {
        this.exportTimeSlot = exportTimeSlot;
    }

    public boolean isExportFailed() {
        return exportFailed;
    }

    public void setExportFailed(boolean exportFailed) {
        this.exportFailed = exportFailed;
    }

    public boolean isExportMonitor() {
        return exportMonitor;
    }

    public void setExportMonitor(boolean exportMonitor) {
        this.exportMonitor = exportMonitor;
    }

    public boolean isExportComparerData() {
        return exportComparerData;
    }

    public void setExportComparerData(boolean exportComparerData) {
        this.exportComparerData = exportComparerData;
    }

    /** Gets the display name of the format. */
    public static String getExportFormatString(int format) {
        // format is used directly as an array index, so only 0 and 1 are valid.
        return EXPORT_FORMATS[format].getDisplayName();
    }

    /** Gets the current selected export format. See static fields CSV_FORMAT and EXEL_FORMAT */
    public ExportFormat getExportFormat() {
        return exportFormat;
    }

    /** Sets the export format. Give the format as int. See static fields CSV_FORMAT and EXEL_FORMAT */
    public void setExportFormat(int format) {
        // Reset first, so an unknown value leaves the format null rather than keeping the previous
        // one.
        exportFormat = null;
        for (ExportFormat ef : EXPORT_FORMATS) {
            if (format == ef.getFormat()) {
                exportFormat = ef;
                break;
            }
        }
    }

    /** Get the String value used for delimiting columns in the exported file. CSV exports only. */
    public String getCsvColumnDelimiter() {
        return csvColumnDelimiter;
    }

    /** Set the String value used for delimiting columns in the exported file. CSV exports only. */
    public void setCsvColumnDelimiter(String csvColumnDelimiter) {
        this.csvColumnDelimiter = csvColumnDelimiter;
    }

    /** Get the String value used for delimiting rows in the exported file. CSV exports only. */
    public String getCsvRowDellimiter() {
        return csvRowDellimiter;
    }

    /** Set the String value used for delimiting rows in the exported file. CSV exports only. */
    public void setCsvRowDellimiter(String csvRowDellimiter) {
        this.csvRowDellimiter = csvRowDellimiter;
    }

    public boolean isIncludeColumnNames() {
        return includeColumnNames;
    }

    public void setIncludeColumnNames(boolean includeColumnNames) {
        this.includeColumnNames = includeColumnNames;
    }

    /** Returns the Title setting for Excel exports. Excel exports only. */
    public String getExcelTitle() {
        return excelTitle;
    }

    /** Sets the title for Excel exports. Excel exports only. */
    public void setExcelTitle(String excelTitle) {
        this.excelTitle = excelTitle;
    }

    /** Returns the Description setting for Excel exports. Excel exports only. */
    public String getExcelDescription() {
        return excelDescription;
    }

    /** Sets the description for Excel exports. Excel exports only. */
    public void setExcelDescription(String excelDescription) {
        this.excelDescription = excelDescription;
    }
  
    /** Gets the tasks selected for export. Can be null. */
    public TreePath[] getSelectedTasks() {
        return selectedTasks;
    }

    /** Sets the task selected for export. Can be set to null. */
    public void setSelectedTasks(TreePath[] selectedTasks) {
        this.selectedTasks = selectedTasks;
    }

    /** Gets all selected metrics as ViewInfos. Can be empty if none is selected. */
    public ViewInfo[] getSelectedViewInfos() {
        List<ViewInfo> list = new ArrayList<ViewInfo>();
        // The result follows the order of ViewInfo.getComboViewInfos.
        for (SelectedViewInfo metric : selectedMetrics) {
            if (metric.isSelected()) {
                list.add(metric.getViewInfo());
            }
        }
        return list.toArray(new ViewInfo[list.size()]);
    }

    /** Gets all selectable metrics. Can be used to get what is selected. */
    public SelectedViewInfo[] getSelectedMetrics() {
        // Returns the internal array, so calling setSelected on its elements changes this export's
        // selection.
        return selectedMetrics;
    }

    /**
     * Here and in setMetricSelected, type must be one of the combo view types. Any other has no
     * map entry and fails with a NullPointerException.
     */
    public boolean isMetricSelected(int type) {
        SelectedViewInfo svi = selectedMetricsMap.get(type);
        return svi.isSelected();
    }

    public void setMetricSelected(int type, boolean selected) {
        SelectedViewInfo svi = selectedMetricsMap.get(type);
        svi.setSelected(selected);
    }

    /** Gets the file that should be used to export to. */
    public File getOutputDestination() {
        return outputDestination;
    }

    /** Sets the file that should be used to export to.  */
    public void setOutputDestination(File outputDestination) {
        this.outputDestination = outputDestination;
    }

    /**
     * Maps the stored form to the display label: the two characters \t become "TAB". A semicolon
     * and any unknown value are returned unchanged.
     */
    public static String csvColumnDelimiterStringToSymbol(String delimiter) {
        if (delimiter.equals("\\t")) {
            delimiter = CSV_COLUMN_DELIMITER_TAB;
        } else if (delimiter.equals(CSV_COLUMN_DELIMITER_SEMICOLON)) {
            delimiter = CSV_COLUMN_DELIMITER_SEMICOLON;
        }
        return delimiter;
    }

    /**
     * Inverse of csvColumnDelimiterStringToSymbol: "TAB" becomes the two characters \t, and other
     * values pass through.
     */
    public static String csvColumnDelimiterSymbolToString(String symbol) {
        if (symbol.equals(CSV_COLUMN_DELIMITER_TAB)) {
            symbol = "\\t";
        } else if (symbol.equals(CSV_COLUMN_DELIMITER_SEMICOLON)) {
            symbol = CSV_COLUMN_DELIMITER_SEMICOLON;
        }
        return symbol;
    }

    /**
     * Maps stored escaped text to a label: \r\n gives the CR/LF label and \n the LF label.
     * Anything else passes through.
     */
    public static String csvRowDelimiterStringToSymbol(String delimiter) {
        if (delimiter.equals("\\r\\n")) {
            delimiter = CSV_ROW_DELIMITER_CRLF;
        } else if (delimiter.equals("\\n")) {
            delimiter = CSV_ROW_DELIMITER_LF;
        }
        return delimiter;
    }

    /**
     * Inverse of csvRowDelimiterStringToSymbol. Unknown labels are returned unchanged.
     */
    public static String csvRowDelimiterSymbolToString(String symbol) {
        if (symbol.equals(CSV_ROW_DELIMITER_CRLF)) {
            symbol = "\\r\\n";
        } else if (symbol.equals(CSV_ROW_DELIMITER_LF)) {
            symbol = "\\n";
        }
        return symbol;
    }

    /** Creates a temporary directory with the prefix given in the default temporary directory */
    private static File createTmpDir(String prefix) throws IOException {
        // A null directory makes File.createTempFile use the system default temporary directory.
        return createTmpDir(prefix, null);

    }

    /** Creates a temporary directory with the prefix given in the given directory */
    private static File createTmpDir(String prefix, File directory) throws IOException {

        // The temp file only reserves a unique name. It is deleted and a directory with the same
        // name is created in its place. If either step fails, an IOException without a message is
        // thrown.
        File tempFile = File.createTempFile(prefix, "", directory);
        if (!tempFile.delete()) {
            throw new IOException();
        }
        if (!tempFile.mkdir()) {
            throw new IOException();
        }
        return tempFile;
    }

    /**
     * This only selects, never deselects, so it relies on every metric starting unselected. Tokens
     * that are not numbers, not positive, or not a known type are skipped; e.g. "3,x,-1,7,"
     * selects 3 and 7 if both are known.
     */
    private void getSelectedMetricsFromUserProps() {
        String colsString = Session.getSession().getUserProps().getExportMetricsColumns();
        if (colsString == null) {
            // No metrics stored, nothing to select
            return;
        } else {
            // Columns string contains columns that should be included, others be excluded
            StringTokenizer st = new StringTokenizer(colsString, ",");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                try {
                    int type = Integer.parseInt(token);
                    if (type > 0 && selectedMetricsMap.containsKey(type)) {
                        // Columns not found in map are not set
                        setMetricSelected(type, true);
                    }
                } catch (NumberFormatException nfe) {
                    // Ignore
                }
            }
        }
    }

    private void setSelectedMetricsIntoUserProps() {
        StringBuffer buf = new StringBuffer();
        for (SelectedViewInfo metric : selectedMetrics) {
            if (metric.isSelected()) {
                // Every type is followed by a comma, e.g. "3,7,". The trailing comma yields no
                // empty token when read back. With nothing selected an empty string is stored,
                // which reads back as nothing selected.
                buf.append("").append(metric.getViewInfo().getType()).append(",");
            }  
        }
        Session.getSession().getUserProps().setExportMetrics(buf.toString());
    }

    /**
     * Immutable description of one export format. Its format value is also its index in
     * EXPORT_FORMATS.
     */
    public static final class ExportFormat {

        private int format;
        private String displayName;
        private String extension;
        private String extensionHelp;

        ExportFormat(int format, String displayName, String extension, String extensionHelp) {
            this.format = format;
            this.displayName = displayName;
            this.extension = extension;
            this.extensionHelp = extensionHelp;
        }

        public int getFormat() {
            return format;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getExtension() {
            return extension;
        }

        public String getExtensionHelp() {
            return extensionHelp;
        }
    }

    /** Helper class to select what metrics should be shown in the export result */
    public static final class SelectedViewInfo {

        /**
         * selected starts false.
         */
        ViewInfo viewInfo;
        boolean selected;

        public SelectedViewInfo(ViewInfo viewInfo) {
            this.viewInfo = viewInfo;
        }

        public ViewInfo getViewInfo() {
            return viewInfo;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }
    }
}
