/*
 * Queries a remote agent over TCP by sending one text request made of password, command code and
 * arguments joined by '&'. The reply comes back as a string or is parsed into a number. Each
 * public query opens its own socket with connect, sends one request through sendRequest and closes
 * in a finally block, so no connection outlives a call. sendRequest relies on the socket and
 * stream fields that connect sets, so it must only run after a successful connect. Any reply that
 * matches ERROR becomes an NSClientException.
 */
package com.brinoro.monitor.nsclient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;

public class NSClient {

    private static final String CHECK_CLIENTVERSION = "1";
    private static final String CHECK_CPULOAD = "2";
    public static final String CHECK_UPTIME = "3";
    public static final String CHECK_USEDDISKSPACE = "4";
    public static final String CHECK_SERVICESTATE = "5";
    public static final String CHECK_PROCSTATE = "6";
    private static final String CHECK_MEMUSE = "7";
    private static final String CHECK_COUNTER = "8";
    public static final String CHECK_FILEAGE = "9";
    public static final String CHECK_INSTANCES = "10";
    public static final String CHECK_FILESIZE = "CheckFileSize";

    private final String host;
    private int port = 12489;
    private final String password;
    /**
     * In milliseconds, applied both to opening the connection and to each blocking read.
     */
    private final int timeout = 5000;
    private Socket socket = null;
    private BufferedInputStream inputStream = null;

    public NSClient(String host, int port, String pass) {
        this.host = host;
        this.port = port;
        this.password = pass;
    }

    /**
     * Every failure closes the half-open socket before wrapping the cause. The specific catches
     * must come before IOException, and a connect timeout (SocketTimeoutException is an
     * InterruptedIOException) lands in the timeout branch.
     */
    public void connect() throws NSClientException {

        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), timeout);
            socket.setSoTimeout(timeout);
            inputStream = new BufferedInputStream(socket.getInputStream());
        } catch (UnknownHostException e) {
            close();
            throw new NSClientException("Unknown host: " + host, e);
        } catch (ConnectException e) {
            close();
            throw new NSClientException("Connection refused to " + host + ":" + port, e);
        } catch (NoRouteToHostException e) {
            close();
            throw new NSClientException("Unable to connect to host: " + host + ", no route to host.", e);
        } catch (InterruptedIOException e) {
            close();
            throw new NSClientException("Unable to connect to host: " + host + ":" + port + ", exceeded timeout of " + timeout, e);
        } catch (IOException e) {
            close();
            throw new NSClientException("An unexpected I/O exception occured connecting to host: " + host + ":" + port, e);
        }
    }

    /**
     * Closing the socket also closes its input stream. Close errors are swallowed so this can run
     * in finally blocks without hiding the original exception.
     */
    public void close() {
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    public String getVersion() throws NSClientException {
        try {
            connect();
            return sendRequest(CHECK_CLIENTVERSION, null);
        } finally {
            close();
        }
    }


    /**
     * @return CPU usage (0-100%).
     * @throws NSClientException
     */
    public double getCPUUsage() throws NSClientException {
        try {
            connect();
            // Only the first '&'-separated field is used. A non-integer field becomes an
            // NSClientException carrying the raw reply.
            String responseStr = sendRequest(CHECK_CPULOAD, "&1&1&1");
            try {
                String[] parts = responseStr.split("&");
                return Integer.parseInt(parts[0]);
            } catch (Exception ex) {
                throw new NSClientException("Invalid output from client: " + responseStr);
            }
        } finally {
            close();
        }
    }

    /**
     * Each memory getter makes its own round trip through getMemUsage. The two KB getters divide
     * the raw values by 1024.
     */
    public double getMemoryUsagePercent() throws NSClientException {
        float[] usage = getMemUsage();
        // This is used divided by maximum times 100, so 512 of 2048 gives 25.0. A zero maximum
        // yields Infinity or NaN from float division rather than an exception.
        return usage[1] / usage[0] * 100;
    }

    public double getMemoryUsageKBytes() throws NSClientException {
        float[] usage = getMemUsage();
        return usage[1] / 1024;
    }

    public double getMemoryMaxKBytes() throws NSClientException {
        float[] usage = getMemUsage();
        return usage[0] / 1024;
    }

    /**
     * @return memory values: [0] the maximum, [1] the amount used.
     * @throws NSClientException
     */
    private float[] getMemUsage() throws NSClientException {
        float[] ret = new float[2];
        try {
            connect();
            String responseStr = sendRequest(CHECK_MEMUSE, "&7");
            try {
                String[] parts = responseStr.split("&");
                // Decimal commas become points, so "1,5" parses as 1.5. Fewer than two fields or
                // unparseable text throws.
                ret[0] = Float.parseFloat(parts[0].replace(",", "."));
                ret[1] = Float.parseFloat(parts[1].replace(",", "."));
            } catch (Exception ex) {
                throw new NSClientException("Invalid output from client: " + responseStr);
            }

        } finally {
            close();
        }
        return ret;
    }

    /**
     * @param counterName e.g. "\\Processor(_Total)\\% Processor Time"
     * @return PerfMon counter value
     * @throws NSClientException
     */
    public double getPerfmonCounter(String counterName) throws NSClientException {
        try {
            connect();
            String responseStr = sendRequest(CHECK_COUNTER, "&" + counterName);
            // Uses the same decimal-comma handling, so "12,5" becomes 12.5. The float result is
            // widened to double on return.
            responseStr = responseStr.replace(',', '.');
            try {
                return Float.parseFloat(responseStr);
            } catch (Exception ex) {
                throw new NSClientException("Invalid output from client: " + responseStr);
            }

        } finally {
            close();
        }
    }

    private String sendRequest(String cmd, String args) throws NSClientException {
        // A null password is sent as an empty field. For example, password "pw", command "7" and
        // args "&7" give "pw&7&7".
        StringBuilder sb = new StringBuilder(password != null ? password : "");
        sb.append("&").append(cmd);
        if (args != null) {
            sb.append(args);
        }
        return sendRequest(sb.toString());
    }

    private String sendRequest(String request) throws NSClientException {
        String responseStr;
        int nBytes;
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream m_ByteArrayOutStream = new ByteArrayOutputStream();

        try {
            // Send command
            socket.getOutputStream().write(request.getBytes());
            socket.getOutputStream().flush();
            // Read response
            nBytes = inputStream.read(buffer);
            while (nBytes > 0) {
                m_ByteArrayOutStream.write(buffer, 0, nBytes);
                nBytes = inputStream.read(buffer);
            }
            responseStr = m_ByteArrayOutStream.toString();
        } catch (IOException ioe) {
            throw new NSClientException("IO Exception: " + ioe.getMessage());
        }

        // matches needs the whole string to match, so the surrounding .* make this a test for
        // ERROR anywhere in a single-line reply. The whole reply goes to
        // NSClientUtil.decodeErrorCode for the message.
        if (responseStr.matches(".*ERROR.*")) {
            throw new NSClientException(NSClientUtil.decodeErrorCode(responseStr));
        }

        return responseStr;
    }

    /**
     * Manual check that reads host, port and password from the nsclient.host, nsclient.port and
     * nsclient.password system properties, with local defaults.
     */
    public static void main(String[] args) throws Exception {
        final NSClient client = new NSClient(System.getProperty("nsclient.host", "127.0.0.1"),
                Integer.getInteger("nsclient.port", 12489), System.getProperty("nsclient.password", "<password>"));
        System.out.println("Version: " + client.getVersion());
        System.out.println("Memory: " + client.getMemoryUsagePercent());
        System.out.println("Memory Usage (KB): " + client.getMemoryUsageKBytes());
        System.out.println("Memory Usage (KB): " + client.getMemoryUsageKBytes());
        System.out.println("CPU: " + client.getCPUUsage());
        System.out.println("Perfmon: " + client.getPerfmonCounter("\\Memory\\Committed Bytes"));
        System.out.println("Perfmon: " + client.getPerfmonCounter("\\LogicalDisk(C:)\\% Free Space"));
    }
}
