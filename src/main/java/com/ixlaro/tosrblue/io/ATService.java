/*
 * Android bound service that keeps the Bluetooth connection thread. startService builds the
 * command list from preferences, resolves the device by address and starts a worker thread. The
 * worker runs the connection and, once it ends, posts STATE_NONE and stops the service. Clients
 * bound through ATServiceBinder then poll data with getDataMap or getByteDataMap, send with Send,
 * and end the link with stopService.
 */
package com.ixlaro.tosrblue.io;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ixlaro.tosrblue.ATConfigActivity;
import com.ixlaro.tosrblue.Bluemd;
import com.ixlaro.tosrblue.Util;
import com.ixlaro.tosrblue.command.ATCommandOutput;

import java.io.StringWriter;
import java.util.ArrayList;

public class ATService extends Service {
	public static final int COMMAND_ERROR_NOTIFY = 2;
	public static final int CONNECT_ERROR_NOTIFY = 3;
	public static final int OBD_SERVICE_RUNNING_NOTIFY = 4;
	public static final int OBD_SERVICE_ERROR_NOTIFY = 5;
	Handler handler;
	/**
	 * onBind returns this binder, and ATServiceConnection casts to ATServiceBinder, so this is the
	 * type clients receive.
	 */
	private final IBinder binder = new ATServiceBinder();

	public ATConnectThread connectThread = null;
	BluetoothDevice dev = null;

	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopService();
		stopSelf();
	}
//判断串口线程是否运行
	public boolean isRunning() {
		if (connectThread == null)
			return false;
		return connectThread.isAlive();
	}

	/*
	 * 初始化串口
	 */
	public boolean startService(Bluemd bluemd,String address,Handler handler) {
		
		// The handler is replaced even when a live connection is reused. That connection keeps the
		// handler it was built with, while the worker's final STATE_NONE message goes to this new
		// one.
		this.handler = handler;
		if ((connectThread != null) && (connectThread.isAlive()))
			return true;
		else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();

			// bluetooth is not supported on this device
			if (mBluetoothAdapter == null) {
				Toast.makeText(this,
						"This device does not support bluetooth", Toast.LENGTH_LONG)
						.show();
				stopSelf();
			} else {
				String remoteDevice = address;
				// A null or empty address stops the service and returns false.
				if (remoteDevice == null || "".equals(remoteDevice)) {
					stopSelf();
				} else {
					ArrayList<ATCommandOutput> cmds = ATConfigActivity
							.getCheckedCommands(prefs);
					String cmdsuffix1 = prefs
							.getString("string_suffix1", null);
					if(cmdsuffix1!=null&&!"".equals(cmdsuffix1)){
						cmds.add(new ATCommandOutput(cmdsuffix1, cmdsuffix1, cmdsuffix1));
					}
					dev = mBluetoothAdapter.getRemoteDevice(remoteDevice);
					// Discovery is cancelled before connecting because an ongoing discovery slows
					// Bluetooth connections.
					mBluetoothAdapter.cancelDiscovery();
					connectThread = new ATConnectThread(dev,cmds,bluemd,this,handler);
					new ATServiceWorkerThread(connectThread).start();

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Stop the service initiated by startService()
	 */
	public boolean stopService() {
		if (connectThread != null)	{
			// Repeats cancel followed by a 300 ms join until the thread has ended.
			while (connectThread.isAlive())	{

				try {
					connectThread.cancel();
					connectThread.join(300);
				} catch (InterruptedException e) {
					StringWriter strw = new StringWriter();		
					notifyMessage(e.getMessage(), strw.toString(), OBD_SERVICE_ERROR_NOTIFY);
				}
			}
			connectThread.close();
			stopSelf();
			return true;
		}
		return true;
	}

	public void notifyMessage(String message, String message2, int what) 
	{
	} 
	public String getDevname() {
		// Returns the text "null" rather than null when no device has been resolved.
		return  (dev != null  ? dev.getName() : "null");
	}
	public  String getDataMap() {
		// Each call drains the bytes received so far, so two callers polling would split the data
		// between them.
		return	connectThread != null  ? connectThread.getData(): null;
		 
	}
	public String getDevAddress(){
		
		return dev != null ? dev.getAddress() : "null";
	}
	public  byte getByteDataMap(){
		return connectThread != null  ? connectThread.getByteData(): 0;
	}
	public String cleanDataMap() {

		return null;
	}
	public void Send(ATCommandOutput cmd){
		
		// Commands are dropped when no connection is running, and also by Sends while a send is
		// still in progress.
		if(connectThread!=null&&connectThread.isAlive()){
			connectThread.Sends(cmd);
		}
	}

	/**
	 * Runs the connection thread and reports the disconnected state once it ends
	 *
	 */
	private class ATServiceWorkerThread extends Thread	{
		ATConnectThread t = null; 

		public ATServiceWorkerThread(ATConnectThread t) {
			this.t = t; 
		}

		@Override
		public void run() {
			try	{
				t.start();
				t.join();
			} catch (Exception e) {
			}
			finally {
				// Runs whether the connection ended normally or with an error.
				setState(Util.BT_STATE,Util.STATE_NONE);	
				stopSelf();
			}

		}
	}
	
	private synchronized void setState(int what,int state) { 
		handler.obtainMessage(what, state, -1).sendToTarget();
	}	

	public class ObdReaderServiceBinder extends Binder {
		ATService getService() {
			return ATService.this;
		}
	}
	public class ATServiceBinder extends Binder {
		ATService getService() {
			return ATService.this;
		}
	}
}
