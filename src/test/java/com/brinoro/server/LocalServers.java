package com.brinoro.server;

import com.brinoro.base.NamingRef;
import com.brinoro.base.NamingServerInfo;
import com.brinoro.base.TaskSpaceServerInfo;
import com.brinoro.base.WorkerManagerServerInfo;
import com.brinoro.license.LicenseHandler;
import com.brinoro.naming.NamingServerImpl;
import com.brinoro.session.Session;
import com.brinoro.taskspace.TaskSpaceImpl;
import com.brinoro.worker.WorkerManagerImpl;

import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.TimeUnit;

/**
 * Test support: the naming server, task space and worker manager in the test JVM, as their mains
 * start them in standalone mode, sharing one registry on a free 127.0.0.1 port, which is set as
 * naming.port. Needs brinoro.standalone, java.rmi.server.ignoreStubClasses and
 * java.rmi.server.hostname=127.0.0.1 set when the JVM starts (see the Surefire settings).
 */
public class LocalServers implements AutoCloseable {

    public final int port;
    public final WorkerManagerImpl manager;
    private final Registry registry;
    private final NamingServerImpl naming;
    private final TaskSpaceImpl taskSpace;

    public LocalServers() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        System.setProperty("naming.port", String.valueOf(port));
        registry = LocateRegistry.createRegistry(port);
        naming = new NamingServerImpl(new NamingServerInfo(null, port, NamingServerImpl.SERVER_NAME),
                LicenseHandler.readAndCheckLicense("4.0", "127.0.0.1", port));
        Naming.bind(naming.getServerInfo().getLocalURL(), naming);
        // the servers below sign in through the session's naming reference, which may still hold
        // the naming server of an earlier test
        Session.getSession().setNamingRef(new NamingRef());
        Session.getSession().getNamingRef().connect();
        taskSpace = new TaskSpaceImpl(new TaskSpaceServerInfo(null, port, TaskSpaceImpl.SERVER_NAME), true);
        Naming.bind(taskSpace.getServerInfo().getLocalURL(), taskSpace);
        Constructor<WorkerManagerImpl> ctor =
                WorkerManagerImpl.class.getDeclaredConstructor(WorkerManagerServerInfo.class);
        ctor.setAccessible(true);
        manager = ctor.newInstance(new WorkerManagerServerInfo(null, port, WorkerManagerImpl.SERVER_NAME));
        Naming.rebind(manager.getServerInfo().getLocalURL(), manager);
    }

    /**
     * Kills the workers, waits for their JVMs to end and unexports the servers and the registry.
     */
    public void close() throws Exception {
        manager.killWorkers();
        for (ProcessHandle worker : ProcessHandle.current().children().toList()) {
            worker.onExit().get(10, TimeUnit.SECONDS);
        }
        UnicastRemoteObject.unexportObject(manager, true);
        UnicastRemoteObject.unexportObject(taskSpace, true);
        UnicastRemoteObject.unexportObject(naming, true);
        UnicastRemoteObject.unexportObject(registry, true);
    }
}
