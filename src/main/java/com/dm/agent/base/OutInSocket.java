/*
 * Declares the connection contract shared by both socket wrappers: exchanging ints and serialized
 * objects, setting a read timeout, flushing and closing.
 */
package com.dm.agent.base;

public interface OutInSocket
{
    public  int  readInt ()   throws  Exception;
    public Object readObject()  throws  Exception;
    public void  writeInt (int   intData)  throws  Exception;
    public void  writeObject(Object  object)  throws  Exception;
    public void  setSoTimeout(int time) throws Exception;
    public void  flush ()  throws  Exception;
    public void  close ()  throws Exception;
}
