/*
 * Follows one pick from menu Connect through DeviceListActivity and back into Bluemd. The list
 * activity is built from the very intent Bluemd started. Its paired row comes from the board
 * Host.setUp bonded, and a found device arrives through the same broadcasts a real scan sends.
 */
package com.ixlaro.tosrblue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ixlaro.tosrblue.host.Host;
import com.ixlaro.tosrblue.host.RelayBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 3: menu Connect lists the devices, Scan adds found ones, a tap returns the address. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
	@Test
	public void chosenDeviceReachesBluemd() throws InterruptedException {
		RelayBoard board = Host.setUp();
		Bluemd app = Robolectric.buildActivity(Bluemd.class).setup().get();
		shadowOf(app).clickMenuItem(R.id.connect);
		ShadowActivity.IntentForResult open = shadowOf(app).getNextStartedActivityForResult();
		// Building the list from Bluemd's own intent makes it serve the same request that
		// receiveResult answers later.
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, open.intent).setup().get();
		ListView paired = (ListView) list.findViewById(R.id.paired_devices);
		assertEquals(Host.BOARD_NAME + "\n" + Host.BOARD_ADDRESS, paired.getAdapter().getItem(0));

		list.findViewById(R.id.button_scan).performClick();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		assertTrue(adapter.isDiscovering());
		// An unbonded device, so the receiver adds it to the new-devices list.
		BluetoothDevice found = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
		shadowOf(found).setName("Garage");
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// Idling runs the two broadcasts, which are queued on the main looper rather than
		// delivered at once.
		shadowOf(Looper.getMainLooper()).idle();
		ListView others = (ListView) list.findViewById(R.id.new_devices);
		// One row only: the found device. The "none found" placeholder is skipped because the list
		// was not empty when discovery finished.
		assertEquals(1, others.getAdapter().getCount());

		// Creates the row views first, because the click listener casts the clicked view to
		// TextView.
		shadowOf(others).populateItems();
		shadowOf(others).performItemClick(0);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		shadowOf(app).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		// Bluemd is expected to store the chosen address under "address" in its "device"
		// preferences.
		assertEquals("AA:BB:CC:DD:EE:FF", app.getSharedPreferences("device", Context.MODE_PRIVATE)
				.getString("address", null));
		board.shutDown();
		board.join();
	}
}
