/*
 * Contract for a packet backed by a byte array that reports its header length and total length.
 */
package com.dm.net;

public interface DmPacket {

	int getHeadLength();

	int getLength();

	void setData(byte[] data);

	byte[] getData();

}
