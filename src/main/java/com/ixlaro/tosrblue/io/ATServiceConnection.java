/*
 * Holds the ATService instance a client receives when binding. It is set in onServiceConnected and
 * cleared on disconnect, so getService returns null and isRunning returns false until the bind
 * completes.
 */
package com.ixlaro.tosrblue.io;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixlaro.tosrblue.Bluemd;

/**
 * 
 * This class abstracts the service connection to the ATService
 */
public class ATServiceConnection implements ServiceConnection {
	Bluemd bluemd = null;
	private ATService service = null;
	public ATServiceConnection(Bluemd bluemd) {
		this.bluemd=bluemd;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {

		// The cast depends on ATService.onBind returning its ATServiceBinder.
		this.service = ((ATService.ATServiceBinder) service).getService();

	}

	public void onServiceDisconnected(ComponentName className) {
		this.service = null;
	}

	public ATService getService() {
		return service;
	}

	/**
	 * Returns false when not bound and also when the check throws.
	 */
	public boolean isRunning() {
		boolean result=false;
		try
		{
			if (service != null)
				result = service.isRunning();
		} catch (Exception e) {
			
		}
		return result;
	}
}
