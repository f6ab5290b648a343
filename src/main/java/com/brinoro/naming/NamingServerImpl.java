/*
 * Runs an RMI naming service where managers, taskspaces and other servers register, and where
 * managers report their worker and thread counts against the licensed thread limit. The registered
 * servers and the totals are shared state guarded by the object lock; every 30 seconds a timer
 * hands a snapshot of the servers to a thread pool, which pings each one and removes those that
 * fail. Load-test start and stop calls are forwarded to an optional NamingLogHandler, and a
 * running test blocks changes to the thread limit. startServer() builds the server info from
 * system properties, checks the license, creates the registry, binds the service and may report
 * the address to a license manager.
 */
package com.brinoro.naming;

import com.brinoro.base.NamingException;
import com.brinoro.base.NamingLogEvent;
import com.brinoro.base.NamingServer;
import com.brinoro.base.NamingServerInfo;
import com.brinoro.base.PureRemoteServer;
import com.brinoro.base.ServerInfo;
import com.brinoro.license.LicenseHandler;
import com.brinoro.license.LicenseInfo;
import com.brinoro.server.PropertiesUpdater;
import com.brinoro.server.PureRemoteServerImpl;
import com.brinoro.session.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import se.pureit.util.i18n.I18N;

/**
 * This is the actual Naming service implementation. Managers can register and deregister
 * (theirself and their workers...), license info can be retreived, etc.
 */
public class NamingServerImpl extends PureRemoteServerImpl implements NamingServer, Serializable 
{
    /** The predefined name for this server */
    public static final String SERVER_NAME = "NamingServer";
    /** Log file location */
    private static final String LOG_FILE = "log/naming_log.xml";
    
    // all registered servers: managers, db wrappers...
    private Vector<ServerInfo> servers;
    // the actual license info read on startup
    private LicenseInfo licenseInfo;
    
    // current count of workers and threads
    private Hashtable<ServerInfo, ManagerCount> count;
    /**
     * Totals across all registered managers; numThreads is compared with the licensed thread count
     * in registerWorkers.
     */
    private int numManagers;
    private int numWorkers;
    private int numThreads;
    
    // use callbacks to check servers...
    private static boolean useCallback = true;
    
    // Events logger
    private NamingLogHandler logHandler;
    /**
     * While true, overrideNumThreads is rejected.
     */
    private boolean loadTestRunning;
    
    private Timer checkServersTimer;
    private static final int CHECK_SERVERS_INTERVAL = 30; // Seconds
    
    /**
     * Server checks run here rather than on the timer thread, so slow pings do not delay the
     * timer.
     */
    private Executor threadPool = Executors.newCachedThreadPool();
    
    /**
     * Counters and collections are set up before the timer starts, since the timer reads the
     * server list; the shutdown hook cancels the timer when the JVM exits.
     */
    public NamingServerImpl(NamingServerInfo serverInfo, LicenseInfo licenseInfo) throws NamingException, RemoteException
    {
      super(serverInfo, false);
      servers = new Vector<ServerInfo>(32); // well, should really be enough?!
      
      this.licenseInfo = licenseInfo;
      // init
      numManagers = 0;
      numWorkers = 0;
      numThreads = 0;
      count = new Hashtable<ServerInfo, NamingServerImpl.ManagerCount>();
      
      // start logger
      initLogging();
      
      // start timer
      startCheckServersTimer();
      Runtime.getRuntime().addShutdownHook(new Thread() 
      {
        public void run() 
        {
          shutdown();
        }	    
      });
    }
    
    // -------------- Implementation of NamingServer as seen from the outside
    
    public synchronized void addServer(ServerInfo server) throws RemoteException
    {
      // licensing...
      //
      traceMessage("addServer:\n{0}", server);
      
      if (licenseInfo.isFree() && !(server.getHostAdress().equals("127.0.0.1"))) 
      {
        throw new RemoteException(getMessage("notLocal"));
      }
      
      // more than 1 taskspace is not allowed...
      if (server.getServerType() == ServerInfo.TASKSPACE_SERVER) 
      {
        // c'mon.. just ONE TaskSpace allowed...
        Enumeration<ServerInfo> e = servers.elements();
        // Only one taskspace may exist; the same taskspace registering again passes this check and
        // is replaced below.
        while (e.hasMoreElements()) {
          ServerInfo oldServer = e.nextElement();
          if (oldServer.getServerType() == ServerInfo.TASKSPACE_SERVER) 
          {
            if (!oldServer.equals(server)) 
            {
              throw new RemoteException(getMessage("cantRegisterTaskspace") + oldServer.getHostAdress());
            }
          }
        }
      }
      
      // ok, add...
      if (servers.contains(server)) 
      {
        // A repeat registration first removes the old entry, which subtracts that manager's
        // workers and threads. Example: a manager with 4 workers and 8 threads registers again,
        // the totals drop by 4 and 8, and it starts over with a count of 0 and 0.
        try 
        {
          doRemoveServer(server);
        } 
        catch (NamingException ne) 
        {
          throw new RemoteException(getMessage("cantRemoveServer") + ne.getMessage());
        }
      }
      
      // Only managers get a count entry; other server types are kept only in the list.
      if (server.getServerType() == ServerInfo.MANAGER_SERVER) 
      {
        ManagerCount mgrCount = new ManagerCount(0, 0);
        count.put(server, mgrCount);
        numManagers++;
      }
      
      // ok, really add...
      servers.addElement(server);
      traceMessage("currently registered servers: managers: {0} workers: {1} threads: {2} ", Integer.valueOf(numManagers), Integer.valueOf(numWorkers), Integer.valueOf(numThreads));
    }
    
    public synchronized void removeServer(ServerInfo server) throws RemoteException 
    {
      traceMessage("removeServer:\n{0}", server);
      try 
      {
        doRemoveServer(server);
      } 
      catch (NamingException ne) 
      {
        throw new RemoteException(ne.getMessage());
      }
      traceMessage("currently registered servers: managers: {0} workers: {1} threads: {2} ", Integer.valueOf(numManagers), Integer.valueOf(numWorkers), Integer.valueOf(numThreads));
    }
    
    public synchronized boolean isServerRegistered(ServerInfo server) throws RemoteException 
    {
      traceMessage("isServerRegistered: {0}':'{1} ({2})", server.getHostAdress(), Integer.toString(server.getPort()), server.getServerTypeAsString());
      return servers.contains(server);
    }
    
    /**
     * The license check comes before any total changes. Example: limit 10, 8 threads in use, a
     * request for 3 gives 11 and is rejected with nothing changed.
     */
    public synchronized void registerWorkers(ServerInfo server, int noOfWorkers, int noOfThreads) throws RemoteException
    {
      traceMessage("Register workers: {0} threads: {1} from server:\n{2}", Integer.valueOf(noOfWorkers), Integer.valueOf(noOfThreads), server);
      
      // check if licence ok?
      if (numThreads + noOfThreads > licenseInfo.getNumThreads()) 
      {
        String msg = getMessage("licenseViolation") + ": " + getMessage("tooManyThreads");
        traceMessage(msg);
        throw new RemoteException(msg);
      }
      // ok, save
      numWorkers += noOfWorkers;
      numThreads += noOfThreads;
      
      ManagerCount mgrCount = (ManagerCount) count.get(server);
      if (mgrCount != null) 
      {
        mgrCount.workers += noOfWorkers;
        mgrCount.threads += noOfThreads;
      } 
      else 
      {
        traceMessage("registerWorkers: internal error: call from non-registered manager");
      }
      traceMessage("currently registered servers: managers: {0} workers: {1} threads: {2} ", Integer.valueOf(numManagers), Integer.valueOf(numWorkers), Integer.valueOf(numThreads));
    }
    
    public synchronized void deregisterWorkers(ServerInfo server, int noOfWorkers, int noOfThreads) throws RemoteException
    {
      traceMessage("De-register workers: {0} threads: {1} from server:\n{2}", Integer.valueOf(noOfWorkers), Integer.valueOf(noOfThreads), server);
      
      numWorkers -= noOfWorkers;
      numThreads -= noOfThreads;
      
      // Subtracts from both the totals and the per-manager record, mirroring registerWorkers; no
      // license check is needed when counts go down.
      ManagerCount mgrCount = (ManagerCount) count.get(server);
      
      if (mgrCount != null) 
      {
        mgrCount.workers -= noOfWorkers;
        mgrCount.threads -= noOfThreads;
      } 
      else 
      {
        traceMessage("deregisterWorkers: internal error: call from non-registered manager");
      }
      traceMessage("currently registered servers: managers: {0} workers: {1} threads: {2} ", Integer.valueOf(numManagers), Integer.valueOf(numWorkers), Integer.valueOf(numThreads));
    }
    
    /**
     * Returns a new Vector built by getServers, so callers cannot change the registered list.
     */
    public Vector<ServerInfo> getManagers() throws RemoteException 
    {
      traceMessage("getManagers...");
      
      return getServers(ServerInfo.MANAGER_SERVER);
    }
    
    public Vector getTaskSpaces() throws RemoteException 
    {
      traceMessage("getTaskSpaces...");
      return getServers(ServerInfo.TASKSPACE_SERVER);
    }
    
    public LicenseInfo getLicenseInfo() throws RemoteException 
    {
      traceMessage("getLicenseInfo...");
      return licenseInfo;
    }
    /**
     * Returns null when this server has no server info.
     */
    public Properties getServerProperties() throws RemoteException 
    {
      traceMessage("getServerProperties...");
      ServerInfo info = getServerInfo();
      if(info == null) 
      {
        return null;
      }
      return info.getProperties();
    }
    
    /**
     * logHandler is null unless naming.logging was set, and then only the flag changes.
     */
    public synchronized void loadTestStarted() throws RemoteException 
    {
      loadTestRunning = true;
      if(logHandler != null) 
      {
        logHandler.logStarted();
      }
    }
    public synchronized void loadTestStopped() throws RemoteException 
    {
      loadTestRunning = false;
      if(logHandler != null) 
      {
        logHandler.logStopped();
      }
    }
    public synchronized boolean isLoadTestRunning() throws RemoteException 
    {
      return loadTestRunning;
    }
    /**
     * Not synchronized; the log files are read directly through the handler.
     */
    public NamingLogEvent[] getLogEvents(long from, long to, int max) throws RemoteException 
    {
      if(logHandler == null) 
      {
        throw new RemoteException("Logging not initialized");
      }
      return logHandler.getLogEvents(from, to, max);
    }
    
    /**
     * The licensed thread count cannot change in the middle of a load test.
     */
    public synchronized void overrideNumThreads(int numThreads) throws RemoteException 
    {
      if (loadTestRunning) 
      {
        throw new RemoteException(getMessage("loadTestRunning"));
      }
      licenseInfo.overrideNumThreads(numThreads);
    }
    
    public void registerWithLicenseManager(String licenseManagerURL) throws RemoteException
    {
      // Nothing is done when the URL equals the one in the naming.licensemanager.url system
      // property; otherwise it is stored with PropertiesUpdater.
      String currentURL = System.getProperty("naming.licensemanager.url");
      if (currentURL != null && currentURL.equals(licenseManagerURL)) 
      {
        return;
      }
      try 
      {
        new PropertiesUpdater().updateBrinoRoProperties("naming.licensemanager.url", licenseManagerURL);
      } 
      catch (IOException e) 
      {
        throw new RemoteException(getMessage("cantRegisterLicenseManager")+ e.getMessage());
      }
    }
    
    // ------------- (Implementation) private part
    private void initLogging() 
    {
      // Boolean.getBoolean is true only when the system property exists and equals "true",
      // ignoring case.
      if(Boolean.getBoolean("naming.logging"))
      {
        logHandler = new NamingLogHandler(LOG_FILE);
      }
    }
    
    /**
     * Server types are tested as bit flags, so a mask may combine several types; the result is a
     * new Vector in registration order.
     */
    public synchronized Vector<ServerInfo> getServers(int mask) throws RemoteException 
    {
      Vector<ServerInfo> tmp = new Vector<ServerInfo>(servers.size() );
      Enumeration<ServerInfo> e = servers.elements();
      while (e.hasMoreElements()) 
      {
        ServerInfo server = e.nextElement();
        if ((mask & server.getServerType()) != 0) 
        {
          tmp.addElement(server);
        }
      }
      return tmp;
    }
    
    // method without message, to use internally only
    private synchronized void doRemoveServer(ServerInfo server) throws NamingException 
    {
      // Removing a server that is not registered is a no-op, which covers a server already removed
      // by an earlier check or call.
      if (!servers.contains(server)) return;
      
      servers.removeElement(server);
      if (server.getServerType() == ServerInfo.MANAGER_SERVER) 
      {
        // Takes the manager's own worker and thread counts back out of the totals.
        ManagerCount mgrCount = (ManagerCount) count.remove(server);
        if(mgrCount != null) 
        {
          numManagers--;
          numWorkers -= mgrCount.workers;
          numThreads -= mgrCount.threads;
          traceMessage("Removing "+mgrCount.workers+" workers and "+mgrCount.threads+" threads");
        } 
        else 
        {
          traceMessage("doRemoveServer: internal error: manager without count removed..");
        }
      }
    }
    
    /**
     * Any failure, whether getting the remote object or pinging, counts as a dead server.
     */
    private boolean checkServer(ServerInfo serverInfo) 
    {
      try 
      {
        PureRemoteServer server = getRemoteServerObject(serverInfo);
        server.ping();
        return true;
      } 
      catch (Exception ex) 
      {
        return false;
      }
    }
    
    /**
     * Fetches the remote object once more after the first NamingException; a second failure is
     * passed on to the caller.
     */
    private PureRemoteServer getRemoteServerObject(ServerInfo serverInfo) throws NamingException
    {
      PureRemoteServer server;
      try 
      {
        server = (PureRemoteServer) serverInfo.getRemoteObject();
      } 
      catch (NamingException ex) 
      {
        // retry :)
        //
        traceMessage("Failed getting server remote object. Retrying...");
        server = (PureRemoteServer) serverInfo.getRemoteObject();
      }
      return server;
    }
    
    /**
     * Looks up localized text keyed by this class.
     */
    private static String getMessage(String type) 
    {
      return I18N.getString(NamingServerImpl.class, type);
    }
    
    private void shutdown() 
    {
      // speed up stop-procedure
      try 
      {
        if(checkServersTimer != null) 
        {
          // Cancelling stops further scheduled checks; a check already handed to the pool may
          // still run.
          checkServersTimer.cancel();
        }
      } 
      catch (Exception ex) 
      {
        // ignore
      }
    }
    
    private void startCheckServersTimer() 
    {
      if(useCallback) 
      {
        // The first check runs 30 * 1000 = 30000 ms after start, then every 30000 ms.
        checkServersTimer = new Timer("CheckServersTimer");
        checkServersTimer.schedule(new TimerTask() 
        {
          public void run() 
          {
            // Vector.toArray takes a copy, so each check works on a fixed snapshot while
            // registrations go on.
            threadPool.execute(new CheckServers(servers.toArray(new ServerInfo[0])));
          }
        }, CHECK_SERVERS_INTERVAL*1000, CHECK_SERVERS_INTERVAL*1000);
      }
    }
    
    /**
     * This Runnable is used to check if the servers in the NamingServers "database"
     * are still alive. If not, they are removed from the database.
     */
    private class CheckServers implements Runnable
    {
      /**
       * Snapshot of the servers at the time the timer fired.
       */
      private ServerInfo[] servers;
      
      public CheckServers(ServerInfo[] servers) 
      {
        this.servers = servers;
      }
      
      public void run() 
      {
        traceMessage("Check servers...");
        for (ServerInfo server : servers) 
        {
          if (checkServer(server)) 
          {
            traceMessage("Server ok: {0}':'{1} ({2})", server.getHostAdress(), Integer.toString(server.getPort()), server.getServerTypeAsString());
          } 
          else 
          {
            // not alive...
            traceMessage("Server: {0}':'{1} ({2}) dead? Removing. ", server.getHostAdress(), Integer.toString(server.getPort()), server.getServerTypeAsString());
            try 
            {
              // Runs on a pool thread and takes the server's lock inside doRemoveServer, so it is
              // serialized with the remote calls.
              doRemoveServer(server);
            } 
            catch (NamingException ne) 
            {
              traceMessage("Could not remove server: {0}':'{1} ({2}) : {3} ", server.getHostAdress(), Integer.toString(server.getPort()), server.getServerTypeAsString(), ne.getMessage());
            }
          }
        }
        traceMessage("Check servers...Done.");
      }
    }
    
    public static void startServer()
    {
      // useCallback stays true unless naming.callback is set; any value other than "true" turns
      // checks off.
      String parm = System.getProperty("naming.callback");
      if (parm != null) 
      {
        useCallback = Boolean.valueOf(parm).booleanValue();
      }
      
      int port = getPort("naming.port", 1099);
      // The registry port defaults to 1099; a service port of 0 lets the system choose any free
      // port.
      int servicePort = getPort("naming.service.port", 0); // 0 => use any available port
      String host = getHost("naming.host", null);
      
      NamingServerInfo serverInfo = null;
      try 
      {
        if (host != null)
        {
          serverInfo = new NamingServerInfo(host, port, SERVER_NAME);
        }
        else
        {
          serverInfo = new NamingServerInfo(port, SERVER_NAME);
        }

        // The license is checked against the host found here, before standalone mode replaces the
        // server info with one built with a null host.
        String licensedHost = serverInfo.getHostAdress();

        if(Session.IS_STANDALONE)
        {
          serverInfo = new NamingServerInfo(null, port, SERVER_NAME);
        }

        serverInfo.setServicePort(servicePort);
        
        // handle licensing...
        //
        String version = getMessage("version");
        // A license with an error message is still used; the message is only printed.
        LicenseInfo licenseInfo = LicenseHandler.readAndCheckLicense(version, licensedHost, port);
        if (licenseInfo.getErrorMessage() != null) 
        {
          System.out.println("License Error: "+licenseInfo.getErrorMessage());
        }
        System.out.println(I18N.getString(NamingServerImpl.class, "licensedTo") + ": "+licenseInfo.getName()+", "+licenseInfo.getOrganization());
        // The exception thrown here is caught below and ends the process like any other startup
        // error.
        if (licenseInfo.isFree() && !Session.IS_STANDALONE) 
        {
          throw new NamingException(getMessage("freeMustBeStandalone"));
        }
        // update also with host address
        updateServerInfo(serverInfo);
        
        // The service is created before the registry on the same port, and is then bound under its
        // local URL.
        NamingServerImpl naming = new NamingServerImpl(serverInfo, licenseInfo);
        LocateRegistry.createRegistry(port);
        
        Naming.bind(naming.getServerInfo().getLocalURL(), naming);
        
        String licenseManagerURL = System.getProperty("naming.licensemanager.url");
        if(licenseManagerURL != null) 
        {
          // The server's host address and port are added as the ip and port query parameters.
          String activationURL = licenseManagerURL
            + "?ip="   + serverInfo.getHostAdress()
            + "&port=" + serverInfo.getPort();
          
          BufferedReader in = null;
          try
          {
            System.out.println("License Manager: " + licenseManagerURL);
            URLConnection conn = new URL(activationURL).openConnection();
            // Connection and read are each limited to 5000 ms; any failure is only printed and
            // startup goes on.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String activationResponse = in.readLine();
            System.out.println("Activation: " + activationResponse);
          } 
          catch(Exception e) 
          {
            System.out.println("Activation failed: " + e.getMessage());
          } 
          finally
          {
            if(in != null) 
            {
              try
              {
              in.close();
              } 
              catch(IOException ioe) 
              {
                // ignore
              }
            }
          } // end-try
        } // end-if
        System.out.println(naming.getServerInfo() + " is ready");
      } 
      catch (Exception e) 
      {
        // Any startup error shows a dialog with the server info known so far, which may be null,
        // and exits with status -1.
        showStartErrorDialog(serverInfo, e);
        System.exit(-1);
      }
    }
    
    public static void main(String[] argv)
    {
      startServer();
    }
    
    /**
     * Per-manager worker and thread counts, changed in place by registerWorkers and
     * deregisterWorkers and subtracted from the totals when the manager is removed.
     */
    private static class ManagerCount
    {
      int workers;
      int threads;
      
      ManagerCount(int workers, int threads) 
      {
        this.workers = workers;
        this.threads = threads;
      }
    }
} // end-NamingServerImpl
