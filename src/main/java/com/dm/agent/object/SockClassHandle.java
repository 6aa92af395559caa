/*
 * Is itself a Socket and exchanges serialized objects and ints, either over a connection it opens
 * to a server name and port or over another Socket it wraps. The socket field is this in the first
 * case and the wrapped socket in the second, where the inherited Socket stays unconnected.
 */
package com.dm.agent.object;

import com.dm.agent.base.OutInSocket;
import com.dm.agent.util.Tools;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketException;

public  class  SockClassHandle extends Socket  implements  OutInSocket
{
    private ObjectOutputStream outStream = null;
    private ObjectInputStream  inStream  = null;
    // 实际通信的socket：由服务器名和端口创建时就是自身
    private Socket socket = this;
    public  SockClassHandle(String server,int port) throws Exception
  {
    super(server ,port);
    // The output stream is created before the input stream because the ObjectInputStream
    // constructor blocks until it reads the header written by the peer's ObjectOutputStream.
    outStream = new ObjectOutputStream(super.getOutputStream());
    inStream  = new ObjectInputStream(super.getInputStream());
    inStream.setObjectInputFilter(SockHandle.FILTER);
  }

  public  SockClassHandle(Socket sock) throws Exception
  {
    socket = sock;
    outStream = new ObjectOutputStream(sock.getOutputStream());
    inStream  = new ObjectInputStream(sock.getInputStream());
    inStream.setObjectInputFilter(SockHandle.FILTER);
  }

  public void  setSoTimeout(int time) throws SocketException
  {
    if(socket == this)
      super.setSoTimeout(time);
    else
      socket.setSoTimeout(time);
  }


  public int  readInt () throws Exception
  {
    return  inStream.readInt();
  }

  public Object  readObject() throws Exception
  {
    return inStream.readObject();
  }

  public void  writeInt (int intData) throws Exception
  {
    outStream.writeInt(intData);
  }

  public void  writeObject(Object object) throws Exception
  {
    outStream.writeObject(object);
  }

  public void  flush () throws Exception
  {
    outStream.flush();
  }

  public void  close () throws IOException
  {
    // Errors while closing are printed and swallowed, and the streams are set to null afterwards,
    // so any later read or write throws NullPointerException.
    try
    {
       outStream.close();
       inStream.close();
       if(socket != this)
         socket.close();
       super.close();
    }
    catch(Exception es)
    {
      Tools.printException(es);
    }
    inStream=null;
    outStream=null;
  }

}
