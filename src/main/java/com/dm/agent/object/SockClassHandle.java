package com.dm.agent.object;

import com.dm.agent.base.OutInSocket;
import com.dm.agent.util.Tools;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

public  class  SockClassHandle extends Socket  implements  OutInSocket
{
    private ObjectOutputStream outStream = null;
    private ObjectInputStream  inStream  = null;
    public  SockClassHandle(String server,int port) throws Exception
  {
    super(server ,port);
    outStream = new ObjectOutputStream(super.getOutputStream());
    inStream  = new ObjectInputStream(super.getInputStream());
  }

  public  SockClassHandle(Socket sock) throws Exception
  {
    outStream = new ObjectOutputStream(sock.getOutputStream());
    inStream  = new ObjectInputStream(sock.getInputStream());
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
    try
    {
       outStream.close();
       inStream.close();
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
