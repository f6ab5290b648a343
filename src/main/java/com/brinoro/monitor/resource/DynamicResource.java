/*
 * A resource whose settings are named properties added at runtime, kept both as an ordered list of
 * names and as a property store. Copying builds a new resource and replays each source property
 * through addProperty, so the copy holds its own property objects and the same order of names.
 */
package com.brinoro.monitor.resource;

import com.brinoro.monitor.properties.MonitorProperties;
import com.brinoro.monitor.properties.MonitorProperty;

import java.util.ArrayList;
import java.util.List;

public class DynamicResource extends DefaultResource {

    /**
     * Keeps names in the order they were added; a name added twice appears twice.
     */
    private final List<String> propertyNames = new ArrayList<String>();
    private final MonitorProperties properties = new MonitorProperties();

    public DynamicResource(int id, String name, String description) {
        super(id, name, description);
    }

    /**
     * Reads the names first and then adds each property again, so the new list matches the
     * source's order and each stored value comes from prop.copy().
     */
    private DynamicResource(final DynamicResource copy,boolean generateId) {
        super(copy, generateId);
        final String[] propNames = copy.getPropertyNames();
        for(final String propName : propNames) {
            addProperty(copy.getProperty(propName));
        }
    }

    public DynamicResource copy() {
        return new DynamicResource(this,true);
    }

    public DynamicResource copyAndKeepId() {
        return new DynamicResource(this,false);
    }

    
    /**
     * Builds a new array each call, so callers cannot change the internal list through it.
     */
    public String[] getPropertyNames() {
        return propertyNames.toArray(new String[propertyNames.size()]);
    }

    public MonitorProperty getProperty(String name) {
        return properties.getProperty(name);
    }

    public String getPropertyStringValue(String name) {
        final MonitorProperty prop = getProperty(name);
        return prop.getStringValue();
    }

    public int getPropertyIntValue(String name) {
        final MonitorProperty prop = getProperty(name);
        return prop.getIntValue();
    }

    private void addPropertyName(String name) {
        propertyNames.add(name);
    }

    /**
     * Appends the key to the name list without checking for duplicates and stores the result of
     * prop.copy() rather than the passed object.
     */
    public void addProperty(MonitorProperty prop) {
        propertyNames.add(prop.getKey());
        properties.addProperty(prop.getKey(),prop.copy());
    }
}
