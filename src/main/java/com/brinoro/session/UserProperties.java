/*
 * Keeps user preferences in a key/value table, filled once at construction from a preferences file
 * and written back to that file on request. The constructor reads the file if a path is
 * configured, falls back to an empty table, and then checkProps fills gaps from JVM system
 * properties. Naming hosts and recent files live in two separate lists, loaded from numbered keys.
 * writeProps copies them back into the table before saving. getWorkerProperties turns a few stored
 * settings into the map of values handed to workers.
 */
package com.brinoro.session;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import se.pureit.util.PureProperties;
import se.pureit.util.i18n.I18N;

/**
 * Holds the user's preferences in a PureProperties table, read from the file named by the system
 * property brinoro.userprops and written back by writeProps. Setters only change the table;
 * nothing reaches disk until writeProps runs.
 */
public class UserProperties
        implements Serializable {

    /**
     * Passed to store as the header comment line of the saved file.
     */
    private static final String PROPS_HEADER = "BrinoRo User Properties";
    private static String BROWSER_EXEC_KEY = "brinoro.browserexec";
    private static String LOOK_AND_FEEL_KEY = "brinoro.lookandfeel";
    private static String CONSOLE_DEST_KEY = "brinoro.consoledestination";
    private static String DEFAULT_NAMING_HOST_KEY = "brinoro.defaultnaminghost";
    private static String UPDATE_GUI_FREQ_KEY = "brinoro.updateguifrequency";
    private static String MAX_TIME_SLOTS_KEY = "brinoro.maxtimeslots";
    private static String WORKER_LOG_LEVEL_KEY = "brinoro.worker.log.level";
    private static String WORKER_LOG_SIZE = "brinoro.worker.log.size";
    private static String WORKER_PERSISTENCE = "brinoro.worker.persistence";
    private static String WORKER_REPORT_THREADS_KEY = "brinoro.worker.reportthreads";
    private static String COUNT_BYTES_KEY = "brinoro.countbytes";
    private static String SUMMARY_COLS_KEY = "brinoro.summarycols";
    private static String NAMING_HOST_KEY = "brinoro.naming.host";
    private static String EXPORT_COLUMN_DELIMITER = "brinoro.column.delimiter";
    private static String EXPORT_EOL_DELIMITER = "brinoro.eol.delimiter";
    private static String EXPORT_INCLUDE_HEADER = "brinoro.export.headers";
    private static String LOADED_FILES_KEY = "brinoro.loadedfiles";
    private static String SHOW_DEBUG_TOOLBAR_KEY = "brinoro.debugtoolbarvisible";
    private static String DATA_TRANSFER_AS_BITS_KEY = "brinoro.view.transfer.as.bits";
    private static String EXPORT_METRICS_COLS_KEY = "brinoro.export.cols";
    private static String EXPORT_SUMMARY_KEY = "brinoro.export.summary";
    private static String EXPORT_TIME_SLOT_KEY = "brinoro.export.timeslot";
    private static String EXPORT_FAILED_KEY = "brinoro.export.failed";
    private static String EXPORT_MONITOR_KEY = "brinoro.export.monitor";
    private static String EXPORT_COMPARER_DATA_KEY = "brinoro.export.comparerdata";
    private static String EXPORT_FORMAT_KEY = "brinoro.export.format";
    private static String EXPORT_PATH_KEY = "brinoro.export.path";
    /**
     * Caps the recent-files list and the number of indexed keys read for it, both from the file
     * and from system properties.
     */
    private static int MAX_RECENT_PLC_FILES = 10;
    private PureProperties pureProps;
    /**
     * Loaded from indexed keys by checkProps and written back as indexed keys by writeProps; the
     * table holds no live copy in between.
     */
    private List<String> namingHosts = new ArrayList();
    private List<String> recentFiles = new ArrayList();
    private String userPrefsFile;
    /**
     * Set only when no preferences path is configured; writeProps then returns at once. A path to
     * a file that does not exist yet leaves this false, so the first writeProps creates the file.
     */
    private boolean transientOnly = false;
    /**
     * Held only in memory and never put into the table, so it resets to true on every start.
     */
    private Boolean stateChecker = true;

    public UserProperties() {
        userPrefsFile = System.getProperty("brinoro.userprops");
        if (userPrefsFile == null) {
            System.out.println(I18N.getString(getClass(), "userPropsNotSpecified"));
            transientOnly = true;
        } else {
            readProps();
        }
        // readProps leaves the table null when the file is missing or unreadable, and readProps is
        // skipped entirely without a path, so every getter below can rely on a non-null table.
        if (pureProps == null) {
            pureProps = new PureProperties();
        }
        // Must run after the table exists, since it reads and writes the table and fills the two
        // lists.
        checkProps();
    }

    public PureProperties getProperties() {
        return pureProps;
    }

    /**
     * Setters never fire this themselves; callers must call it after changing values so listeners
     * see the update.
     */
    public void propertiesChanged() {
        Session.getSession().getEventManager().fireUserPropertiesChanged(this);
    }

    public String getBrowserExec() {
        return pureProps.getProperty(BROWSER_EXEC_KEY, "");
    }

    public void setBrowserExec(String browserExec) {
        pureProps.put(BROWSER_EXEC_KEY, browserExec);
    }

    /**
     * Returns the live list, so changes made through it are what writeProps stores.
     */
    public List<String> getNamingHosts() {
        return namingHosts;
    }

    public void setNamingHosts(List<String> namingHosts) {
        this.namingHosts = namingHosts;
    }

    public String getDefaultNamingHost() {
        return pureProps.getProperty(DEFAULT_NAMING_HOST_KEY, "");
    }

    public void setDefaultNamingHost(String host) {
        pureProps.put(DEFAULT_NAMING_HOST_KEY, host);
    }

    /**
     * Returns a fresh array, so callers cannot change the list through it.
     */
    public String[] getRecentFiles() {
        return recentFiles.toArray(new String[recentFiles.size()]);
    }

    public void addRecentFile(String path) {
        // Removing first makes re-adding an existing path move it to the front without creating a
        // duplicate.
        recentFiles.remove(path);
        recentFiles.add(0, path);
        // The list holds at most ten entries before the insert, so it can reach eleven; for
        // example adding a new path to a full list removes the entry at index 10.
        if (recentFiles.size() > MAX_RECENT_PLC_FILES) {
            for (int i = MAX_RECENT_PLC_FILES; i < recentFiles.size(); i++) {
                recentFiles.remove(i);
            }

        }
    }

    public String getLookAndFeel() {
        return pureProps.getProperty(LOOK_AND_FEEL_KEY, "");
    }

    public void setLookAndFeel(String lfName) {
        pureProps.put(LOOK_AND_FEEL_KEY, lfName);
    }

    public String getConsoleDestination() {
        return pureProps.getProperty(CONSOLE_DEST_KEY, "");
    }

    public void setConsoleDestination(String dest) {
        pureProps.put(CONSOLE_DEST_KEY, dest);
    }

    public String getExportColumnDelimiter() {
        // The default is the two-character text backslash-t, not a tab character; callers that
        // need a real tab must translate the escape.
        return pureProps.getProperty(EXPORT_COLUMN_DELIMITER, "\\t");
    }

    public void setExportColumnDelimiter(String delimiter) {
        pureProps.put(EXPORT_COLUMN_DELIMITER, delimiter);
    }

    public String getExportEolDelimiter() {
        // Same default style as the column delimiter: backslash-n as two characters when the key
        // is absent.
        final String eolDelimiter = pureProps.getProperty(EXPORT_EOL_DELIMITER);
        if (eolDelimiter != null) {
            return eolDelimiter;
        }
        return "\\n";
    }

    public void setExportEolDelimiter(String delimiter) {
        pureProps.put(EXPORT_EOL_DELIMITER, delimiter);
    }

    public Boolean isExportHeaders() {
        return pureProps.getBooleanProperty(EXPORT_INCLUDE_HEADER, false);
    }

    public void setExportHeaders(Boolean doExport) {
        pureProps.putBoolean(EXPORT_INCLUDE_HEADER, doExport);
    }

    public Integer getUpdateGUIFrequency() {
        // After construction the key is always present, because checkProps stores a value when it
        // is missing, so this default is reached only if the key is removed later.
        return pureProps.getIntProperty(UPDATE_GUI_FREQ_KEY, 8);
    }

    public void setUpdateGUIFrequency(Integer freq) {
        // Values below 4 are stored as 4; a null argument fails when it is unboxed for the
        // comparison.
        if (freq < 4) {
            pureProps.putInt(UPDATE_GUI_FREQ_KEY, 4);
        } else {
            pureProps.putInt(UPDATE_GUI_FREQ_KEY, freq);
        }
    }

    public Integer getMaxTimeSlots() {
        return pureProps.getIntProperty(MAX_TIME_SLOTS_KEY, 1000);
    }

    public void setMaxTimeSlots(Integer nslots) {
        // Raised to a floor of 10 slots.
        if (nslots < 10) {
            pureProps.putInt(MAX_TIME_SLOTS_KEY, 10);
        } else {
            pureProps.putInt(MAX_TIME_SLOTS_KEY, nslots);
        }
    }

    public Integer getWorkerLogLevel() {
        return pureProps.getIntProperty(WORKER_LOG_LEVEL_KEY, 40000);
    }

    public Boolean getShowTransferAsBits() {
        return pureProps.getBooleanProperty(DATA_TRANSFER_AS_BITS_KEY, false);
    }

    public void setShowTransferAsBits(Boolean bool) {
        pureProps.putBoolean(DATA_TRANSFER_AS_BITS_KEY, bool);
    }

    public void setWorkerLogLevel(Integer level) {
        pureProps.putInt(WORKER_LOG_LEVEL_KEY, level);
    }

    public Integer getWorkerLogSize() {
        return pureProps.getIntProperty(WORKER_LOG_SIZE, 5000);
    }

    public void setWorkerLogSize(Integer size) {
        // Any negative size is normalised to -1 before storing.
        if (size < 0) {
            pureProps.putInt(WORKER_LOG_SIZE, -1);
        } else {
            pureProps.putInt(WORKER_LOG_SIZE, size);
        }
    }

    public Boolean getShowCheckState() {
        return stateChecker;
    }

    public void setShowCheckState(Boolean bool) {
        stateChecker = bool;
    }

    public Boolean getWorkerReportThreads() {
        return pureProps.getBooleanProperty(WORKER_REPORT_THREADS_KEY, true);
    }

    public void setWorkerReportThreads(Boolean bool) {
        pureProps.putBoolean(WORKER_REPORT_THREADS_KEY, bool);
    }

    public Boolean getCountBytes() {
        return pureProps.getBooleanProperty(COUNT_BYTES_KEY, false);
    }

    public void setCountBytes(Boolean bool) {
        pureProps.putBoolean(COUNT_BYTES_KEY, bool);
    }

    public Boolean getWorkerPersistence() {
        return pureProps.getBooleanProperty(WORKER_PERSISTENCE, false);
    }

    public void setWorkerPersistence(Boolean bool) {
        pureProps.putBoolean(WORKER_PERSISTENCE, bool);
    }

    public String getSummaryColumns() {
        // Returns null when unset, so callers must handle a missing column list.
        return pureProps.getProperty(SUMMARY_COLS_KEY, null);
    }

    public void setSummaryColumns(String list) {
        pureProps.put(SUMMARY_COLS_KEY, list);
    }

    public String getExportMetricsColumns() {
        return pureProps.getProperty(EXPORT_METRICS_COLS_KEY, null);
    }

    public void setExportMetrics(String list) {
        pureProps.put(EXPORT_METRICS_COLS_KEY, list);
    }

    public boolean isExportExportSummary() {
        return pureProps.getBooleanProperty(EXPORT_SUMMARY_KEY, true);
    }

    public void setExportExportSummary(boolean doExport) {
        pureProps.putBoolean(EXPORT_SUMMARY_KEY, doExport);
    }

    public boolean isExportExportTimeSlot() {
        return pureProps.getBooleanProperty(EXPORT_TIME_SLOT_KEY, true);
    }

    public void setExportExportTimeSlot(boolean doExport) {
        pureProps.putBoolean(EXPORT_TIME_SLOT_KEY, doExport);
    }

    public boolean isExportFailed() {
        return pureProps.getBooleanProperty(EXPORT_FAILED_KEY, true);
    }

    public void setExportFailed(boolean doExport) {
        pureProps.putBoolean(EXPORT_FAILED_KEY, doExport);
    }

    public boolean isExportMonitor() {
        return pureProps.getBooleanProperty(EXPORT_MONITOR_KEY, true);
    }

    public void setExportMonitor(boolean doExport) {
        pureProps.putBoolean(EXPORT_MONITOR_KEY, doExport);
    }

    public boolean isExportExportComparerData() {
        return pureProps.getBooleanProperty(EXPORT_COMPARER_DATA_KEY, true);
    }

    public void setExportExportComparerData(boolean doExport) {
        pureProps.putBoolean(EXPORT_COMPARER_DATA_KEY, doExport);
    }

    public int getExportFormat() {
        return pureProps.getIntProperty(EXPORT_FORMAT_KEY, 0);
    }

    public void setExportFormat(int format) {
        pureProps.putInt(EXPORT_FORMAT_KEY, format);
    }

    public String getExportPath() {
        return pureProps.getProperty(EXPORT_PATH_KEY, null);
    }

    public void setExportPath(String path) {
        pureProps.put(EXPORT_PATH_KEY, path);
    }

    public Boolean isDebugToolbarVisible() {
        return pureProps.getBooleanProperty(SHOW_DEBUG_TOOLBAR_KEY, true);
    }

    public void setDebugToolbarVisible(Boolean bool) {
        pureProps.putBoolean(SHOW_DEBUG_TOOLBAR_KEY, bool);
    }

    /**
     * Builds a new map on each call from the current stored values, so later changes need a new
     * call to reach the worker.
     */
    public Hashtable<String, Serializable> getWorkerProperties() {
        final Hashtable<String, Serializable> props = new Hashtable();
        //
        // Derive the worker report interval from the GUI update frequency.
        //
        int updateInt = getUpdateGUIFrequency();
        // Maps GUI frequency to a worker interval in bands: 8 gives 3, 20 gives 20/3 = 6, 40 gives
        // 40/4 = 10, and 60 or more gives 16. Integer division means 26 gives 8 but 27 gives 6.
        if (updateInt < 9) {
            updateInt = 3;
        } else {
            if (updateInt < 27) {
                updateInt /= 3;
            } else {
                if (updateInt < 60) {
                    updateInt /= 4;
                } else {
                    updateInt = 16;
                }
            }
        }
        final Integer workerLogLevel = getWorkerLogLevel();
        Integer workerLogSize = getWorkerLogSize();
        // Unboxed comparison, so the Integer value is compared, not the object. At this level the
        // log size becomes 128 whatever is stored.
        if (workerLogLevel == Integer.MAX_VALUE) {
            workerLogSize = 128; //keep 128 log messages
        } else if (workerLogLevel >= 40000 && workerLogSize > 1024) {
            workerLogSize = 1024; //do not keep more than 1024 messages
        }
        props.put("worker.updateinterval", updateInt);
        props.put("worker.countbytes", getCountBytes());
        props.put("worker.log.size", workerLogSize);
        props.put("worker.log.level", workerLogLevel);
        props.put("worker.persistence", getWorkerPersistence());
        props.put("worker.reportthreads", getWorkerReportThreads());

        return props;
    }

    private void readProps() {
        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream(userPrefsFile);
            pureProps = readStdProps(fileStream);
        } catch (FileNotFoundException fnf) {
            pureProps = null;
        } catch (Exception ex) {
            System.err.println(ex);
            pureProps = null;
        } finally {
            // Close failures are ignored because the table has already been read or discarded.
            try {
                if (fileStream != null) {
                    fileStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null rather than a partly loaded table when load fails, which makes the constructor
     * fall back to an empty one.
     */
    private PureProperties readStdProps(InputStream is) {
        final PureProperties props = new PureProperties();
        try {
            props.load(is);
        } catch (Exception e) {
            System.err.println(e);
            return null;
        }
        return props;
    }

    private void checkProps() {

        //
        // First check for non-proper properties: BrowserExec
        //
        String tmp = pureProps.getProperty(BROWSER_EXEC_KEY, null);
        // Treats an empty stored value like a missing one, so a blank entry in the file can be
        // replaced by the system property with the same key.
        final boolean badBrowserExec = tmp == null || (tmp != null && tmp.length() == 0);
        if (badBrowserExec) {
            tmp = System.getProperty(BROWSER_EXEC_KEY);
        }
        // If neither source has a value, the key stays absent and getBrowserExec returns an empty
        // string.
        if (tmp != null) {
            pureProps.put(BROWSER_EXEC_KEY, tmp);
        }
        tmp = pureProps.getProperty(UPDATE_GUI_FREQ_KEY, null);
        // When the system property is also absent, parseInt receives null and throws
        // NumberFormatException, so freq keeps 20; a non-numeric system value does the same.
        if (tmp == null) {
            int freq = 20;
            try {
                freq = Integer.parseInt(System.getProperty(UPDATE_GUI_FREQ_KEY));
            } catch (NumberFormatException nfe) {
            }
            pureProps.putInt(UPDATE_GUI_FREQ_KEY, freq);
        }
        //
        // Then check proper properties
        //
        for (int i = 0; i < 99; i++) {
            final String item = pureProps.getProperty(NAMING_HOST_KEY + "." + i);
            if (item != null) {
                namingHosts.add(item);
            } else {
                break;
            }
        }
        // System properties are used only when the file supplied no hosts. This loop has no upper
        // bound and skips duplicate values.
        if (namingHosts.size() == 0) {
            for (int i = 0; ; i++) {
                final String item = System.getProperty(NAMING_HOST_KEY + "." + i);
                if (item != null) {
                    if (!namingHosts.contains(item)) {
                        namingHosts.add(item);
                    }
                } else {
                    break;
                }
            }
        }
        // Unlike the host loop, this checks all ten indices and does not stop at a gap, so entries
        // stored at 0 and 5 are both loaded.
        for (int i = 0; i < MAX_RECENT_PLC_FILES; i++) {
            final String item = pureProps.getProperty(LOADED_FILES_KEY + "." + i);
            if (item != null) {
                recentFiles.add(item);
            }
        }
        // Falls back to system properties only when the file held no recent files, skipping
        // duplicates.
        if (recentFiles.size() == 0) {
            for (int i = 0; i < MAX_RECENT_PLC_FILES; i++) {
                final String item = System.getProperty(LOADED_FILES_KEY + "." + i);
                if (item != null && !recentFiles.contains(item)) {
                    recentFiles.add(item);
                }
            }
        }
    }

    public void writeProps() {
        if (transientOnly) {
            return;
        }
        int i = 0;
        // Writes the hosts as consecutive indices from 0, replacing what checkProps loaded.
        for (String host : namingHosts) {
            pureProps.put(NAMING_HOST_KEY + "." + i++, host);
        }
        // Deletes leftover higher indices from a longer earlier list. For example, five stored
        // hosts cut to three are written as .0 to .2, then .3 and .4 are removed, and the loop
        // stops at the missing .5.
        while (pureProps.remove(NAMING_HOST_KEY + "." + i) != null) {
            i++;
        }
        i = 0;
        // Recent files are written as indices 0 onward without removing higher indices.
        for (String path : recentFiles) {
            pureProps.put(LOADED_FILES_KEY + "." + i++, path);
        }
        FileOutputStream fileStream = null;
        try {
            // Opening the stream truncates the file, so a failure in store can leave it partly
            // written; errors are printed and not thrown to the caller.
            fileStream = new FileOutputStream(userPrefsFile);
            pureProps.store(fileStream, PROPS_HEADER);

        } catch (Exception e) {
            System.err.println(e);
            e.printStackTrace();
        } finally {
            try {
                if (fileStream != null) {
                    fileStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

}
