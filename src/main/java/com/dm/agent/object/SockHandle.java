/*
 * Wraps a connected Socket to exchange ints and serialized objects, and holds the class filter
 * that both socket wrappers use. close shuts both streams and the socket and drops all three
 * references, so the handle cannot be reused.
 */
package com.dm.agent.object;

import com.dm.agent.base.OutInSocket;

import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

public class SockHandle  implements  OutInSocket
{
    private Socket  socket;
    private ObjectOutputStream outStream = null;
    private ObjectInputStream  inStream  = null;
    // 只接受作业信息类及其字段的类型
    static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter(
        "com.dm.agent.object.*;java.lang.String;java.lang.StringBuffer;java.util.Date;java.sql.Date;java.sql.Time;java.sql.Timestamp;!*");

    public SockHandle(String server, int port) throws Exception
    {
        this(new Socket(server, port));
    }


    public  SockHandle(Socket sock) throws Exception
    {
        socket = sock;
        try
        {
            outStream = new ObjectOutputStream(socket.getOutputStream());
            inStream  = new ObjectInputStream(socket.getInputStream());
        }
        catch (Exception es)
        {
            // If either stream cannot be created, the socket is closed before the error is
            // rethrown, so a failed constructor leaves no connection open.
            socket.close();
            throw es;
        }
        inStream.setObjectInputFilter(FILTER);
    }

    public void setSoTimeout(int time) throws Exception
    {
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

    public void  close () throws Exception
    {
       outStream.close();
       inStream.close();
       socket.close();
       inStream=null;
       outStream=null;
       socket=null;
    }

}
