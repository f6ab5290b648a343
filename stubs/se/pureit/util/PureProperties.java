/*
 * Stand-in for the maker's se.pureit.util library (not available), written from this program's calls.
 */
package se.pureit.util;

import java.util.Properties;

public class PureProperties extends Properties {
    public boolean getBooleanProperty(String key, boolean def) {
        String value = getProperty(key);
        return value == null ? def : Boolean.parseBoolean(value.trim());
    }

    public void putBoolean(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public int getIntProperty(String key, int def) {
        try {
            return Integer.parseInt(getProperty(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public void putInt(String key, int value) {
        put(key, String.valueOf(value));
    }
}
