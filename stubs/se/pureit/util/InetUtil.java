/*
 * Stand-in for the maker's se.pureit.util library (not available), written from this program's calls.
 * The int arguments are lookup timeouts in seconds; the JDK resolver has its own, so they are not used.
 */
package se.pureit.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class InetUtil {
    private InetUtil() {
    }

    public static InetAddress getMyInetAddress(int timeout) throws UnknownHostException {
        return InetAddress.getLocalHost();
    }

    /** A null host name gives the loopback address. */
    public static InetAddress getInetAddressByName(String host, int timeout) throws UnknownHostException {
        return host == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(host);
    }

    public static String getHostName(InetAddress addr, int timeout) {
        return addr.getHostName();
    }
}
