/*
 * Drives Bluemd end to end against a RelayBoard thread that answers on the Bluetooth socket
 * Robolectric gives the app. Each test starts from Host.setUp, a freshly set-up activity, and a
 * watcher that records every status text. choose and connectAs hand back the device-list result
 * the way the list itself would, and verify then enters the board's password. Screen.until idles
 * the main looper while the app's and the board's threads run, so waits poll board fields and view
 * state instead of sleeping a fixed time. tearDown closes the app before the board stops serving.
 */
package com.ixlaro.tosrblue;

import static com.ixlaro.tosrblue.Screen.answer;
import static com.ixlaro.tosrblue.Screen.latestDialogTitle;
import static com.ixlaro.tosrblue.Screen.text;
import static com.ixlaro.tosrblue.Screen.touch;
import static com.ixlaro.tosrblue.Screen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.CheckBox;

import com.ixlaro.tosrblue.host.Host;
import com.ixlaro.tosrblue.host.RelayBoard;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 to 8 and the Home key, through Bluemd against the board's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {
	private RelayBoard board;
	private ActivityController<Bluemd> controller;
	private Bluemd app;
	/**
	 * Keeps every text the status view has shown, so short-lived states such as "Connecting..."
	 * can still be checked after later ones replace them.
	 */
	private final List<String> statuses = new ArrayList<String>();

	@Before
	public void setUp() {
		board = Host.setUp();
		controller = Robolectric.buildActivity(Bluemd.class).setup();
		app = controller.get();
		((android.widget.TextView) app.findViewById(R.id.tv_stutas)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				statuses.add(s.toString());
			}
		});
	}

	@After
	public void tearDown() throws InterruptedException {
		// Waits about 600 ms so work the test triggered last can settle before the app is closed.
		long settled = System.currentTimeMillis() + 600;
		until(() -> System.currentTimeMillis() > settled);
		// The menu item with id preferences finishes Bluemd and unbinds its service, as
		// MainScreenTest shows.
		shadowOf(app).clickMenuItem(R.id.preferences);
		until(() -> app.isFinishing());
		Thread.sleep(500);
		// The board is stopped only after the app has closed its side. join waits for the board
		// thread to end, so the next test's Host.setUp starts from a fresh thread.
		board.shutDown();
		board.join();
	}

	/** Chooses the board in the device list, as menu Connect does. */
	private void choose() {
		shadowOf(app).clickMenuItem(R.id.connect);
		// Takes the intent Bluemd started for a result and answers it with the same two extras
		// DeviceListActivity puts on a tapped row.
		Intent list = shadowOf(app).getNextStartedActivityForResult().intent;
		shadowOf(app).receiveResult(list, Activity.RESULT_OK, new Intent()
				.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, Host.BOARD_ADDRESS)
				.putExtra(Bluemd.DEVICE_NAME, Host.BOARD_NAME));
	}

	private void connectAs(String name) {
		choose();
		// A board with no saved name gets a "Device Name" dialog first; answer types the name and
		// presses OK.
		assertEquals("Device Name", latestDialogTitle());
		answer(name);
		until(() -> text(app, R.id.tv_stutas).equals("Connected to " + name));
	}

	private void verify() {
		connectAs("Kitchen");
		// 123456 is Host.BOARD_PASSWORD, which the board compares against the three bytes it
		// receives after 0x3F.
		answer("123456");
		until(() -> "Verify successful!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newBoardIsNamedThenConnects() {
		connectAs("Kitchen");
		assertTrue(statuses.contains("Connecting..."));
		assertEquals("Please input the password!", latestDialogTitle());

		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The device is chosen a second time. The wait on the next line shows that a new dialog
		// opens, and that it asks for the password rather than a name, because the name is already
		// saved.
		choose();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
		assertEquals("Please input the password!", latestDialogTitle());
		until(() -> text(app, R.id.tv_stutas).equals("Connected to Kitchen"));
	}

	@Test
	public void passwordIsAskedUntilTheBoardTakesIt() {
		connectAs("Kitchen");
		// A 5-digit entry is rejected locally with a toast, and the next line checks that a new
		// dialog replaces the old one.
		AlertDialog shortOne = answer("12345");
		assertEquals("Password is 6 digits!", ShadowToast.getTextOfLatestToast());
		assertNotSame(shortOne, ShadowAlertDialog.getLatestAlertDialog());

		// The board answers 0 to a wrong password, so a failure toast appears and the password
		// dialog is shown again.
		AlertDialog wrong = answer("654321");
		until(() -> ShadowToast.getTextOfLatestToast().startsWith("Verify failed"));
		assertNotSame(wrong, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Please input the password!", latestDialogTitle());

		answer("123456");
		until(() -> "Verify successful!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void liveStatusFollowsTheBoard() {
		// Mode 0x41 is expected to tick the mode box. relays[1] and relays[7] should light relay2
		// and relay8, while relay1 stays unlit.
		board.mode = 0x41;
		board.relays[1] = true;
		board.relays[7] = true;
		verify();
		CheckBox mode = (CheckBox) app.findViewById(R.id.cb_mode);
		until(() -> mode.isChecked());
		// The board reports 25 * 16 = 400 sixteenths of a degree, which is shown as 25℃.
		until(() -> text(app, R.id.temp).equals("25\u2103"));
		assertEquals(R.drawable.btn_middle_pressed, background(R.id.relay2));
		assertEquals(R.drawable.btn_right_pressed, background(R.id.relay8));
		assertEquals(R.drawable.btn_left_normal, background(R.id.relay1));

		// Tapping the temperature switches the display to Fahrenheit: 25℃ becomes 77℉.
		app.findViewById(R.id.temp).performClick();
		until(() -> text(app, R.id.temp).equals("77\u2109"));
		// -8 * 16 = -128 sixteenths is -8℃, which is -8 * 9 / 5 + 32 = 17.6℉.
		board.temperature = -8 * 16;
		until(() -> text(app, R.id.temp).equals("17.6\u2109"));
		// A reading of 0 is the board's no-sensor value and should show as NC.
		board.temperature = 0;
		until(() -> text(app, R.id.temp).equals("NC"));
		board.relays[1] = false;
		until(() -> background(R.id.relay2) == R.drawable.btn_middle_normal);
	}

	@Test
	public void relaysSwitchInBothModes() {
		board.mode = 0x41;
		verify();
		CheckBox mode = (CheckBox) app.findViewById(R.id.cb_mode);
		until(() -> mode.isChecked() && text(app, R.id.temp).equals("25\u2103"));
		Button relay3 = (Button) app.findViewById(R.id.relay3);
		// In mode 0x41, each ACTION_DOWN on the same button toggles the relay: the first press
		// turns it on and the second turns it off.
		touch(relay3, MotionEvent.ACTION_DOWN);
		until(() -> board.relays[2]);
		until(() -> background(R.id.relay3) == R.drawable.btn_middle_pressed);
		touch(relay3, MotionEvent.ACTION_DOWN);
		until(() -> !board.relays[2]);

		app.findViewById(R.id.btn_allon).performClick();
		until(() -> board.relays[0] && board.relays[7]);
		app.findViewById(R.id.btn_alloff).performClick();
		until(() -> !board.relays[0] && !board.relays[7]);

		// Ticking the box moves the board to mode 0x42. There All on is disabled, and a relay
		// stays on only while its button is held, turning off on ACTION_UP or ACTION_CANCEL.
		mode.performClick();
		until(() -> board.mode == 0x42);
		assertFalse(app.findViewById(R.id.btn_allon).isEnabled());
		Button relay5 = (Button) app.findViewById(R.id.relay5);
		touch(relay5, MotionEvent.ACTION_DOWN);
		until(() -> board.relays[4]);
		touch(relay5, MotionEvent.ACTION_UP);
		until(() -> !board.relays[4]);
		Button relay6 = (Button) app.findViewById(R.id.relay6);
		touch(relay6, MotionEvent.ACTION_DOWN);
		until(() -> board.relays[5]);
		touch(relay6, MotionEvent.ACTION_CANCEL);
		until(() -> !board.relays[5] && background(R.id.relay6) == R.drawable.btn_middle_normal);
	}

	@Test
	public void aScreenDestroyedWithoutExitEndsThePollingAndTheBinding() {
		verify();
		until(() -> text(app, R.id.temp).equals("25\u2103"));
		// Destroying the activity without the exit menu must still unbind exactly one service
		// connection. It must also end every thread whose class name ends in Bluemd$SendAndRec.
		controller.pause().stop().destroy();
		assertEquals(1, shadowOf(app.getApplication()).getUnboundServiceConnections().size());
		until(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().endsWith("Bluemd$SendAndRec")));
	}

	@Test
	public void aCommandReconnectsAfterTheConnectionDrops() {
		connectAs("Kitchen");
		// The board closes its end, so the app sees the link drop. The relay1 touch that follows
		// should reconnect using the saved name, without asking for it again.
		board.dropConnection();
		until(() -> text(app, R.id.tv_stutas).equals("not connected"));
		touch(app.findViewById(R.id.relay1), MotionEvent.ACTION_DOWN);
		until(() -> text(app, R.id.tv_stutas).equals("Connected to Kitchen"));
	}

	@Test
	public void aCommandWithNoBoardChosenOpensTheDeviceList() {
		// With no board chosen yet, a command opens DeviceListActivity instead.
		touch(app.findViewById(R.id.relay1), MotionEvent.ACTION_DOWN);
		assertEquals(DeviceListActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeKeyDropsTheConnectionAndThePasswordIsAskedAgain() {
		verify();
		until(() -> text(app, R.id.temp).equals("25\u2103"));
		// Cleared so that only statuses shown after the home-key broadcast count.
		statuses.clear();
		// The activity receives the same broadcast a Home press sends, with reason "homekey", and
		// should disconnect. The next command must then ask for the password again.
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		until(() -> statuses.contains("not connected"));
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		touch(app.findViewById(R.id.relay1), MotionEvent.ACTION_DOWN);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		assertEquals("Please input the password!", latestDialogTitle());
	}

	private int background(int id) {
		// Returns the drawable resource the view's background was created from, so pressed and
		// normal button states can be compared by id.
		return shadowOf(app.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
