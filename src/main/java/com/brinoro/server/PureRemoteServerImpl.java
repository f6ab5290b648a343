/*
 * Base for server processes exported over Java RMI: the constructor exports the object on the
 * ServerInfo's service port, optionally connects the session's shared NamingRef and turns on
 * tracing when the trace property asks for it. Registration, removal and rebinding all go through
 * the naming reference held by Session, so rebindToNaming replaces that reference before
 * registering again. Tracing is on exactly while logStream is non-null, and traceMessage also
 * forwards to the Log once initLog has run. Static helpers read startup settings from system
 * properties, and CheckNamingThread polls the naming server in the background, switching between
 * checking registration and reconnecting.
 */
package com.brinoro.server;

import com.brinoro.base.AWTMultiLineDialog;
import com.brinoro.base.NamingException;
import com.brinoro.base.NamingRef;
import com.brinoro.base.NamingServer;
import com.brinoro.base.PureRemoteServer;
import com.brinoro.base.ServerInfo;
import com.brinoro.session.Session;
import com.brinoro.task.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * Super class for Server BrinoRo process implementations.
 * Isolate some common functionalities here.
 */
public abstract class PureRemoteServerImpl extends UnicastRemoteObject implements PureRemoteServer {
    /**
     * The info object representing this server.
     */
    private ServerInfo serverInfo;

    /**
     * Trace data.
     */
    protected PrintStream logStream;
    /**
     * Null until initLog runs; debug and fatal use it without a null check.
     */
    protected Log logger;
    protected static final boolean traceRemoteCalls = false;

    /**
     * The delay between each check for naming server health.
     */
    private static int reconnectDelay = 15;

    /**
     * Just to be used by subclasses.
     */
    protected PureRemoteServerImpl(ServerInfo serverInfo)
            throws NamingException, RemoteException {
        // Registers with naming by default.
        this(serverInfo, true);
    }

    protected PureRemoteServerImpl(ServerInfo serverInfo, boolean register)
            throws NamingException, RemoteException {
        // Exporting happens in the superclass constructor, on the service port, before any field
        // here is set.
        super(serverInfo.getServicePort());

        this.serverInfo = serverInfo;

        // With register false, the naming server is not contacted during construction.
        if (register) {
            initNaming();
        }
        initTrace();
    }

    /**
     * Returns the ServerInfo object that identifies this server.
     */
    public ServerInfo getServerInfo() {
        // My ServerInfo is my identity.
        return serverInfo;
    }

    /**
     * Has no body: a remote caller learns the process is reachable because the call returns
     * without a RemoteException.
     */
    public void ping() {
    }

    /**
     * Returns the application version.
     */
    public String getVersion() throws RemoteException {
        // Yields null when the application.version system property is not set.
        return System.getProperty("application.version");
    }

    /**
     * Re-binds this server to the given naming server.
     */
    public void rebindToNaming(String host, int port) throws RemoteException {
        // First, remove me from old naming server.
        try {
            // If de-registration fails, nothing else is changed and the cause is kept inside the
            // RemoteException.
            removeFromNaming();
        } catch (Exception ex) {
            throw new RemoteException("Can't de-register from current naming", ex);
        }

        // (2) Second, create a new naming reference and bind it to my session.
        try {
            // create naming reference with the new host and port.
            NamingRef namingRef = new NamingRef();
            // Connects a fresh reference to the given host and port; it then replaces the
            // session's reference before addToNaming, which reaches the naming server through
            // Session.getSession().getNaming().
            namingRef.connect(host, port);
            // Register the new namingRef in my session.
            Session.getSession().setNamingRef(namingRef);

            // Register myself in new naming server, with what a subclass registers after a
            // reconnect (a manager's worker and thread counts).
            addToNaming();
            reconnectedToNaming();

            // Binds this object in the RMI registry under its ServerInfo URL, replacing any
            // existing binding of that name.
            Naming.rebind(getServerInfo().getURL(), this);

            // Host and port are read back from the new reference's ServerInfo rather than taken
            // from the arguments.
            String newNamingHost = namingRef.getServerInfo().getHostAdress();
            int newNamingPort = namingRef.getServerInfo().getPort();
            System.out.println("Rebound to naming server: " + newNamingHost
                    + ":" + newNamingPort);

            // Update properties file with correct naming information.
            try {
                // Each property is written in its own try, so a failure on naming.host still lets
                // naming.port be attempted; such failures are only logged and do not fail the
                // rebind.
                new PropertiesUpdater().updateBrinoRoProperties("naming.host", newNamingHost);
            } catch (IOException e) {
                logger.log(40000,
                        "failed to update naming.host in brinoro.properties: " + e);
            }
            try {
                new PropertiesUpdater().updateBrinoRoProperties("naming.port", Integer.toString(newNamingPort));
            } catch (IOException e) {
                logger.log(40000,
                        "failed to update naming.port in brinoro.properties: " + e);
            }
        } catch (Exception ex) {
            // Any other failure in this block becomes a RemoteException carrying only the message
            // text.
            throw new RemoteException("Can't rebind to Naming Server: " + ex.getMessage());
        }
    }

    protected NamingServer getNamingServer() throws NamingException {
        return Session.getSession().getNaming();
    }

    protected void initLog(Log logger) {
        this.logger = logger;
        // The level is fixed from the trace state at this moment; a later startTrace or stopTrace
        // does not change it.
        logger.setLogLevel(getLogLevel());
    }

    protected int getLogLevel() {
        // Integer.MIN_VALUE while tracing, which is below every level this class logs at;
        // otherwise 20000, which lies between the debug level 10000 and the 40000 and 50000 used
        // elsewhere here.
        if (isTraceOn())
            return Integer.MIN_VALUE;
        else
            return 20000;
    }

    public void debug(String msg) {
        // All debug overloads log at 10000 and need initLog to have run first.
        logger.log(10000, msg);
    }

    public void debug(String msg, Object param1) {
        logger.log(10000, msg, param1);
    }

    public void debug(String msg, Object[] params) {
        logger.log(10000, msg, params);
    }

    public Log getLogger() {
        return logger;
    }

    public void fatal(String msg, Throwable thrown) {
        // Both fatal overloads log at 50000.
        logger.log(50000, msg, thrown);
    }

    public void fatal(String msg) {
        logger.log(50000, msg);
    }


    protected void startTrace() {
        // Tracing is defined by logStream being non-null, so this alone makes isTraceOn return
        // true.
        logStream = System.out;
    }

    protected void stopTrace() {
        logStream = null;
    }

    public void traceMessage(String msg) {
        if (isTraceOn()) {
            // Each message goes to the trace stream and, once a logger exists, also through debug.
            logStream.println(msg);
            if (logger != null)
                debug(msg);
        }

    }

    public void traceMessage(String msg, Object... arguments) {
        if (isTraceOn()) {
            // MessageFormat fills {n} placeholders from the arguments: ("Slot {0} of {1}", 2, 5)
            // gives "Slot 2 of 5"; single quotes in msg act as MessageFormat quoting.
            logStream.println(MessageFormat.format(msg, arguments));
            if (logger != null)
                debug(MessageFormat.format(msg, arguments));
        }
    }

    public boolean isTraceOn() {
        return (logStream != null);
    }

    protected OutputStream getTraceStream() {
        // Null while tracing is off.
        return logStream;
    }

    protected void initNaming()
            throws NamingException, RemoteException {
        // The naming ref was initialy created
        // on Session construction
        NamingRef namingRef = Session.getSession().getNamingRef();
        // connect() takes no host or port here, unlike the connect(host, port) used by
        // rebindToNaming.
        namingRef.connect();
        System.out.println("Connected to naming server: "
                + namingRef.getServerInfo().getHostAdress()
                + ":" + namingRef.getServerInfo().getPort());
    }

    protected void addToNaming() throws NamingException, RemoteException {
        // Registration and removal both pass this server's own ServerInfo as its identity.
        getNamingServer().addServer(serverInfo);
    }

    protected void removeFromNaming() throws NamingException, RemoteException {
        getNamingServer().removeServer(serverInfo);
    }

    /**
     * Boolean.getBoolean is true only when the trace system property equals "true", ignoring case.
     */
    protected void initTrace() {
        // Start trace if it was enabled through system property.
        if (Boolean.getBoolean("trace"))
            startTrace();
    }

    /**
     * An external.host property replaces the info's host, and an unresolvable name is only
     * reported on stderr; java.rmi.server.hostname is then always set to the info's host address,
     * so RMI advertises that address for objects exported afterwards.
     */
    protected static void updateServerInfo(ServerInfo serverInfo) {
        Properties sysProps = System.getProperties();
        // Update a possible external host name
        if (sysProps.containsKey("external.host")) {
            String extHostName = sysProps.getProperty("external.host");
            try {
                serverInfo.setExternalHost(extHostName);
            } catch (UnknownHostException uhe) {
                System.err.println("Can't init host address to: " + extHostName);
            }
        }
        // Set the host name for RMI
        // not using system property, but serverinfo's one instead:
        sysProps.put("java.rmi.server.hostname", serverInfo.getHostAdress());
    }

    /**
     * Falls back to defPort when the property is missing or not an integer; the value is not
     * trimmed, so " 1099" also gives defPort.
     */
    protected static int getPort(String propName, int defPort) {
        int port = defPort;
        String parm = System.getProperty(propName);
        if (parm != null) {
            try {
                port = Integer.parseInt(parm);
            } catch (NumberFormatException e) {
            }
        }
        return port;
    }

    /**
     * Returns the trimmed property when it is non-blank, otherwise defHost; the local address is
     * looked up only when both the property and defHost are null, so a blank property with a null
     * defHost returns null.
     */
    protected static String getHost(String propName, String defHost) {
        String host = defHost;
        String parm = System.getProperty(propName);
        if (parm == null && defHost == null) {
            // Here we use 'getLocalHost' to get this server info.
            return getLocalHost();
        }

        if (parm != null) {
            parm = parm.trim();
            if (parm.length() > 0) {
                host = parm;
            }
        }
        return host;
    }

    /**
     * Returns the textual IP address of the local host, or the loopback literal when the host
     * cannot be resolved.
     */
    private static String getLocalHost() {
        // Here we use 'getLocalHost' to get this server info.
        InetAddress addr = null;
        try {
            addr = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            // Fall back to local 127.0.0.1
            return "127.0.0.1";
        }
        return addr.getHostAddress();
    }

    protected static int getReconnectDelay() {
        // Seconds between naming checks: 15 unless naming.reconnect.delay holds an integer; a
        // non-numeric value keeps 15.
        int delay = reconnectDelay; // in seconds
        String parm = System.getProperty("naming.reconnect.delay");
        if (parm != null) {
            try {
                delay = Integer.parseInt(parm);
            } catch (NumberFormatException e) {
            }
        }
        return delay;
    }

    //
    // Reconnect handling methods
    //

    /**
     * Prompt user on SYSOUT for another naming servers' host/port
     * in case naming connection error happened.
     */
    protected static void promptForNewNaming() {
        System.out.println("Warning!\n   Could not connect to the Naming process at host: " +
                System.getProperty("naming.host") + " port: " + System.getProperty("naming.port"));
        System.out.println("   Specify another naming host and port for this session only\n" +
                "   or update the brinoro.properties file to reflect the actual\n" +
                "   settings for naming.host and naming.port.");
        // Each value is read from System.in; end of input makes readLine return null and the
        // method returns without changing any property, while an empty line is accepted as a
        // value.
        String host = null;
        String naming_port = null;
        try {
            BufferedReader in = null;
            while (host == null) {
                System.out.print("Enter host name or IP adress for Naming: ");
                in = new BufferedReader(new InputStreamReader(System.in));
                host = in.readLine();
                if (host == null) return;
            }
            in = null;
            while (naming_port == null) {
                System.out.print("Enter port for Naming: ");
                in = new BufferedReader(new InputStreamReader(System.in));
                naming_port = in.readLine();
                if (naming_port == null) return;
            }
        } catch (Exception ex) {}
        // The new naming.host and naming.port are set as system properties of this process only;
        // brinoro.properties is not written here.
        System.out.println("");
        // set up new naming, now!
        System.setProperty("naming.host", host);
        System.setProperty("naming.port", naming_port);
    }

    protected static void showStartErrorDialog(ServerInfo serverInfo, Exception e) {
        // Builds text such as "Error starting X at:\nhost[address]:port" followed by the exception
        // message; the header is left out when serverInfo is null.
        StringBuffer err = new StringBuffer();
        if (serverInfo != null) {
            err.append("Error starting ").append(serverInfo.getObjectName());
            err.append(" at:\n");
            err.append(serverInfo.getHost()).append("[");
            err.append(serverInfo.getHostAdress()).append("]:");
            err.append(serverInfo.getPort()).append("\n \n");
        }
        err.append("Exception message is:\n").append(e.getMessage());

        System.err.println(err.toString());

        String showIt = System.getProperty("disableerrordialog");
        // The message always goes to stderr; the dialog is shown unless disableerrordialog equals
        // "true", ignoring case.
        if (showIt == null || !showIt.equalsIgnoreCase("true")) {
            new AWTMultiLineDialog("Error starting "
                    + ((serverInfo != null)
                    ? serverInfo.getObjectName() : "process"), err.toString());
        }
    }

    /**
     * Starts the check naming thread that will try to reconnect to
     * the naming server if the connection fails.
     */
    protected void startCheckNamingThread(String id) {
        // Constructing CheckNamingThread starts its thread; the delay passed is in seconds.
        new CheckNamingThread(id, getReconnectDelay());
    }

    /**
     * Implemented by subclasses that wish to be notified
     * of naming reconnect event.
     */
    protected void reconnectedToNaming() {
    }

    /**
     * Checks if we are still connected to naming.
     */
    public class CheckNamingThread implements Runnable {
        /**
         * Compared with the current thread in run; the loop continues while they are the same.
         */
        private Thread workThread;
        private int delay;
        /**
         * True while the last check or reconnect succeeded; on each cycle it chooses between
         * probing registration and reconnecting.
         */
        private boolean namingOk = true;

        CheckNamingThread(String id, int delay) {
            // Converts seconds to the milliseconds Thread.sleep expects: 15 becomes 15000.
            this.delay = delay * 1000;
            // The thread is named after the id, such as "srv.check_naming", and starts before the
            // constructor returns.
            workThread = new Thread(this, id + ".check_naming");
            workThread.start();
        }

        /**
         * Main work method. Checks for stops and NamingRef reconnection.
         */
        public void run() {
            // Checks if should continue
            Thread thisThread = Thread.currentThread();
            while (workThread == thisThread) {
                try {
                    // An interrupted sleep is ignored, and the check simply runs early.
                    Thread.sleep(delay);
                } catch (InterruptedException ex) {
                }

                checkNaming();
            }
        }

        private void checkNaming() {
            traceMessage("Checking Naming server...");
            // A healthy connection is probed; a failed one goes straight to a reconnect attempt.
            if (namingOk) {
                doCheck();
            } else {
                doReconnect();
            }
        }


        // State handling
        private void ok() {
            traceMessage("Naming server is ok.");
            namingOk = true;
        }

        private void reconnected() {
            System.out.println("Reconnected to naming server.");
            // Marks the connection healthy and calls the subclass hook on this checking thread.
            namingOk = true;
            reconnectedToNaming();
        }

        private void failed(Exception ex) {
            // The console message is printed only on the change from healthy to failed, so
            // failures on every later cycle print it once; a delay of 15000 shows as 15 seconds.
            if (namingOk) {
                traceMessage("Naming Exception: {0} ", ex);
                System.out.println("Can not contact naming server."
                        + " Will keep trying every " + (delay / 1000) + " seconds...");
            }
            namingOk = false;
        }

        private void doCheck() {
            try {
                NamingServer ns = Session.getSession().getNaming();
                // A reachable naming server that no longer lists this server counts as lost: the
                // state turns to failed and a reconnect is tried in the same cycle, while any
                // exception from the lookup or query marks the connection failed.
                if (ns.isServerRegistered(serverInfo)) {
                    ok();
                } else {
                    traceMessage("Not registered with Naming server.");
                    namingOk = false;
                    doReconnect();
                }
            } catch (Exception ne) {
                failed(ne);
            }
        }

        private void doReconnect() {
            traceMessage("Reconnecting to naming server...");
            try {
                NamingRef nr = Session.getSession().getNamingRef();
                // Only NamingException is caught here; on success the state is reset through
                // reconnected().
                nr.reconnect();
                reconnected();
            } catch (NamingException ne) {
                failed(ne);
            }
        }
    }
}
