package com.brinoro.session;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

/**
 * The RMI socket factory of a JVM with a Session. A server that names itself by a loopback
 * address (java.rmi.server.hostname, as standalone servers do) can only be reached there, so
 * its sockets listen on that address alone.
 */
public class RMISocketUtil {

    public static void initSocketFactory() {
        if (RMISocketFactory.getSocketFactory() != null) {
            return;
        }
        try {
            RMISocketFactory.setSocketFactory(new RMISocketFactory() {
                public Socket createSocket(String host, int port) throws IOException {
                    return new Socket(host, port);
                }

                public ServerSocket createServerSocket(int port) throws IOException {
                    String host = System.getProperty("java.rmi.server.hostname");
                    InetAddress addr = host == null ? null : InetAddress.getByName(host);
                    return addr != null && addr.isLoopbackAddress() ? new ServerSocket(port, 50, addr) : new ServerSocket(port);
                }
            });
        } catch (IOException e) {
            System.out.println("Could not set the RMI socket factory: " + e.getMessage());
        }
    }
}
