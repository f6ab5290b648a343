package com.brinoro.base;

import java.io.Serializable;
import java.net.UnknownHostException;

/**
 * This class represents a WorkerManagerServer serverInfo. It holds the status of the workerServer errors.
 */
public class WorkerManagerServerInfo extends ServerInfo implements Serializable
{
   /**
    * Fixed so the serialized form stays compatible when the class changes.
    */
   private static final long serialVersionUID = 8743328100503421515L;
   
   public static final int STATUS_OK = 0;
   public static final int STATUS_ERROR = 1;
   public static final int STATUS_DEAD = 2;
   
   private static final int MAX_ERRORS = 5;
   
   /**
    * Error tracking is local and is not serialized. A deserialized copy starts with count 0,
    * status 0 (STATUS_OK) and no message.
    */
   private transient int errorCount = 0;
   private transient int status = STATUS_OK;
   private transient String lastErrorMsg;
   
   /**
    * @param hostName The host name of the WorkerManagerServer.
    * @param port The port of the WorkerManagerServer.
    * @param objectName The objectName of the WorkerManager.
    * @throws UnknownHostException
    */
   public WorkerManagerServerInfo(String hostName, int port, String objectName)
      throws UnknownHostException
   {
      super(hostName, port, objectName);
   }
   
   /**
    * @param port The port of the WorkerManagerServer.
    * @param objectName The objectName of the WorkerManager.
    * @throws UnknownHostException
    */
   public WorkerManagerServerInfo(int port, String objectName)
   throws UnknownHostException
   {
      super(port, objectName);
   }
   
   /**
    * Checks the status of this WorkerManagerServerInfo.
    * <p>
    * If an WorkerManager has exceeded more than 5 errors, it is
    * marked as dead.
    * </p>
    * @return Status of WorkerServerInfo.
    */
   public int getStatus()
   {
      return status;
   }
   
   /**
    * Reset status to ok and clear any error messages.
    */
   public void resetStatus()
   {
      lastErrorMsg = null;
      errorCount = 0;
      status = STATUS_OK;
   }

   /**
    * Set an error status for this WorkerManagerServerInfo.
    * 
    * <p>
    * If an WorkerManagerServerInfo has exceeded more than 5 errors, it is
    * marked as dead.
    * </p>
    * @param msg Error message
    */
   public void setErrorStatus(String msg)
   {
      lastErrorMsg = msg;
      ++errorCount;
      status = STATUS_ERROR;      
      // Dead only from the sixth error on, since five errors still leave ERROR. Only resetStatus
      // clears the count.
      if ( errorCount > MAX_ERRORS )
      {
         status = STATUS_DEAD;
      }
   }

   /**
    * @return the current server status as a string.
    */
   public String getStatusAsString()
   {
      switch ( status )
      {
         case STATUS_OK:
            return "Ok";            
         case STATUS_ERROR:
            return "Error";
         case STATUS_DEAD:
            return "Dead";
      }
      // Any unknown status gives an empty string.
      return "";
   }

   /**
    * @return Error message set for this serverInfo or null if none have been set.
    */
   public String getErrorMsg()
   {
      return lastErrorMsg;
   }
   
   public int getServerType()
   {
      // Type code 1 identifies a manager server; the TaskSpace server uses 2.
      return 1;
   }

   public String getServerTypeAsString()
   {
      return MANAGER_SERVER_STRING;
   }
}
