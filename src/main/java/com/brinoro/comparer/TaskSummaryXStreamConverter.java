/*
 * Writes a task summary as thirteen plain-text elements followed by its nested summaries list, and
 * rebuilds it by reading the same elements back in the same order.
 */
package com.brinoro.comparer;

import com.brinoro.task.result.TaskSummary;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.List;

public class TaskSummaryXStreamConverter extends AbstractXStreamConverter {

    public boolean canConvert(Class aClass) {
        return aClass.equals(TaskSummary.class);
    }

    public void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext context) {
        TaskSummary ts = (TaskSummary)o;
        write("type"   , ts.getType(), writer);
        write("name"   , ts.getName(), writer);

        // The element name total appears twice, once for the task count and once for the total
        // time; reads go by position, so the repeated name does no harm, but the order must not
        // change.
        write("total"   , ts.getTasksCount(), writer);
        write("ignored" , ts.getTasksIgnoredCount(), writer);
        write("timedout", ts.getTasksTimedoutCount(), writer);
        write("failed"  , ts.getTasksFailedCount(), writer);
        write("ok"      , ts.getTasksOkCount(), writer);

        write("trans", ts.getTransactionCount(), writer);

        write("min"   , ts.getMinTime(), writer);
        write("max"   , ts.getMaxTime(), writer);
        write("total" , ts.getTotalTime(), writer);
        write("read"  , ts.getBytesRead(), writer);
        write("write" , ts.getBytesWritten(), writer);

        List summaries = ts.getSummaries();
        writer.startNode("summaries");
        context.convertAnother(summaries);
        writer.endNode();
    }

    public  Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        // Type is read as an int, so its text must parse as a decimal int; all counts and times
        // are read as longs.
        int type = readInt(reader);
        String name = readString(reader);
        // The constructor takes name before type, the reverse of the stored order.
        TaskSummary ts = new TaskSummary(name, type);

        ts.setTasksCount(readLong(reader));
        ts.setTasksIgnoredCount(readLong(reader));
        ts.setTasksTimedoutCount(readLong(reader));
        ts.setTasksFailedCount(readLong(reader));
        ts.setTasksOkCount(readLong(reader));

        ts.setTransactionCount(readLong(reader));

        ts.setMinTime(readLong(reader));
        ts.setMaxTime(readLong(reader));
        ts.setTotalTime(readLong(reader));
        ts.setBytesRead(readLong(reader));
        ts.setBytesWritten(readLong(reader));

        // Steps into the summaries element so the nested list is converted from its content.
        reader.moveDown();
        List summaries = (List)context.convertAnother(null, List.class);
        reader.moveUp();
        ts.setSummaries(summaries);

        return ts;
    }
}
