/*
 * Checks Bluemd's main screen without connecting to the board. It covers the defaults and saved
 * relay names at start, the no-Bluetooth dialog when Bluetooth is refused or missing, renaming
 * relays in SettingActivity, and both exit paths. setUp pairs and starts a board for each test so
 * that Bluetooth is on, and tearDown stops that board and waits for its thread to end.
 */
package com.ixlaro.tosrblue;

import static com.ixlaro.tosrblue.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixlaro.tosrblue.host.Host;
import com.ixlaro.tosrblue.host.RelayBoard;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/** Jobs 1, 2, 9 and 10: the main screen, Bluetooth off or missing, relay names and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private RelayBoard board;

	@Before
	public void setUp() {
		board = Host.setUp();
	}

	@After
	public void tearDown() throws InterruptedException {
		board.shutDown();
		board.join();
	}

	@Test
	public void startShowsTheMainScreenWithSavedNames() {
		// The key name2 labels relay3, so saved keys count from zero while buttons count from one;
		// relays without a key keep "RelayN".
		context().getSharedPreferences("name", Context.MODE_PRIVATE).edit().putString("name2", "Pump").commit();
		Bluemd app = Robolectric.buildActivity(Bluemd.class).setup().get();
		assertEquals("not connected", text(app, R.id.tv_stutas));
		assertEquals("Relay1", text(app, R.id.relay1));
		assertEquals("Pump", text(app, R.id.relay3));
		assertEquals("Relay8", text(app, R.id.relay8));
		assertEquals("NC", text(app, R.id.temp));
		assertFalse(((CheckBox) app.findViewById(R.id.cb_mode)).isChecked());
		assertFalse(app.findViewById(R.id.btn_allon).isEnabled());
	}

	@Test
	public void refusingToTurnBluetoothOnClosesTheApp() {
		// Host.setUp switched Bluetooth on, so it is switched off again here to make the activity
		// ask for it.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Bluemd app = Robolectric.buildActivity(Bluemd.class).setup().get();
		Intent ask = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		// Refusing the request should bring up the no-Bluetooth dialog, whose OK button closes the
		// app.
		shadowOf(app).receiveResult(ask, Activity.RESULT_CANCELED, null);
		closesOnOk(app);
	}

	@Test
	public void withoutAdapterTheAppSaysSoAndCloses() {
		// Makes Bluetooth count as missing, so the activity shows the same dialog without asking
		// to enable it.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		ActivityController<Bluemd> controller = Robolectric.buildActivity(Bluemd.class).setup();
		closesOnOk(controller.get());
		// The lifecycle is run to destroy afterwards, so onDestroy also runs with no adapter
		// present.
		controller.pause().stop().destroy();
	}

	private static void closesOnOk(Bluemd app) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.alert_dialog_no_bt), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets any work the button posts run before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.isFinishing());
	}

	@Test
	public void settingsRenameTheRelays() {
		ActivityController<Bluemd> controller = Robolectric.buildActivity(Bluemd.class).setup();
		shadowOf(controller.get()).clickMenuItem(R.id.setting);
		Intent open = shadowOf(controller.get()).getNextStartedActivity();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
		assertEquals("Relay4", ((EditText) settings.findViewById(R.id.rl_4)).getText().toString());
		((EditText) settings.findViewById(R.id.rl_4)).setText("Fan");
		// A full Back press, down then up, leaves the settings screen with the edited field.
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
		// Pausing and resuming Bluemd is what makes the new name "Fan" show on relay4.
		controller.pause().resume();
		assertEquals("Fan", text(controller.get(), R.id.relay4));
	}

	@Test
	public void menuExitAndBackThenYesCloseTheApp() {
		Bluemd app = Robolectric.buildActivity(Bluemd.class).setup().get();
		shadowOf(app).clickMenuItem(R.id.preferences);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.isFinishing());
		// Exiting unbinds exactly one service connection.
		assertEquals(1, shadowOf(context()).getUnboundServiceConnections().size());

		Bluemd again = Robolectric.buildActivity(Bluemd.class).setup().get();
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you exit program?", shadowOf(ask).getMessage());
		// "No" must keep the app open. The one-second idle gives any delayed work time to run
		// before the check.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(again.isFinishing());

		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(again.isFinishing());
	}

	private static android.app.Application context() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}
}
