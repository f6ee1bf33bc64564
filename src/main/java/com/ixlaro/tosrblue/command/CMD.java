package com.ixlaro.tosrblue.command;

import com.ixlaro.tosrblue.io.ATConnectThread;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * Thread that writes a single command string to the output stream
 * 
 */
public class CMD extends Thread {
	private OutputStream out;
	private String cmdString;
	protected ATConnectThread connectThread = null;
	/**
	 * Default CMD constructor
	 */
	public CMD(String cmdtring) {
		this.cmdString = cmdtring;
	}
	
	protected void sendCmd(String cmd) throws IOException {
		// CR and LF are appended in hex, as the bytes 0D 0A.
		String tmpQ = cmd + "0D0A";
		out.write(hexStringToBytes(tmpQ));	
		out.flush();
	}
	
	public void run() {
		try {
			sendCmd(this.cmdString);
		} catch(Exception e) {
		}
	}
	public byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		hexString = hexString.toUpperCase();
		// Length is halved, so an odd trailing character is ignored.
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	private byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
}
