/*
 * Reads a byte stream on its own thread and holds what arrives for callers that poll. run adds
 * each byte to buff under this object's lock and also posts it to the handler.
 * bytesToHexToTwoString drains buff into one binary string and copies the same bytes into buff2.
 * Getbyte takes the first byte of buff2 and discards the rest. getByteArray, getResult and
 * formatResult read buff without draining it, so they only see bytes received since the last
 * drain.
 */
package com.ixlaro.tosrblue.command;

import android.os.Handler;

import com.ixlaro.tosrblue.Util;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;

public class ATCommandInput extends Thread {

	private String prefix = null;
	private String suffix = null;
	private InputStream in = null;
	protected ArrayList<Byte> buff = null;
	protected ArrayList<Byte> buff2 = null;
	/**
	 * Set from another thread by cancle. It is checked only after read() returns, so a read that
	 * is blocking ends only when a byte arrives or the stream fails.
	 */
	private volatile boolean stop = false;
	Handler handler;
	public ATCommandInput(InputStream in, String prefix, String suffix,Handler handler)	{
		this.in = in;
		this.buff = new ArrayList<Byte>();
		this.buff2 = new ArrayList<Byte>();
		this.prefix = prefix;
		this.suffix = suffix;
		this.handler = handler;
	}

	public void run() {
		super.run();
	    readResult();
	}

	/**
	 * The lock is taken only to change buff, so other synchronized methods of this object run
	 * while read() waits.
	 */
	protected void readResult()  {
		synchronized (this) {
			buff.clear();
		}
		int result ;
		byte tmp;
		try {
			// End of stream (-1) or an IOException, for example when the socket is closed, ends
			// the loop and the thread without any report.
			while ((result = this.in.read()) != -1) {
				if(stop == true)
					break;

				tmp = (byte) result;
				synchronized (this) {
					this.buff.add(tmp);
				}
				// every received byte is also posted to the handler (what 102, arg1 4)
				handler.obtainMessage(Util.BT_DATA,4, result).sendToTarget();
			}
		} catch (IOException e) {
		}
	
	}
	//将字节转换为二进制（行）
	public synchronized String bytesToHexToTwoString(){  
        String str="";
        String binaryString= "";
        int length;
        // Returns null when nothing has arrived since the last drain.
        if(buff!=null&&buff.size()>0){
        length = buff.size();
        for (int i = 0; i < length; i++) {
            // The mask makes the byte unsigned: byte -1 becomes 255, which gives "ff". Values
            // below 16 get a leading 0, so 5 gives "05".
            int v = buff.get(i) & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                str += 0;
            }
            str += hv;
        buff2.add(buff.get(i));
        }
        
        buff.clear();
        // Any number of bytes fits. Example: bytes 0x01 0x05 give "0105", 261, "100000101".
        BigInteger c = new BigInteger(str,16);
		// Leading zero bits are dropped, so the byte count can't be recovered from the string's
		// length. Bytes that are all zero give "0".
		binaryString = c.toString(2);
        return binaryString;
        }
        return null;
        } 
	/**
	 * Returns 0 both when buff2 is empty and when its first byte is 0. Because buff2 is cleared,
	 * later calls return 0 until bytesToHexToTwoString refills it.
	 */
	public synchronized byte Getbyte(){
		byte get = 0;
		if(buff2.size()>0){
			get = buff2.get(0) ;
			
		}
		buff2.clear();
		return get;
	}
	public void cancle(){
		stop = true;
	}
	/**
	 * This method returns the byte array of the response
	 */
	public synchronized byte[] getByteArray()	{
		byte[] result = new byte[this.buff.size()];
		for (int i=0; i < this.buff.size(); i++)
			result[i] = this.buff.get(i).byteValue();
		return result;
	}

	public String getResult()	{
		return new String(getByteArray());
	}

	public String formatResult() {
		String res = getResult();

		// Keeps the text before the first carriage return and removes spaces, so "OK 1\r>" becomes
		// "OK1".
		return res.split("\r")[0].replace(" ", "");
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public InputStream getIn() {
		return in;
	}

	public void setIn(InputStream in) {
		this.in = in;
	}

	public ArrayList<Byte> getBuff() {
		return buff;
	}

	public void setBuff(ArrayList<Byte> buff) {
		this.buff = buff;
	}
}
