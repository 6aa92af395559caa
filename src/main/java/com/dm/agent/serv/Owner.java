/*
 * Converts strings to and from a reversible byte form: getWrite inverts every bit of each char,
 * rotates it left by rotation bits and splits it into two big-endian bytes, and getRead joins the
 * byte pairs back into chars, rotates them right and inverts them again. The byte-array methods
 * apply the same kind of steps to single bytes in place. main runs one round trip on a sample
 * string and prints both ends.
 */
package com.dm.agent.serv;

/**
 * 位运算（所谓位运算，就是直接对整数在内存中的二进制位进行操作）  
 */
public class Owner {
	
	/**
	 * Shift used by every rotation; encoding and decoding must use the same value for the round
	 * trip to hold.
	 */
	private static int rotation     = 5;
	
	/**
	 * Reverses encodeText step by step: rotate right first, then XOR with 0xFFFF to invert every
	 * bit.
	 */
	private static String decodeText(String txt) {
		StringBuffer decode = new StringBuffer();
		for (int i = 0; i < txt.length(); i ++) {
			char t = txt.charAt(i);
			
			t = rotateRightChar(t, rotation); // 循环右移
			t = (char) (t ^ 0XFFFF);          // 取反
			decode.append(t);
		}
		
		return decode.toString();
	}

	/**
	 * Example: 'A' (0x0041) XOR 0xFFFF gives 0xFFBE, and rotating that left by 5 gives 0xF7DF.
	 */
	private static String encodeText(String txt) {
		StringBuffer encode = new StringBuffer();
		for (int i = 0; i < txt.length(); i ++) {
			char t = txt.charAt(i);
			
			t = (char) (t ^ 0XFFFF);
			t = rotateLeftChar(t, rotation); // 循环左移
			encode.append(t);
		}
		
		return encode.toString();
	}
	
	/**
	 * Works on the given array in place and returns it, applying rotate left and then XOR 0xFF,
	 * the reverse order of encodeBytes.
	 */
	private static byte[] decodeBytes(byte[] txtbits) {
		
		for (int i = 0; i < txtbits.length; i ++) {
			txtbits[i] = rotateLeftByte(txtbits[i], rotation);
			txtbits[i] = (byte) (txtbits[i] ^ 0XFF);
		}
		
		return txtbits;
	}

	/**
	 * In place: XOR with 0xFF, then rotate right.
	 */
	private static byte[] encodeBytes(byte[] txtbits) {
		
		for (int i = 0; i < txtbits.length; i ++) {
			txtbits[i] = (byte) (txtbits[i] ^ 0XFF);
			txtbits[i] = rotateRightByte(txtbits[i], rotation);
		}
		
		return txtbits;
	}
	
	// 循环右移
	private static byte rotateRightByte(byte ch, int num) {
		for (int j = 0; j < num; j ++) {
			byte wei     = (byte) (ch & 1);    // 得到最后一位
			ch           = (byte) (ch >>> 1);
			if ( wei == 1) {
				ch = (byte) (ch | 0X80);
			}
		}
		return ch;
	}
	
	// 循环左移
	private static byte rotateLeftByte(byte ch, int num) {
		for (int j = 0; j < num; j ++) {
			byte wei     = (byte) (ch & 0X80);            // 取到第一个Bit
			wei          = (byte) ((wei >>> 7) & 1);// 右移到最后一位,与运算
			ch           = (byte) (ch << 1);              // 加密字符左移一位
			if (wei == 1) {
				ch = (byte) (ch | 1);
			}
		}
		return ch;
	}
	
	// 循环右移
	private static char rotateRightChar(char ch, int num) {
		for (int j = 0; j < num; j ++) { // 每次循环，向右移动一位
		    char wei     = (char) (ch & 1);    // 得到最后一位
		    ch           = (char) (ch >>> 1);
			if ( wei == 1) {
				ch = (char) (ch | 0X8000);
			}
		}
		
		return ch;
	}
	
	// 循环左移
	private static char rotateLeftChar(char ch, int num) {
		for (int j = 0; j < num; j ++) { // 每次循环，向左移动一位
		    char wei     = (char) (ch & 0X8000);            // 取到第一个Bit
		    wei          = (char) ((wei >>> 15) & 1);// 右移到最后一位,与运算
		    ch           = (char) (ch << 1);              // 加密字符左移一位
			if (wei == 1) {
				ch = (char) (ch | 1);
			}
		}
		return ch;
	}
	
	/**
	 * Input needs an even length, as getWrite produces, because fromBytes reads two bytes per char
	 * and an odd last byte indexes past the end.
	 */
	public static String getRead(byte[] txt) {
        String bak = fromBytes(txt);
        return decodeText(bak);	
	}
      
    /**
     * The result has twice as many bytes as the string has chars.
     */
    public static byte[] getWrite(String txt) {
    	String bak = new String(txt);
    	byte[] bit = toBytes(encodeText(bak));
    	return bit;	
    }
    
//  将byte[]转换成long类型，off位置之前的不算  
    private static long bytesToLong(byte[] b,int off,int len){    
        long n = 0;  
        for(int i=0;i<len;i++){      
            long m = 0xff&b[off+i];  
            n = (m | (n<<8));   
        }  
        return n;  
    }  
    // 取off位置的一个字节
    private static byte byteAt(byte [] b,int off){  
        byte n = (byte)(0xff&bytesToLong(b,off,1));  
        return n;  
    }  
     
//    将字符串转换成字节数组
    private static byte[] toBytes(String txt) {
      // High byte first, so 'A' becomes 0x00, 0x41.
      byte[] bittxt = new byte[txt.length() * 2];  // 定义字节数组
      int j  = 0;
      for (int i = 0; i < txt.length(); i++) {
    	  char t = txt.charAt(i);
    	  bittxt[j] = (byte)((t & 0xff00) >> 8);   // 拿出来字符的高8位
    	  bittxt[j + 1] = (byte)(t & 0XFF);        // 拿出来字符的低8位
    	  j = j + 2;
      }
      return bittxt;
    }
    
//  将byte [] 二进制转换成字符串
    private static String fromBytes(byte[] bittxt) {
	  StringBuffer txt = new StringBuffer();       // 字符串缓冲
	  int j = 0;
	  for (int i=0; i < bittxt.length; i = i + 2) {
		   // Masking both bytes undoes sign extension, so each pair gives back the original char.
		   char t = (char) (((bittxt[i] << 8) & 0xff00 ) | (bittxt[i + 1] &0xff));
		  txt.append(t);
	  }
	
	  return txt.toString();
    }
	
    public static void main(String[] args) {
    	   String txt = "Hello,你好，我是研究生,sf_bak_full:进行完全备份，参数说明：\tdev_id：设备号，若备份到缺省设备，可为－1；";
    	   byte[] encode = getWrite(txt);
      
           String decode = getRead(encode);
     
           // Printing the array shows its identity string, not its contents.
           System.out.println("encode = " + encode);
           System.out.println("decode = " + decode);
    }
    
}
