/*
 * Base for collectors that run shell commands on a remote host over a single SSH connection from
 * the Trilead SSH-2 library. connect reads host, port, timeouts and credentials from the model,
 * checks the host key against the user's known_hosts, authenticates and sets isConnected. ping and
 * execCommand use the stored connection, so connect must succeed first. Further connect calls do
 * nothing until disconnect or a lost connection clears the flag. execCommand opens a new session
 * for each command and returns that command's stdout and stderr bytes.
 */
package com.brinoro.monitor.collector;

import com.brinoro.monitor.model.CollectorModel;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.ConnectionMonitor;
import com.trilead.ssh2.InteractiveCallback;
import com.trilead.ssh2.KnownHosts;
import com.trilead.ssh2.ServerHostKeyVerifier;
import com.trilead.ssh2.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

public abstract class SSHCollector extends AbstractCollector {

    private Connection sshConnection;
    /**
     * Wait limit for each waitForCondition call; connect sets it and defaults it to 5000.
     */
    private int executionTimeout;
    /**
     * Volatile because the library's connection-monitor callback clears it, possibly from another
     * thread.
     */
    private volatile boolean isConnected;

    protected SSHCollector(String name) {
        super(name);
    }

    protected void connect(CollectorModel model) throws CollectException {
        if (isConnected) return; // already connected?
        String host = model.getHost();
        int port = model.getIntProperty("Port");
        // A value of -1 counts as unset and is replaced by a default: port 22, connect timeout 0
        // and execution timeout 5000.
        if (port == -1) port = 22;
        int connectTimeout = model.getIntProperty("ConnectTimeout");
        if (connectTimeout == -1) connectTimeout = 0;
        String user = model.getStringProperty("User");
        String password = model.getStringProperty("Password");
        executionTimeout = model.getIntProperty("ExecutionTimeout");
        if (executionTimeout == -1) executionTimeout = 5000;
        sshConnection = new Connection(host, port);
        // When the connection is lost, only the flag is cleared; the next connect builds a new
        // Connection.
        sshConnection.addConnectionMonitor(new ConnectionMonitor() {
            public void connectionLost(Throwable throwable) {
                synchronized(this) {
                    isConnected = false;
                }
            }
        });
        try {
            sshConnection.connect(new ServerHostKeyVerifier() {
                // A host that the user's known_hosts lists with another key is refused, as ssh
                // does; a host that it does not list is accepted.
                public boolean verifyServerHostKey(String hostname, int port, String keyAlgorithm,
                                                   byte[] key) throws Exception {
                    File file = new File(System.getProperty("user.home"), ".ssh/known_hosts");
                    KnownHosts knownHosts = file.exists() ? new KnownHosts(file) : new KnownHosts();
                    // Non-default ports use the known_hosts form [host]:port, for example
                    // "[host]:2222".
                    String name = port == 22 ? hostname : "[" + hostname + "]:" + port;
                    return knownHosts.verifyHostkey(name, keyAlgorithm, key)
                           != KnownHosts.HOSTKEY_HAS_CHANGED;
                }
            }, 0, connectTimeout);
            // Authentication runs inside the same try, so its failures are also reported as "Can't
            // connect" and leave isConnected false.
            authenticate(user, password);
        } catch (SocketTimeoutException ste) {
            throw new CollectException("Timeout connecting to host: " + host + ":" + port, ste);
        } catch (IOException ioe) {
            throw new CollectException("Can't connect to host: " + host + ":" + port, ioe);
        }
        synchronized(this) {
            isConnected = true;
        }
    }

    /**
     * The Connection object is kept after close; a later connect replaces it.
     */
    protected void disconnect() {
        if (sshConnection != null) {
            sshConnection.close();
        }
        synchronized(this) {
            isConnected = false;
        }
    }

    protected void ping() throws CollectException {
        try {
            sshConnection.ping();
        } catch (IOException ioe) {
            throw new CollectException("Can't ping host: " + sshConnection.getHostname()
                                       + ":" + sshConnection.getPort(), ioe);
        }
    }

    /**
     * Returns two arrays: index 0 holds all stdout bytes and index 1 all stderr bytes. The loop
     * drains whatever both streams have available and waits only when both are empty. It ends when
     * nothing is pending and the wait reports completion; a wait timeout surfaces as an
     * IOException. Stderr chunks are also appended to logSB, decoded with the platform charset,
     * when logSB is non-null. The session is closed in either case.
     */
    protected byte[][] execCommand(String cmd, StringBuilder logSB) throws IOException {
        Session sshSession = null;
        ByteArrayOutputStream stdOutBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream stdErrBytes = new ByteArrayOutputStream();
        try {
            sshSession = sshConnection.openSession();
            sshSession.execCommand(cmd);
            InputStream stdout = sshSession.getStdout();
            InputStream stderr = sshSession.getStderr();
            int len;
            while ((stdout.available() !=0) || (stderr.available() != 0) || (waitForCondition(sshSession))) {
                byte [] buffer = new byte[8192];
                while(stdout.available() > 0) {
                    len = stdout.read(buffer);
                    if (len > 0)
                        stdOutBytes.write(buffer, 0, len);
                }
                while (stderr.available() > 0) {
                    len = stderr.read(buffer);
                    if (len > 0) {
                        stdErrBytes.write(buffer, 0, len);
                        String tmp = new String(buffer, 0, len);
                        if (logSB != null) logSB.append(tmp);
                    }
                }
            }
        } finally {
            if (sshSession != null) {
                sshSession.close();
            }
        }
        byte[][] ret = new byte[2][];
        ret[0] = stdOutBytes.toByteArray();
        ret[1] = stdErrBytes.toByteArray();
        return ret;
    }

    // Returns false once the channel has finished and no more output is pending
    private boolean waitForCondition(Session sshSession) throws IOException {
        // If bit 1 of the returned mask is set, the wait throws as a timeout. Otherwise false
        // needs bit 0x40 or 0x10 set with both 0xc bits clear. For example, 0x10 returns false,
        // while 0x14 returns true, so the loop reads again.
        int conditions = sshSession.waitForCondition(92, executionTimeout);
        if ((conditions & 1) != 0) {
            throw new IOException("Timeout while waiting for data from peer.");
        } else if (((conditions & 0x40) != 0)
                    && ((conditions & 0xc) == 0)) {
            return false;
        } else if (((conditions & 0x10) != 0)
                    && ((conditions & 0xc) == 0)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Password authentication is preferred. Keyboard-interactive is tried only when password is
     * not offered for this user, and when neither is offered, connect fails.
     */
    private void authenticate(String username, String password) throws IOException {
        if (sshConnection.isAuthMethodAvailable(username, "password")) {
            if (!sshConnection.authenticateWithPassword(username, password))
                throw new IOException("password authentication failed");
        } else if (sshConnection.isAuthMethodAvailable(username, "keyboard-interactive")) {
            if (!sshConnection.authenticateWithKeyboardInteractive(username, new KbInteractiveLogic(password)))
                throw new IOException("keyboard-interactive authentication failed");
        } else {
            throw new IOException("No supported authentication methods available.");
        }
    }

    /**
     * Answers each keyboard-interactive prompt with the configured password, ignoring the prompt
     * text and the echo flags.
     */
    class KbInteractiveLogic implements InteractiveCallback {

        String password;

        public KbInteractiveLogic(String password) {
            this.password = password;
        }

        public String[] replyToChallenge(String name, String instruction, int numPrompts, String[] prompt, boolean[] echo) throws IOException {
            String[] result = new String[numPrompts];
            for (int i = 0; i < numPrompts; i++) {
                result[i] = password;
            }
            return result;
        }

    }

}
