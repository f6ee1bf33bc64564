package com.ixlaro.tosrblue.command;

import com.ixlaro.tosrblue.io.ATConnectThread;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Thread that writes one command to out, hex as its bytes and other text as it is; setOut must be
 * called before start().
 */
public class ATCommandOutput extends Thread {
	private OutputStream out;
	private String ATcontent = null;
	private String ATcommandDsc = null;
	private String ATcommandKey = null;
	protected ATConnectThread connectThread = null;
	public ATCommandOutput(String ATcontent, String ATcommandKey, String ATcommandDsc) {
		this.ATcontent = ATcontent;
		this.ATcommandDsc = ATcommandDsc;
		this.ATcommandKey = ATcommandKey;
	}
	
	/**
	 * Copy constructor used through reflection by ATConnectThread.getCopy.
	 */
	public ATCommandOutput (ATCommandOutput other) {
		this(other.ATcontent, other.ATcommandKey, other.ATcommandDsc);
	}
	
	/**
	 * A null or empty command makes hexStringToBytes return null, so write throws and run swallows
	 * it. A command with other than hex digits, such as "{G2101/4}", is written as its text.
	 */
	protected void sendCmd(String cmd) throws IOException {
		out.write(cmd != null && !cmd.matches("[0-9A-Fa-f]*") ? cmd.getBytes() : hexStringToBytes(cmd));
		out.flush();
	}
	
	public void run() {
		try {
			sendCmd(this.ATcontent);
		} catch(Exception e) {
		}
	}

	public String getATcommandDsc()
	{
		return this.ATcommandDsc;
	}
	
	public void setATcommandDsc(String ATcommand) {
		this.ATcommandDsc = ATcommand;	
	}

	public String getATcommandKey()
	{
		return this.ATcommandKey;
	}

	public void setATcommandKey(String obdCommandKey) {
		this.ATcommandKey = obdCommandKey;	
	}

	public String getATcontent() {
		return ATcontent;
	}

	public void setATcontent(String aTcontent) {
		ATcontent = aTcontent;
	}

	public OutputStream getOut() {
		return out;
	}

	public void setOut(OutputStream out) {
		this.out = out;
	}

	public CharSequence getDesc() {
		return null;
	}
	public ATConnectThread getConnectThread() {
		return connectThread;
	}

	public void setConnectThread(ATConnectThread connectThread) {
		this.connectThread = connectThread;
	}
	public byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		hexString = hexString.toUpperCase();
		// An odd trailing character is dropped, e.g. "ABC" sends only 0xAB.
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
		// Non-hex characters give -1, which after the shift and OR sets all bits, e.g. "G0"
		// becomes 0xF0 or worse.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
	
}
