/*
 * Checks that the preference screen lists the bonded board, showing its name and address and
 * storing the address. It also checks that the screen has one checkbox per configured command, and
 * that ATService, once started, leaves unchecked commands out of its connect thread. A last test
 * checks that FinishActivity is finishing right after create.
 */
package com.ixlaro.tosrblue.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.ixlaro.tosrblue.ATConfigActivity;
import com.ixlaro.tosrblue.FinishActivity;
import com.ixlaro.tosrblue.command.ATCommandOutput;
import com.ixlaro.tosrblue.host.Host;
import com.ixlaro.tosrblue.host.RelayBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 11 and 12: the preference screen's devices and commands, and FinishActivity. */
@RunWith(RobolectricTestRunner.class)
public class ATConfigActivityTest {
	@Test
	public void uncheckedCommandIsLeftOutWhenTheServiceConnects() throws InterruptedException {
		RelayBoard board = Host.setUp();
		ATConfigActivity config = Robolectric.buildActivity(ATConfigActivity.class).setup().get();
		ListPreference devices = (ListPreference) config.findPreference(ATConfigActivity.BLUETOOTH_LIST_KEY);
		assertEquals(Host.BOARD_NAME + "\n" + Host.BOARD_ADDRESS, devices.getEntries()[0]);
		assertEquals(Host.BOARD_ADDRESS, devices.getEntryValues()[0]);

		PreferenceScreen commands = (PreferenceScreen) config.findPreference(ATConfigActivity.COMMANDS_SCREEN_KEY);
		// Seven commands appear, and the second is checked by default, so unchecking it should
		// leave six.
		assertEquals(7, commands.getPreferenceCount());
		CheckBoxPreference second = (CheckBoxPreference) commands.getPreference(1);
		assertTrue(second.isChecked());
		second.setChecked(false);

		ATService service = Robolectric.setupService(ATService.class);
		// The service is started only after the change, so it reads the updated checkboxes.
		service.startService(null, Host.BOARD_ADDRESS, new Handler(Looper.getMainLooper()));
		assertEquals(6, service.connectThread.cmds.size());
		for (ATCommandOutput cmd : service.connectThread.cmds) {
			// A command is matched to its checkbox by comparing the command's description with the
			// preference key.
			assertTrue(!cmd.getATcommandDsc().equals(second.getKey()));
		}
		assertEquals(6, ATConfigActivity.getCheckedCommands(
				PreferenceManager.getDefaultSharedPreferences(config)).size());
		// Stops the service first so its connection closes before the board stops serving.
		service.stopService();
		board.shutDown();
		board.join();
	}

	@Test
	public void finishActivityClosesAtOnce() {
		assertTrue(Robolectric.buildActivity(FinishActivity.class).create().get().isFinishing());
	}
}
