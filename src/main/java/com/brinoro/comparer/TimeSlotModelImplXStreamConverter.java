/*
 * Writes a time slot model as its start time, its task column paths and its slots, and reads them
 * back into a new model in that order.
 */
package com.brinoro.comparer;

import com.brinoro.result.impl.TaskSummarySlot;
import com.brinoro.result.impl.TimeSlotModelImpl;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreePath;

public class TimeSlotModelImplXStreamConverter extends  AbstractXStreamConverter {

    public boolean canConvert(Class aClass) {
        return aClass.equals(TimeSlotModelImpl.class);
    }

    public void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext context) {
        TimeSlotModelImpl model = (TimeSlotModelImpl)o;
        write("startTime", model.getStartTime(), writer);

        writer.startNode("taskPaths");
        context.convertAnother(model.getTaskColumnPaths());
        writer.endNode();

        writer.startNode("slots");
        context.convertAnother(model.getSlots());
        writer.endNode();
    }

    public  Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        TimeSlotModelImpl model = new TimeSlotModelImpl();

        model.setStartTime(readLong(reader));
        reader.moveDown();
        TreePath[] paths = (TreePath[]) context.convertAnother(null,TreePath[].class);
        // Uses the one-argument setTaskColumns, unlike export, which passes a second argument of
        // false.
        model.setTaskColumns(paths);
        reader.moveUp();

        reader.moveDown();
        Vector slots = (Vector) context.convertAnother(null,Vector.class);
        reader.moveUp();

        // Each slot is pointed at the newly built model before the vector is handed over; every
        // element must be a TaskSummarySlot, or the cast throws ClassCastException.
        for (Enumeration e = slots.elements(); e.hasMoreElements();) {
            TaskSummarySlot slot = (TaskSummarySlot) e.nextElement();
            slot.setModel(model);
        }
        model.setSlots(slots);

        return model;
    }
}
