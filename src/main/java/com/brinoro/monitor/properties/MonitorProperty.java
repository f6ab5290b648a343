/*
 * Holds a typed, mutable configuration value with a fixed key, label and description. The value is
 * always kept as text, and for INTEGER properties also as a parsed int that both setters keep in
 * step. Reading or setting the int form of a non-INTEGER property throws IllegalArgumentException.
 */
package com.brinoro.monitor.properties;

import java.io.Serializable;

public class MonitorProperty implements Serializable {
    private final PropertyType type;
    private final String key;
    private final String label;
    private final String description;
    public static enum PropertyType {STRING, STRING_HIDDEN, INTEGER}
    ;
    private String stringValue = "";
    private int intValue;

    public MonitorProperty(PropertyType type, String key, String label, String description) {
        this(type, key, "", label, description);
    }

    /**
     * value must be non-null because its length is read. An empty value skips set, leaving the
     * text "" and the int 0.
     */
    public MonitorProperty(PropertyType type, String key, String value, String label, String description) {
        this.type = type;
        this.key = key;
        this.label = label;
        this.description = description;
        if (value.length() > 0)
            set(value);
    }

    /**
     * The copy is built from the text value, so an INTEGER copy re-parses it to the same int.
     */
    public MonitorProperty copy() {
        return new MonitorProperty(getType(), getKey(), getStringValue(), getLabel(), getDescription());
    }

    public void set(String value) {
        this.stringValue = value;
        // Non-numeric text on an INTEGER property throws NumberFormatException from parseInt.
        if (this.type == PropertyType.INTEGER)
            this.intValue = Integer.parseInt(value);
    }

    public void set(int value) {
        if (this.type != PropertyType.INTEGER)
            throw new IllegalArgumentException("Property not of type INTEGER");
        this.intValue = value;
        this.stringValue = Integer.toString(value);
    }

    public String getKey() {
        return key;
    }

    public PropertyType getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getStringValue() {
        return stringValue;
    }

    public int getIntValue() {
        if (this.type != PropertyType.INTEGER)
            throw new IllegalArgumentException("Property not of type INTEGER");
        return intValue;
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("MonitorProperty");
        sb.append("{key=").append(key);
        sb.append(", type=").append(type);
        sb.append(", value='").append(stringValue).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
