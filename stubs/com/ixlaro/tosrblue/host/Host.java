package com.ixlaro.tosrblue.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;

import com.ixlaro.tosrblue.io.ATService;

import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the parts of Android that Robolectric leaves to the test: Bluetooth is switched on,
 * ATService is created and bound as Android binds it, and the relay board's stand-in is paired
 * and started. The start and the tests set the host up through this one class.
 */
public final class Host {
	public static final String BOARD_NAME = "Relay board";
	public static final String BOARD_ADDRESS = "00:11:22:33:44:55";
	public static final int BOARD_PASSWORD = 123456;

	private Host() {
	}

	public static RelayBoard setUp() {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		ATService service = Robolectric.setupService(ATService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ATService.class), service.onBind(null));
		RelayBoard board = new RelayBoard(adapter.getRemoteDevice(BOARD_ADDRESS), BOARD_PASSWORD);
		shadowOf(board.device).setName(BOARD_NAME);
		shadowOf(adapter).setBondedDevices(Collections.singleton(board.device));
		board.start();
		return board;
	}
}
