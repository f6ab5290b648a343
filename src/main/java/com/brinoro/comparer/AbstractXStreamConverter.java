/*
 * Base for XStream converters that give each field its own child element holding plain text. The
 * write helpers add one named child. The read helpers step into the next child, take its text and
 * step back out without checking the element name, so a subclass must read fields in exactly the
 * order it wrote them.
 */
package com.brinoro.comparer;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

public abstract class AbstractXStreamConverter implements Converter {

    protected void write(String fieldName, String value, HierarchicalStreamWriter writer) {
        writer.startNode(fieldName);
        writer.setValue(value);
        writer.endNode();
    }

    protected String readString(HierarchicalStreamReader reader) {
        // Reads whichever child comes next; the caller must already be positioned inside the
        // parent element.
        reader.moveDown();
        String val = reader.getValue();
        reader.moveUp();
        return val;
    }

    protected void write(String fieldName, int value, HierarchicalStreamWriter writer) {
        writer.startNode(fieldName);
        writer.setValue(String.valueOf(value));
        writer.endNode();
    }

    protected int readInt(HierarchicalStreamReader reader) {
        reader.moveDown();
        // Text that is not a decimal int throws NumberFormatException.
        int val = Integer.valueOf(reader.getValue()).intValue();
        reader.moveUp();
        return val;
    }

    protected void write(String fieldName, long value, HierarchicalStreamWriter writer) {
        writer.startNode(fieldName);
        writer.setValue(String.valueOf(value));
        writer.endNode();
    }

    protected long readLong(HierarchicalStreamReader reader) {
        reader.moveDown();
        long val = Long.valueOf(reader.getValue()).longValue();
        reader.moveUp();
        return val;
    }

    protected void write(TreePath treePath, HierarchicalStreamWriter writer,MarshallingContext context) {

        // Store the path as a list of strings
        ArrayList pathList = new ArrayList (treePath.getPathCount());
        try {
            Object[] path = treePath.getPath();
            for (Object s : path) {
                // Every path element must be a String; a node object raises ClassCastException,
                // which is reported as a ConversionException. A path root → a is stored as the
                // two-entry list [root, a].
                pathList.add((String)s);
            }
        } catch (Throwable e) {
            throw new ConversionException("Can't convert TreePath: "+e.getMessage());
        }
        // No element is opened here, so the caller wraps the list in its own node.
        context.convertAnother(pathList);
    }

    protected TreePath readStringBasedTreePath(HierarchicalStreamReader reader, UnmarshallingContext context) {
        List<String> pathList = (List<String>) context.convertAnother(null, ArrayList.class);
        // The rebuilt path holds Strings, not the node objects of a live tree.
        String[] path = pathList.toArray(new String[pathList.size()]);
        return new TreePath(path);
    }



}
