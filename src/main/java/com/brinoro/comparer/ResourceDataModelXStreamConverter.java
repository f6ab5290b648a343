/*
 * Converts a resource data model to XML as its name, description and data series, and back again,
 * reading the three elements in the order they were written.
 */
package com.brinoro.comparer;

import com.brinoro.monitor.model.ResourceDataModel;
import com.brinoro.monitor.model.XYSerie;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class ResourceDataModelXStreamConverter extends  AbstractXStreamConverter {

    public boolean canConvert(Class aClass) {
        return aClass.equals(ResourceDataModel.class);
    }

    public void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext context) {
        ResourceDataModel dm = (ResourceDataModel)o;

        // The resource name is stored under the element name alias and is passed back as the first
        // constructor argument.
        write("alias"      , dm.getResourceName(), writer);
        write("description", dm.getDescription(), writer);

        // Resource data
        XYSerie xySerie = dm.getXYSerie();
        writer.startNode("xySerie");
        context.convertAnother(xySerie);
        writer.endNode();
    }

    public  Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        String alias = readString(reader);
        String description = readString(reader);

        // Steps into the xySerie element so the series is read from its content, then steps back
        // out.
        reader.moveDown();
        XYSerie xySerie = (XYSerie) context.convertAnother(null,XYSerie.class);
        reader.moveUp();

        return new ResourceDataModel(alias, description, xySerie);
    }
}
