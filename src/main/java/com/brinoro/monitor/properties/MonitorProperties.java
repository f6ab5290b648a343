/*
 * Stores named MonitorProperty objects twice: in a list that keeps insertion order and is what
 * gets serialized, and in a map by key for lookup. The map is transient and is rebuilt from the
 * list on deserialization. addProperty is the only way in, and it updates both.
 */
package com.brinoro.monitor.properties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonitorProperties implements Serializable {
    private transient Map<String, MonitorProperty> propertyMap = new HashMap<String, MonitorProperty>();
    private List<MonitorProperty> propertyList = new ArrayList<MonitorProperty>();

    /**
     * Re-adding a key replaces the map entry but leaves the old property in the list. It then
     * still shows up in getProperyKeys, getProperties and list.
     */
    public synchronized void addProperty(String key, MonitorProperty value) {
        propertyMap.put(key, value);
        propertyList.add(value);
    }

    public MonitorProperty getProperty(String key) {
        return propertyMap.get(key);
    }

    public String getPropertyStringValue(String key) {
        MonitorProperty mp = propertyMap.get(key);
        if (mp == null) return null;
        return mp.getStringValue();
    }

    public int getPropertyIntValue(String key) {
        MonitorProperty mp = propertyMap.get(key);
        // -1 marks a missing key and cannot be told apart from a stored -1. A non-INTEGER property
        // throws IllegalArgumentException.
        if (mp == null) return -1;
        return mp.getIntValue();
    }

    public String[] getProperyKeys() {
        String[] keys = new String[propertyList.size()];
        int i = 0;
        for (MonitorProperty property : propertyList) {
            keys[i++] = property.getKey();
        }
        return keys;
    }

    public MonitorProperty[] getProperties() {
        return propertyList.toArray(new MonitorProperty[propertyList.size()]);
    }

    public void list(PrintWriter out) {
        out.println("-- listing properties --");
        for (MonitorProperty property : propertyList) {
            String key = property.getKey();
            String val = property.getStringValue();
            // Long values are cut to 37 characters plus "...", so a 50-character value prints as
            // exactly 40.
            if (40 < val.length())
                val = val.substring(0, 37) + "...";
            out.println(key + "=" + val);
        }
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        s.writeObject(propertyList);
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        // Need to reinitialise the hashmap
        this.propertyMap = new HashMap<String, MonitorProperty>();
        // Reinitialise the list
        this.propertyList = (List<MonitorProperty>) s.readObject();
        // And put values in hashmap
        if (this.propertyList != null) {
            // For a repeated key the last property in the list wins, as it does with addProperty.
            for (MonitorProperty property : propertyList) {
                this.propertyMap.put(property.getKey(), property);
            }
        }
    }
}
