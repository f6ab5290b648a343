/*
 * Saves comparer data to a gzip-compressed XML file with XStream and loads it back. Export fixes
 * the chosen task columns on the model, wraps the model, failed-task data and resource data in a
 * ComparerData with version 4.0, and writes it. Reading peeks at the first characters to tell a
 * 4.0 file, whose root element is ComparerData, from a 3.0 file that holds only a
 * TimeSlotModelImpl, then builds an XStream set up for that format. Type permissions, converters
 * and aliases are configured in one method, so writing and both reading paths agree on element
 * names.
 */
package com.brinoro.comparer;

import com.brinoro.base.FailedTaskSummary;
import com.brinoro.base.FailedTaskSummaryResults;
import com.brinoro.gui.result.TaskTreeNode;
import com.brinoro.monitor.model.ComparerResourceData;
import com.brinoro.monitor.model.ResourceDataModel;
import com.brinoro.monitor.model.XYDataItem;
import com.brinoro.result.impl.TaskSummarySlot;
import com.brinoro.result.impl.TimeSlotModelImpl;
import com.brinoro.task.result.TaskSummary;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Serializes/deserializes data for comparer in xml format using XStream.
 * <p>
 * Data can be zipped or not. Currently zipped is always used.
 * <p>
 * Version 4.0 and later of the comparer data files can contain other data than just result data.
 * Uses ComparerResourceData from resource monitor model.
 * 
 * @see com.brinoro.comparer.ComparerDataVersion
 * @see com.brinoro.comparer.ComparerData
 */
public class ComparerDataHandler {

    /**
     * Both export and read pass this flag, so every file goes through the gzip streams.
     */
    private static final boolean ZIP = true;
    /**
     * Stored in the file's Version element; reading does not consult it and tells formats apart by
     * the root element instead.
     */
    private static final float VERSION = 4.0f;  

    public static void exportComparerData(File file, 
            TimeSlotModelImpl timeSlotModel, 
            TreePath[] paths, 
            FailedTaskSummary failedTaskSummary, 
            ComparerResourceData resourceData) throws IOException {

        // Changes the caller's model before saving, so the given paths become its task columns and
        // are what TimeSlotModelImplXStreamConverter writes as taskPaths.
        timeSlotModel.setTaskColumns(paths, false);
        saveToXml(file, timeSlotModel, failedTaskSummary, resourceData, ZIP);
    }

    public static ComparerData readComparerData(File file) throws IOException {
        return readFromXml(file, ZIP);
    }


    /*************************************************************************
     * XML Handling
     *************************************************************************/

    private static void saveToXml(File file,  
            TimeSlotModelImpl timeSlotModel,
            FailedTaskSummary failedTaskSummary,
            ComparerResourceData resourceData,
            boolean zipped) throws IOException {
        Writer writer = null;
        if (zipped) {
            GZIPOutputStream gz = new GZIPOutputStream(new FileOutputStream(file));
            // OutputStreamWriter uses the platform default charset, as does the InputStreamReader
            // on the read side.
            writer = new BufferedWriter(new OutputStreamWriter(gz));
        } else {
            writer = new BufferedWriter(new FileWriter(file));
        }

        try {
            writeToXml(timeSlotModel, failedTaskSummary, resourceData, writer);
        } finally {
            // Closing the writer also closes the GZIPOutputStream, which writes the gzip trailer;
            // without that the file could not be decompressed.
            writer.close();
        }
    }

    private static void writeToXml(TimeSlotModelImpl timeSlotModel,
            FailedTaskSummary failedTaskSummary,
            ComparerResourceData resourceData,
            Writer writer) throws IOException {

        // Note: Writes with version 4.0 format. No writing in 3.0 format for 4.0 code

        XStream xstream = createXStream(true);
        // Each object is written in full wherever it appears instead of as a back-reference, and
        // reading sets the same mode for 4.0 files.
        xstream.setMode(XStream.NO_REFERENCES);

        ComparerDataVersion version = new ComparerDataVersion(VERSION);
        ComparerData data = new ComparerData(version, timeSlotModel, failedTaskSummary, resourceData);
        xstream.toXML(data, writer);
    }

    private static ComparerData readFromXml(File file, boolean zipped) throws IOException {

        ComparerData data;
        Reader reader = null;
        try {
            if (zipped) {
                FileInputStream fis = new FileInputStream(file);
                GZIPInputStream gz;
                try {
                    // Without a gzip header this constructor throws; reader is still null at that
                    // point, so the file stream must be closed here.
                    gz = new GZIPInputStream(fis);
                } catch (IOException e) {
                    fis.close();
                    throw e;
                }
                reader = new BufferedReader(new InputStreamReader(gz));
            } else {
                reader = new BufferedReader(new FileReader(file));
            }

            // The inner readFromXml closes the reader too; closing a BufferedReader twice is
            // harmless.
            data = readFromXml(reader);

        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return data;
    }

    private static ComparerData readFromXml(Reader reader) throws IOException {

        // Version 4.0 contains ComparerData object
        // Version 3.0 contains TimeSlotModel

        boolean is40Format = is40Format(reader);
        // The format must be known before XStream is created, because the 4.0 converters and
        // aliases are registered only for that format.
        XStream xstream = createXStream(is40Format);
        ComparerData comparerData = null;

        try {
            if (is40Format) {
                xstream.setMode(XStream.NO_REFERENCES);
                comparerData  = (ComparerData)xstream.fromXML(reader);

            } else {
                // 3.0 files carry only the model, so it is wrapped with version 3.0 and with no
                // failed-task or resource data.
                ComparerDataVersion version = new ComparerDataVersion(3.0f);
                TimeSlotModelImpl model = (TimeSlotModelImpl) xstream.fromXML(reader);
                comparerData = new ComparerData(version, model, null, null);
            }
        } catch (Throwable th) {
            String msg = "Undefined Error";
            if (th.getMessage() != null) {
                msg = th.getMessage();
            }
            throw new IOException("Internal error loading comparer data: " + msg);
        } finally {
            try {
                reader.close();
            } catch (IOException ignore) {}
            xstream = null;
            System.gc();
        }
        return comparerData;
    }

    /**
     * Marks the stream, reads at most 16 characters up to the first '>', then resets so XStream
     * still sees the whole document. For "<ComparerData>" it collects "<ComparerData" and returns
     * true; for "<TimeSlotModelImpl>" it collects "<TimeSlotModelIm" and returns false. The reset
     * needs a reader that supports mark, which BufferedReader does.
     */
    private static boolean is40Format(Reader reader) {
        try {
            // Get enough characters for identification (reset later)
            int limit = 16;
            reader.mark(limit);
            StringBuilder sb = new StringBuilder(limit);
            for (int i=0; i<limit; i++) {
                char ch = (char) reader.read();
                if (ch == -1 || ch == '>') break;
                sb.append(ch);
            }

            reader.reset();

            String ver = sb.toString();
            if (ver.startsWith("<ComparerData")) {
                return true;
            }
            return false;
        } catch (IOException ioe) {
            return false;
        }

    }

    private static XStream createXStream(boolean is40Format) {
        XStream xstream = new XStream();

        // Restrict the types that may be created when reading data
        xstream.addPermission(NoTypePermission.NONE);
        // Starts from no allowed types, then opens null, primitives, arrays, every Collection and
        // Map type, the listed Swing tree classes and everything under com.brinoro; any other
        // class named in the file makes fromXML fail.
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.addPermission(ArrayTypePermission.ARRAYS);
        xstream.allowTypeHierarchy(Collection.class);
        xstream.allowTypeHierarchy(Map.class);
        xstream.allowTypes(new Class[] {
                String.class, TreePath.class, DefaultMutableTreeNode.class });
        // Allows every class in com.brinoro and its subpackages.
        xstream.allowTypesByWildcard(new String[] { "com.brinoro.**" });

        // Custom converters
        xstream.registerConverter(new TaskSummaryXStreamConverter());
        // XStream's own TreeMap converter needs java.util opened to reflection on Java 9+
        xstream.registerConverter(new MapConverter(xstream.getMapper(), TreeMap.class));
        // Only 4.0 files use the field-per-element converters; 3.0 files are read with XStream's
        // default handling of these types.
        if (is40Format) {
            xstream.registerConverter(new TimeSlotModelImplXStreamConverter());
            xstream.registerConverter(new ResourceDataModelXStreamConverter());
            xstream.registerConverter(new TreePathXStreamConverter());
        }

        // Aliases for the stored classes
        xstream.alias("TimeSlotModelImpl", TimeSlotModelImpl.class);
        // Aliases set the short element names. The ComparerData alias is the root name that
        // is40Format checks for, and writing always uses the 4.0 setup.
        xstream.alias("TaskSummarySlot", TaskSummarySlot.class);
        xstream.alias("TaskSummary", TaskSummary.class);
        xstream.alias("TaskTreeNode", TaskTreeNode.class);
        xstream.alias("TreePath", TreePath.class);
        xstream.alias("DefaultMutableTreeNode", DefaultMutableTreeNode.class);

        if (is40Format) {
           xstream.alias("ComparerData", ComparerData.class);
           xstream.alias("Version", ComparerDataVersion.class);
           xstream.alias("FailedTaskSummary", FailedTaskSummary.class);
           xstream.alias("FailedTaskSummaryResults", FailedTaskSummaryResults.class);
           xstream.alias("ComparerResourceData", ComparerResourceData.class);
           xstream.alias("ResourceDataModel", ResourceDataModel.class);
           xstream.alias("XYDataItem", XYDataItem.class);
        }

        return xstream;
    }
}
