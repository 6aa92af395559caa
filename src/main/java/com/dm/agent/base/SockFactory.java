/*
 * Builds an OutInSocket, either by connecting to a server name and port or by wrapping an already
 * connected Socket.
 */
package com.dm.agent.base;

import com.dm.agent.object.SockClassHandle;
import com.dm.agent.object.SockHandle;

import java.net.Socket;

public  class  SockFactory
{

  public static OutInSocket createSock(String server,int port,int type) throws Exception
  {
      // Type 1 gives a SockClassHandle and type 2 a SockHandle; any other value, such as 0 or 3,
      // throws "error params".
      if(type==1)
        return new SockClassHandle( server, port);
      else if(type==2)
        return new SockHandle( server, port);
      else
          throw new Exception("error params");
  }
  /**
   * Without a type the result is a SockHandle, the same as passing type 2.
   */
  public static OutInSocket createSock(String server,int port) throws Exception
  {
        return new SockHandle( server, port);
  }

  public static OutInSocket createSock(Socket socket,int type) throws Exception
  {
      if(type==1)
        return new SockClassHandle( socket );
      else if(type==2)
        return new SockHandle( socket);
      else
          throw new Exception("error params");
  }
  public static OutInSocket createSock(Socket socket) throws Exception
  {
        return new SockHandle( socket);
  }

}
