/*
 * Stand-in for the maker's se.pureit.util.i18n library (not available), written from this
 * program's calls: one English bundle per Java package, <package path>/Messages.properties.
 */
package se.pureit.util.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

public final class I18N {
    private static final Map<String, ResourceBundle> bundles = new TreeMap<>();

    private I18N() {
    }

    public static Locale getLocale() {
        return Locale.ENGLISH;
    }

    /**
     * @return the text for key in the bundle of c's package, or null if not found
     */
    public static String getString(Class c, String key) {
        ResourceBundle bundle = getBundle(c);
        if (bundle == null || key == null || !bundle.containsKey(key)) {
            return null;
        }
        return bundle.getString(key);
    }

    public static String getString(Class c, String key, Object[] args) {
        String text = getString(c, key);
        return text == null ? null : MessageFormat.format(text, args);
    }

    public static synchronized String printResourceBundles() {
        StringBuilder buf = new StringBuilder();
        for (Map.Entry<String, ResourceBundle> e : bundles.entrySet()) {
            buf.append(e.getKey()).append(e.getValue() == null ? " (missing)" : "").append('\n');
            if (e.getValue() != null) {
                for (Map.Entry<String, String> kv : toMap(e.getValue()).entrySet()) {
                    buf.append("  ").append(kv.getKey()).append('=').append(kv.getValue()).append('\n');
                }
            }
        }
        return buf.toString();
    }

    private static Map<String, String> toMap(ResourceBundle bundle) {
        Map<String, String> map = new TreeMap<>();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.getString(key));
        }
        return map;
    }

    private static synchronized ResourceBundle getBundle(Class c) {
        String pkg = c.getPackage() == null ? "" : c.getPackage().getName() + ".";
        String name = pkg + "Messages";
        if (!bundles.containsKey(name)) {
            ResourceBundle bundle = null;
            try {
                bundle = ResourceBundle.getBundle(name, getLocale(), c.getClassLoader());
            } catch (MissingResourceException e) {
                // no bundle for this package: every key is missing
            }
            bundles.put(name, bundle);
        }
        return bundles.get(name);
    }
}
