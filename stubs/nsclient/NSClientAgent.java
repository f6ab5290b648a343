/*
 * Small stand-in for the Windows NSClient agent (a Windows service that cannot run here), written
 * from the requests com.brinoro.monitor.nsclient.NSClient sends. It answers from this machine's
 * real figures (/proc/stat, /proc/meminfo, the root file system).
 */
package nsclient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Request: password&command[&args]; the reply is written and the connection closed. Commands:
 * 1 version, 2 CPU load in % (one value per argument), 7 memory (commit limit&committed, bytes),
 * 8 counter value. Errors are answered as "ERROR: message".
 */
public class NSClientAgent implements Runnable {

    private final ServerSocket serverSocket;
    private final String password;
    private final Thread thread;

    /**
     * Listens on 127.0.0.1; port 0 takes a free port (see getPort).
     */
    public NSClientAgent(int port, String password) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.password = password;
        this.thread = new Thread(this, "NSClientAgent");
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Stops listening and waits for the agent thread to end.
     */
    public void close() throws IOException, InterruptedException {
        serverSocket.close();
        thread.join();
    }

    public void run() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[1024];
                int n = in.read(buffer);
                String reply = n > 0 ? answer(new String(buffer, 0, n)) : "ERROR: Empty request.";
                OutputStream out = socket.getOutputStream();
                out.write(reply.getBytes());
                out.flush();
            } catch (IOException e) {
                // closed by close(), or the client went away: go on or end with the loop
            }
        }
    }

    String answer(String request) throws IOException {
        String[] parts = request.split("&", -1);
        if (!parts[0].equals(password)) {
            return "ERROR: Invalid password.";
        }
        String command = parts.length > 1 ? parts[1] : "";
        switch (command) {
            case "1":
                return "NSClient stand-in 1.0";
            case "2":
                String load = Long.toString(Math.round(cpuLoad()));
                StringBuilder sb = new StringBuilder(load);
                for (int i = 3; i < parts.length; i++) {
                    sb.append('&').append(load);
                }
                return sb.toString();
            case "7":
                return memInfo("MemTotal") + "&" + (memInfo("MemTotal") - memInfo("MemAvailable"));
            case "8":
                String counter = parts.length > 2 ? parts[2] : "";
                if (counter.equals("\\Processor(_Total)\\% Processor Time")) {
                    return Double.toString(cpuLoad());
                } else if (counter.equals("\\Memory\\Committed Bytes")) {
                    return Long.toString(memInfo("MemTotal") - memInfo("MemAvailable"));
                } else if (counter.equals("\\LogicalDisk(C:)\\% Free Space")) {
                    File root = new File("/");
                    return Double.toString(100.0 * root.getUsableSpace() / root.getTotalSpace());
                }
                return "ERROR: Counter not found: " + counter;
            default:
                return "ERROR: Unknown command: " + command;
        }
    }

    /**
     * CPU busy time in % over a fifth of a second, from the first line of /proc/stat.
     */
    private static double cpuLoad() throws IOException {
        long[] first = cpuTimes();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long[] second = cpuTimes();
        double total = second[0] - first[0];
        return total <= 0 ? 0 : 100.0 * (total - (second[1] - first[1])) / total;
    }

    /**
     * @return total jiffies (user to steal) and idle (idle + iowait) jiffies
     */
    private static long[] cpuTimes() throws IOException {
        String[] cols = Files.readAllLines(Paths.get("/proc/stat")).get(0).trim().split("\\s+");
        long total = 0;
        for (int i = 1; i <= 8; i++) {
            total += Long.parseLong(cols[i]);
        }
        return new long[] {total, Long.parseLong(cols[4]) + Long.parseLong(cols[5])};
    }

    /**
     * @return the value of a /proc/meminfo line in bytes
     */
    private static long memInfo(String key) throws IOException {
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith(key + ":")) {
                return Long.parseLong(line.replaceAll("\\D", "")) * 1024;
            }
        }
        throw new IOException("No " + key + " in /proc/meminfo");
    }

    /**
     * Port and password come from the arguments, else from nsclient.port (default 12489) and
     * nsclient.password (default empty).
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("nsclient.port", 12489);
        String password = args.length > 1 ? args[1] : System.getProperty("nsclient.password", "");
        NSClientAgent agent = new NSClientAgent(port, password);
        System.out.println("NSClient stand-in listening on 127.0.0.1:" + agent.getPort());
    }
}
