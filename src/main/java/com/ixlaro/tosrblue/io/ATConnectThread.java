/*
 * Owns one RFCOMM link to a Bluetooth device and the threads that use it. run connects through
 * startDevice and starts an ATCommandInput reader on the socket's input stream. It then waits for
 * the reader and for the last send thread to end, and always closes the socket. Sends writes
 * commands on separate threads, getData and getByteData poll the reader, and state changes reach
 * the handler as messages (what, state, -1). cancel and close stop the link by closing the socket.
 */
package com.ixlaro.tosrblue.io;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.ixlaro.tosrblue.ATConfigActivity;
import com.ixlaro.tosrblue.Bluemd;
import com.ixlaro.tosrblue.Util;
import com.ixlaro.tosrblue.command.ATCommandInput;
import com.ixlaro.tosrblue.command.ATCommandOutput;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.UUID;

public class ATConnectThread extends Thread {
	/**
	 * <pre>
	 * State messages (what 101):
	 *      none       -> 101,0
	 *      connecting -> 101,2
	 *      connected  -> 101,3
	 * </pre>
	 */
	protected static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	protected BluetoothDevice dev = null;
	protected BluetoothSocket sock = null;
	protected boolean stop = false;
	protected InputStream in = null;
	protected OutputStream out = null;
	Bluemd bluemd = null;
	protected ArrayList<ATCommandOutput> cmds = null;
	ATCommandInput cmdInput = null;
	private int mState = 0; 
	SendCommand aCommand = null ;
	protected  Context context;
	Handler handler;
	public ATConnectThread(BluetoothDevice dev,ArrayList<ATCommandOutput> cmds,Bluemd bluemd,Context context,Handler handler) {
		this.dev = dev;
		this.cmds = cmds;
		this.bluemd = bluemd;
		this.context = context;
		this.handler = handler;
		setState(Util.BT_STATE,Util.STATE_NONE);
	}

	public void startDevice() throws IOException, InterruptedException {
		setState(Util.BT_STATE,Util.STATE_CONNECTING);
		// connect() blocks until the link is up or throws. A failure goes to run's catch, which
		// reports STATE_NONE.
		sock = this.dev.createRfcommSocketToServiceRecord(MY_UUID);
		sock.connect();
 
		this.in = sock.getInputStream();
		this.out = sock.getOutputStream();
		
		setState(Util.BT_STATE,Util.STATE_CONNECTED);
	}

	public void run() {
		try	{
			startDevice();
			cmdInput = new ATCommandInput(in,"","",handler);
			runCommandInput(cmdInput);
			// After a one-second pause, run polls every 500 ms until the reader ends, which
			// happens once the stream ends or the socket is closed.
			Thread.sleep(1000);
			while (cmdInput.isAlive()) {
				Thread.sleep(500);
			}

			while (aCommand.isAlive()) {
				Thread.sleep(500);
			}
		}
		catch(Exception e)
		{
			setState(Util.BT_STATE,Util.STATE_NONE);
		}
		finally
		{
			close();
		}
	}
	private synchronized void setState(int what,int state) { 
		mState = state;  
		handler.obtainMessage(what, state, -1).sendToTarget();
	}	
		
	/**
	 * Sets the reader's flag and then closes the socket. Closing the socket is what wakes a read
	 * that is blocking.
	 */
	public void cancel() { 
		stop = true;
		if(cmdInput!=null&&cmdInput.isAlive()){
			cmdInput.cancle();
		}
		close();
	}
	public void SendCMDS(ATCommandOutput cmd){
		
		try {
			runCommand(cmd);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}
	public void close()	{
		try	{
			this.stop = true;
			// sock is null until startDevice runs. That exception is swallowed, like any failure
			// to close.
			this.sock.close();
		}
		catch(Exception e) {}
	}
	
	/**
	 * Looks up a public constructor that takes the runtime class itself. ATCommandOutput has one,
	 * but a subclass without it makes the lookup throw NoSuchMethodException.
	 */
	public static ATCommandOutput getCopy(ATCommandOutput cmd) throws IllegalArgumentException, SecurityException, InstantiationException, 
			IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		
		Class<? extends ATCommandOutput> clazz = cmd.getClass();
		Constructor<? extends ATCommandOutput> cons = clazz.getConstructor(clazz);
		ATCommandOutput newInstance = cons.newInstance(cmd);

		return newInstance;
	}
	
	public void runCommand(ATCommandOutput cmd) throws InterruptedException {
		// The stream must be set before start because the command's run writes to it straight
		// away. Before startDevice succeeds, the stream is null.
		cmd.setOut(this.out);
		cmd.setConnectThread(this);
		cmd.start();
	}
	public void runCommandInput(ATCommandInput cmd) throws InterruptedException {
		cmd.setIn(this.in);
		cmd.start();
	}
	public void Sends(ATCommandOutput cmd){
		// only one send at a time; requests arriving while one is running are dropped
		if (aCommand == null || !aCommand.isAlive()) {

			aCommand = new SendCommand(cmd);
			// The send thread runs one step above normal priority.
			aCommand.setPriority(Thread.NORM_PRIORITY + 1);
			aCommand.start();
			
		}
	}
	
	class SendCommand extends Thread{
		ATCommandOutput cmd;
		SendCommand(ATCommandOutput cmd){
			this.cmd = cmd;
		}
		public void run(){
			SendCMDS(cmd);
			
			super.run();
		}
	}
	/**
	 * Reloads the command list from the preferences
	 */
	public void GetCmds(){
		// Clears the list given to the constructor, then drops it for a new list read from
		// preferences.
		cmds.clear();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		cmds = ATConfigActivity.getCheckedCommands(prefs);
		String cmdsuffix1 = prefs
				.getString("string_suffix1", null);
		// The optional "string_suffix1" preference becomes one extra command, used as payload, key
		// and label.
		if(cmdsuffix1!=null&&!"".equals(cmdsuffix1)){
			cmds.add(new ATCommandOutput(cmdsuffix1, cmdsuffix1, cmdsuffix1));
		}
	}
	/**
	 * Returns null when the reader is not running or nothing new has arrived. Each successful call
	 * drains the reader's buffer.
	 */
	public  synchronized String getData(){
		String datastring = null;
		if(cmdInput!=null&&cmdInput.isAlive()){
			datastring = cmdInput.bytesToHexToTwoString();
		}
		return datastring;
	}
	/**
	 * Returns 0 when the reader is not running, which a caller can't tell apart from a received
	 * zero byte.
	 */
	public synchronized byte getByteData(){
		byte Data = 0;
		if(cmdInput!=null&&cmdInput.isAlive()){
			Data = cmdInput.Getbyte();
		}
		return Data;
	}
	public synchronized int getState1() {
		return mState;
	}	

}
