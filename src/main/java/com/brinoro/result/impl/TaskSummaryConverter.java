/*
 * Converts a TaskSummary for XStream. It writes a fixed sequence of single-value child nodes, then
 * a summaries node with the nested list, and reads them back in the same order. unmarshal matches
 * fields by position and never checks node names, so the order in marshal and the order in
 * unmarshal must change together. For example, "total" appears twice, first for the task count and
 * later for the total time, and reading is still correct because of position. Each value is stored
 * as its decimal text and parsed back with Integer.valueOf or Long.valueOf.
 */
package com.brinoro.result.impl;

import com.brinoro.task.result.TaskSummary;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.List;

class TaskSummaryConverter implements Converter{

    public boolean canConvert(Class aClass) {
        // Exact class match, so subclasses of TaskSummary are not handled by this converter.
        return aClass.equals(TaskSummary.class);
    }

    public void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext context) {
        TaskSummary ts = (TaskSummary) o;

        // type comes before name because unmarshal needs both to construct the TaskSummary before
        // it sets the counters.
        write( "type", ts.getType(), writer);
        write( "name", ts.getName(), writer);
        write( "total", ts.getTasksCount(), writer);
        write( "ignored", ts.getTasksIgnoredCount(), writer);
        write( "timedout", ts.getTasksTimedoutCount(), writer);
        write( "failed", ts.getTasksFailedCount(), writer);
        write( "ok", ts.getTasksOkCount(), writer);
        write( "trans", ts.getTransactionCount(), writer);
        write( "min", ts.getMinTime(), writer);
        write( "max", ts.getMaxTime(), writer);
        write( "total", ts.getTotalTime(), writer);
        write( "read", ts.getBytesRead(), writer);
        write( "write", ts.getBytesWritten(), writer);
        List summaries  = ts.getSummaries();
        writer.startNode( "summaries");
        // The list is handed to XStream's registered converters, which may call back into this
        // class for nested TaskSummary entries.
        context.convertAnother( summaries);
        writer.endNode();
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        int type       = readInt( reader);
        String name    = readString( reader);

        TaskSummary ts = new TaskSummary( name, type);
        ts.setTasksCount( readInt( reader));
        ts.setTasksIgnoredCount( readInt( reader));
        ts.setTasksTimedoutCount( readInt( reader));
        ts.setTasksFailedCount( readInt( reader));
        ts.setTasksOkCount( readInt( reader));
        ts.setTransactionCount( readInt( reader));
        ts.setMinTime( readLong( reader));
        ts.setMaxTime( readLong( reader));
        ts.setTotalTime( readLong( reader));
        ts.setBytesRead( readLong( reader));
        ts.setBytesWritten( readLong( reader));

        reader.moveDown();
        // The expected type List is passed so XStream builds the list from the summaries node.
        List summaries  = (List)context.convertAnother( null, List.class);
        reader.moveUp();
        ts.setSummaries( summaries);

        return ts;
    }

    private String readString(HierarchicalStreamReader reader) {
        reader.moveDown();
        // The node name is read but discarded, so a renamed or reordered node is not detected.
        reader.getNodeName();
        String val = reader.getValue();
        reader.moveUp();
        return val;
    }

    private int readInt(HierarchicalStreamReader reader) {
        reader.moveDown();
        reader.getNodeName();
        // A value that is not numeric throws NumberFormatException and aborts the unmarshal.
        int val = Integer.valueOf( reader.getValue()).intValue();
        reader.moveUp();
        return val;
    }

    private long readLong(HierarchicalStreamReader reader) {
        reader.moveDown();
        reader.getNodeName();
        long val = Long.valueOf( reader.getValue()).longValue();
        reader.moveUp();
        return val;
    }

    private void write(String fieldName, int value, HierarchicalStreamWriter writer) {
        writer.startNode( fieldName);
        writer.setValue( String.valueOf( value));
        writer.endNode();
    }

    private void write(String fieldName, long value, HierarchicalStreamWriter writer) {
        writer.startNode( fieldName);
        writer.setValue( String.valueOf( value));
        writer.endNode();
    }

    private void write(String fieldName, String value, HierarchicalStreamWriter writer) {
        writer.startNode( fieldName);
        writer.setValue( value);
        writer.endNode();
    }
}
