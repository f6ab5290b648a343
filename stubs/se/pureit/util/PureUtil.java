/*
 * Stand-in for the maker's se.pureit.util library (not available), written from this program's calls.
 */
package se.pureit.util;

public final class PureUtil {
    private PureUtil() {
    }

    /** "a.b.C" gives "a.b"; a name without a package gives "". */
    public static String getClassPackage(String className) {
        int i = className.lastIndexOf('.');
        return i < 0 ? "" : className.substring(0, i);
    }

    /** "a.b.C" gives "C". */
    public static String getClassName(String className) {
        return className.substring(className.lastIndexOf('.') + 1);
    }

    /** An elapsed time as HH:mm:ss. */
    public static String milliSeconds2String(long ms) {
        long s = ms / 1000;
        return String.format("%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    public static boolean isWindowsPlatform() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }
}
