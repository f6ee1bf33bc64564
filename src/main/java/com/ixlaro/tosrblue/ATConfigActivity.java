/*
 * Builds the settings screen from a preferences XML resource, fills the Bluetooth device list from
 * the adapter's bonded devices, and adds one checkbox per command from ATConfig.getCommands under
 * the commands sub-screen. Each checkbox uses the command's description as its key, so the static
 * getCheckedCommands can later read the same keys from SharedPreferences and return the commands
 * still enabled. The string constants are the preference keys that must match those in the XML.
 */
package com.ixlaro.tosrblue;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.ixlaro.tosrblue.command.ATCommandOutput;
import com.ixlaro.tosrblue.config.ATConfig;

import java.util.ArrayList;
import java.util.Set;

public class ATConfigActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{

	public final static String RECEIVE_DATA_KEY = "receive_data_preference";
	public final static String BLUETOOTH_LIST_KEY = "bluetooth_list_preference";
	public final static String CONFIG_READER_KEY = "reader_config_preference";
	public final static String UPDATE_PERIOD_KEY = "update_period_preference";
	public final static String IMPERIAL_UNITS_KEY = "imperial_units_preference";
	public final static String SENDVIOCE_URL_KEY = "sendvioce_url_preference";
	public final static String RECEIVEVIOCE_URL_KEY = "receivevioce_url_preference";
	public final static String UPLOAD_DATA_KEY = "upload_data_preference";
	public final static String UPLOAD_URL_KEY = "upload_url_preference";
	public final static String UPLOAD_PORT_KEY = "upload_port_preference";
	public final static String CARMATES_LIST_KEY = "carmates_list_preference";
	public final static String ENABLE_GPS_KEY = "enable_gps_preference";
	public final static String VEHICLE_ID_KEY = "vehicle_id_preference";
	public final static String COMMANDS_SCREEN_KEY = "obd_commands_screen";
	public final static String STRING_PREFIX = "string_prefix";
	public final static String STRING_SUFFIX = "string_suffix";
	public final static String STRING_SUFFIX1 = "string_suffix1";
	public final static String STRING_SUFFIX2 = "string_suffix2";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// This must run before any findPreference call, because the preferences looked up below
		// only exist once the resource is loaded.
		addPreferencesFromResource(R.xml.preferences);

		final ArrayList<CharSequence> pairedDeviceStrings = new ArrayList<CharSequence>();
		final ArrayList<CharSequence> vals = new ArrayList<CharSequence>();
		ListPreference listPref = (ListPreference) getPreferenceScreen().findPreference(BLUETOOTH_LIST_KEY);

		final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// A null default adapter means the device has no Bluetooth, so the list gets empty entry
		// arrays.
		if (mBluetoothAdapter == null)
		{
			listPref.setEntries(pairedDeviceStrings.toArray(new CharSequence[]{}));
			listPref.setEntryValues(vals.toArray(new CharSequence[]{}));
		} else
		{
			final ATConfigActivity activity = this;
			listPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{

				@SuppressLint("ShowToast")
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					boolean unsupported = (mBluetoothAdapter == null);
					if (unsupported)
					{
						Toast.makeText(activity, "This device does not support bluetooth", Toast.LENGTH_LONG);
					}
					return !unsupported;
				}
			});

			// Each entry shows the device name and MAC address on two lines, but the stored value
			// is the address alone.
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			// If there are paired devices
			if (pairedDevices.size() > 0) {
				// Loop through paired devices
				for (BluetoothDevice device : pairedDevices) {
					// Add the name and address to an array
					pairedDeviceStrings.add(device.getName() + "\n" + device.getAddress());
					vals.add(device.getAddress());
				}
			}

			// Entries and values are built in the same loop, so the label at index n always
			// matches the address at index n.
			listPref.setEntries(pairedDeviceStrings.toArray(new CharSequence[]{}));
			listPref.setEntryValues(vals.toArray(new CharSequence[]{}));
			
			
			ArrayList<ATCommandOutput> cmds = ATConfig.getCommands();
			PreferenceScreen cmdScr = (PreferenceScreen) getPreferenceScreen().findPreference(COMMANDS_SCREEN_KEY);
			// The command checkboxes are only added in this branch, so on a device without
			// Bluetooth the commands sub-screen stays empty.
			for(int i = 0; i < cmds.size(); ++i)
			{
				ATCommandOutput cmd = cmds.get(i);
				CheckBoxPreference cpref = new CheckBoxPreference(this);				
				cpref.setTitle(cmd.getATcommandDsc());
				// Keying on the description means two commands with the same description would
				// share one stored on/off value.
				cpref.setKey(cmd.getATcommandDsc());
				// New checkboxes start checked, which matches the true default read back in
				// getCheckedCommands.
				cpref.setChecked(true);
				cmdScr.addPreference(cpref);
					
				
			}
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false tells the framework to discard the new value rather than persist it.
		return false;
	}

	/**
	 * Walks ATConfig.getCommands in order and keeps each command whose stored boolean is true. A
	 * command with no saved value counts as checked through the true default, so before the user
	 * has unticked anything the full list comes back unchanged.
	 */
	public static ArrayList<ATCommandOutput> getCheckedCommands(SharedPreferences prefs)
	{
		ArrayList<ATCommandOutput> cmds = ATConfig.getCommands();
		ArrayList<ATCommandOutput> ucmds = new ArrayList<ATCommandOutput>();
		
		for(int i = 0; i < cmds.size(); ++i)
		{
			ATCommandOutput cmd = cmds.get(i);
			boolean checked = prefs.getBoolean (cmd.getATcommandDsc(), true);
			System.out.println("di "+i+" ge "+checked);
			if (checked)
			{
				ucmds.add(cmd);
			}
		}
		System.out.println(ucmds.size()+"daxiao");
		return ucmds;
	}
}
