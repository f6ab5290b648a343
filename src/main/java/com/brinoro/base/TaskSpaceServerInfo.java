package com.brinoro.base;

import java.io.Serializable;
import java.net.UnknownHostException;

/**
 * This class represents a TaskSpace Server
 */
public class TaskSpaceServerInfo extends ServerInfo implements Serializable
{
   /**
    * @param hostName The host name of the TaskSpace.
    * @param port The port of the TaskSpace.
    * @param objectName The objectName of the TaskSpace.
    * @throws UnknownHostException
    */
   public TaskSpaceServerInfo(String hostName, int port, String objectName)
      throws UnknownHostException
   {
      super(hostName, port, objectName);
   }
   
   /**
    * @param port The port of the TaskSpace.
    * @param objectName The objectName of the TaskSpace.
    * @throws UnknownHostException
    */
   public TaskSpaceServerInfo(int port, String objectName)
   throws UnknownHostException
   {
      super(port, objectName);
   }

   /**
    * Type code 2 identifies a TaskSpace server and must stay distinct from the manager server's 1.
    */
   public int getServerType()
   {
      return 2;
   }

   public String getServerTypeAsString()
   {
      return TASKSPACE_SERVER_STRING;
   }
}
