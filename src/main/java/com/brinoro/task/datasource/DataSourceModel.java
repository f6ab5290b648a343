package com.brinoro.task.datasource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The data sources of a scenario model: named lists of values, handed out in order and wrapping
 * round. A task property value "${name}" takes the next value of data source name.
 */
public class DataSourceModel implements Serializable {

    private final Map<String, List<String>> sources = new LinkedHashMap<String, List<String>>();
    private final Map<String, Integer> positions = new HashMap<String, Integer>();
    private boolean validation = true;

    /**
     * @return the data source name of a value "${name}", or null if the value refers to none
     */
    public static String getReference(String value) {
        if (value != null && value.startsWith("${") && value.endsWith("}")) {
            return value.substring(2, value.length() - 1);
        }
        return null;
    }

    public Set<String> getNames() {
        return sources.keySet();
    }

    public List<String> getValues(String name) {
        return sources.get(name);
    }

    /**
     * Adds or replaces a data source.
     */
    public void setValues(String name, List<String> values) {
        sources.put(name, new ArrayList<String>(values));
        positions.remove(name);
    }

    /**
     * Checks that a referenced data source exists and has values. Does nothing when validation
     * is off: workers only get the values the task space draws.
     *
     * @throws IllegalArgumentException if it does not
     */
    public void checkReference(String name) {
        if (validation && (sources.get(name) == null || sources.get(name).isEmpty())) {
            throw new IllegalArgumentException("No values in data source: " + name);
        }
    }

    /**
     * @return the next value of the data source, starting again at its first value after the last
     */
    public synchronized String nextValue(String name) {
        List<String> values = sources.get(name);
        int pos = positions.getOrDefault(name, 0);
        positions.put(name, (pos + 1) % values.size());
        return values.get(pos);
    }

    /**
     * Starts every data source again at its first value.
     */
    public synchronized void reset() {
        positions.clear();
    }

    /**
     * Releases the data sources after a run; the next run starts at the first values.
     */
    public void close() {
        reset();
    }

    public void setValidation(boolean validation) {
        this.validation = validation;
    }
}
