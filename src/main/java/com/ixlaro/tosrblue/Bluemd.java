/*
 * Runs the main screen of a Bluetooth relay-board controller. It binds ATService through
 * ATServiceConnection, connects to a chosen device through live, and sends every command through
 * liveData, which reconnects instead of sending when the service is not running. Board replies and
 * connection changes arrive on mHandlerBT, which reads each reply according to status. After a
 * connection, a six-digit password is sent; an accepted reply starts SendModeThread polling with
 * "43", and the mode reply stops that and starts SendAndRec polling with "44". Each relay reply
 * then redraws the eight relay buttons and the temperature, while touches on the relay, mode and
 * all-on/all-off controls send relay commands, repeated from a background thread while a button is
 * held in manual mode.
 */
package com.ixlaro.tosrblue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlaro.tosrblue.command.ATCommandOutput;
import com.ixlaro.tosrblue.io.ATService;
import com.ixlaro.tosrblue.io.ATServiceConnection;

import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Acts as its own listener for the mode checkbox and for touches on all eight relay buttons.
 */
public class Bluemd extends Activity implements CompoundButton.OnCheckedChangeListener,
		View.OnTouchListener {

	/**
	 * Preferences file that maps a device address to the name the user gave it; onActivityResult
	 * writes it and Getname reads it.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Intent extra key under which the DeviceListActivity result carries the device name.
	 */
	public static final String DEVICE_NAME = "device_name";
	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	/**
	 * Request code for the system enable-Bluetooth prompt; if Bluetooth is still off when it
	 * returns, finishDialogNoBluetooth ends the activity.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * True once the board has accepted the password; while false, a connected session (connectFLg
	 * 1) opens the password dialog on any relay or mode action.
	 */
	private boolean isVerify = false;

	private ATServiceConnection serviceConn = null;
	private Intent serviceIntent = null;
	/**
	 * Last relay states decoded from the board's status byte, index i for relay i+1; onTouch uses
	 * them to choose between each relay's two toggle codes.
	 */
	private boolean[] RelayBools = new boolean[8];
	/**
	 * Chooses the Celsius (true) or Fahrenheit display; onTempSwitch flips it and the next
	 * temperature reply uses it.
	 */
	private boolean isCtemp = true;
	/**
	 * Tells mHandlerBT how to read the next BT_DATA reply: password result, mode byte or relay and
	 * temperature stream. sendPassword, sendMode and sendRelay set it before their commands go
	 * out, and liveData's reconnect path resets it to password.
	 */
	private int status = Util.BT_DATA_PASSWORD;
	/**
	 * Result of bindService; exitApp and onDestroy both check and clear it so the service is
	 * unbound once.
	 */
	private boolean isBind = false;

	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Set when the enable-Bluetooth prompt is launched so that onResume does not launch it again;
	 * onStart clears it.
	 */
	private boolean mEnablingBT = false;
	// Widgets
	private CheckBox cb_mode;
	private Button[] relays;
	private Button btn_allon;
	private Button btn_alloff;
	private TextView tv_status;
	private TextView tv_temp;
	private String mConnectedDeviceName = null;
	/**
	 * 1 while the service reports STATE_CONNECTED and 0 otherwise; together with isVerify it
	 * decides when to ask for the password.
	 */
	private int connectFLg = 0;
	/**
	 * Static, so it is shared beyond this instance; SendAndRec sends "44" only while it is true,
	 * and a relay held in manual mode clears it until release.
	 */
	public static boolean modeflg = true; // TRUE:AUTO MODE;FALSE:MANUAL MODE;

	/**
	 * Per relay, true keeps the hold loop started on ACTION_DOWN sending. ACTION_UP or
	 * ACTION_CANCEL clears it.
	 */
	private boolean[] touchflag;
	/**
	 * Holds the relay labels under the keys "name0" to "name7"; onResume shows them, defaulting to
	 * "Relay1" to "Relay8".
	 */
	private SharedPreferences sp;
	/**
	 * Relay-status poller started by sendRelay; stopped by the home key, by liveData's reconnect
	 * path, by exitApp and by onDestroy.
	 */
	private SendAndRec sendRelayThread;
	/**
	 * Shown while the password is being checked; the password reply or the next connect cancels
	 * it.
	 */
	private ProgressDialog pDialog;

	private SharedPreferences preferences;

	/**
	 * Created with the activity on the main thread, so messages posted by the service run there
	 * and can touch widgets directly. Returning false lets the Handler's own handleMessage run as
	 * well, which does nothing.
	 */
	private final Handler mHandlerBT = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case Util.BT_STATE:// connection state change
				switch (msg.arg1) {
				// On connect the verifying dialog is dismissed and, unless this session is already
				// verified, the password dialog opens; its OK button sends the password.
				case Util.STATE_CONNECTED:// connected
					tv_status.setText(R.string.title_connected_to);
					tv_status.append(Getname());
					connectFLg = 1;
					if (pDialog != null) {
						pDialog.cancel();
					}
					if (!isVerify) {
						popEditPassword();
					}
					break;
				case Util.STATE_CONNECTING:// connecting
					tv_status.setText(R.string.title_connecting);
					connectFLg = 0;
					break;
				case Util.STATE_LISTEN:
				// LISTEN and NONE both count as disconnected.
				case Util.STATE_NONE:// not connected
					tv_status.setText(R.string.title_not_connected);
					connectFLg = 0;
					break;
				}
				break;
			case Util.BT_DATA:// data received from the board
				// Mode reply: 65 checks the mode box and any other value clears it. setChecked
				// calls onCheckedChanged when the state changes, which sends "41" or "42" back;
				// the mode poll then stops and relay polling begins.
				if (status == Util.BT_DATA_MODE) {

					if (msg.arg2 == 65) {
						cb_mode.setChecked(true);
					} else {
						cb_mode.setChecked(false);
					}
					if (sendModeThread != null && sendModeThread.isAlive()) {
						sendModeThread.Stop();
					}

					// Switches status to BT_DATA_RELAY before the first "44" goes out, so the
					// replies are parsed as relay data.
					sendRelay();
				} else if (status == Util.BT_DATA_RELAY) {

					// Relay replies arrive one byte per message, and count walks a cycle of four:
					// relay bits, an ignored byte, temperature high byte, temperature low byte,
					// then back to 0. count is the only record of the position in that cycle.
					if (count == 0) {
						int relay = msg.arg2;
						count = 1;
						// Bits end up least significant first after reverseSort: 0x06 gives "110",
						// reversed to "011", so relay 1 is off and relays 2 and 3 are on.
						// toBinaryString drops leading zeros, so length can be below 8.
						String result = bytesToHexToTwoString((byte) relay);
						if (result != null) {
							int length = result.length();
							result = reverseSort(result);
							for (int i = 0; i < length; i++) {//后台传过来的固件是倒过来的，必须得倒序重新传给前台，再进行解析
								if ("1".equals(result.substring(i, i + 1))) {
									RelayBools[i] = true;
								} else {
									RelayBools[i] = false;
								}
							}

							// With 0x06, length is 3, so indexes 3 to 7 become false here.
							for (int i = length; i < 8; i++) {//数组里有的值没赋值，必须先进行清空
								RelayBools[i] = false;
							}

							// Each relay button gets its pressed or normal drawable; buttons 1 and
							// 5 use the left shape, 4 and 8 the right and the rest the middle.
							if (RelayBools[0]) {
								relays[0]
										.setBackgroundResource(R.drawable.btn_left_pressed);
							} else {
								relays[0]
										.setBackgroundResource(R.drawable.btn_left_normal);
							}

							if (RelayBools[1]) {
								relays[1]
										.setBackgroundResource(R.drawable.btn_middle_pressed);
							} else {
								relays[1]
										.setBackgroundResource(R.drawable.btn_middle_normal);
							}

							if (RelayBools[2]) {
								relays[2]
										.setBackgroundResource(R.drawable.btn_middle_pressed);
							} else {
								relays[2]
										.setBackgroundResource(R.drawable.btn_middle_normal);
							}

							if (RelayBools[3]) {
								relays[3]
										.setBackgroundResource(R.drawable.btn_right_pressed);
							} else {
								relays[3]
										.setBackgroundResource(R.drawable.btn_right_nromal);
							}
							if (RelayBools[4]) {
								relays[4]
										.setBackgroundResource(R.drawable.btn_left_pressed);
							} else {
								relays[4]
										.setBackgroundResource(R.drawable.btn_left_normal);
							}

							if (RelayBools[5]) {
								relays[5]
										.setBackgroundResource(R.drawable.btn_middle_pressed);
							} else {
								relays[5]
										.setBackgroundResource(R.drawable.btn_middle_normal);
							}

							if (RelayBools[6]) {
								relays[6]
										.setBackgroundResource(R.drawable.btn_middle_pressed);
							} else {
								relays[6]
										.setBackgroundResource(R.drawable.btn_middle_normal);
							}

							if (RelayBools[7]) {
								relays[7]
										.setBackgroundResource(R.drawable.btn_right_pressed);
							} else {
								relays[7]
										.setBackgroundResource(R.drawable.btn_right_nromal);
							}
						}
					} else if (count == 1) {
						// The second byte of the cycle is skipped.
						count = 2;
					} else if (count == 2) {
						// The high byte stays a signed byte, so a value of 0x80 or above gives a
						// negative reading.
						msb = (byte) msg.arg2;
						count = 3;
					} else if (count == 3) {
						byte lsb = (byte) msg.arg2;
						count = 0;
						// Both bytes zero is shown as NC instead of a temperature.
						if (msb == 0 && lsb == 0) {
							tv_temp.setText("NC");
						} else {
							int LSB;
							// The low byte is widened to 0..255 because Java bytes are signed.
							if (lsb < 0) {
								LSB = lsb + 256;
							} else {
								LSB = lsb;
							}
							// The value is in sixteenths of a degree: msb 1 and lsb 0x90 give (256
							// + 144) / 16 = 25.0, shown as 25 in Celsius or as 25 * 9 / 5 + 32 =
							// 77 in Fahrenheit.
							double te = (msb * 256 + LSB) / 16.0;
							NumberFormat format = NumberFormat
									.getNumberInstance();
							// At most two decimals, with the default locale's separators; whole
							// values show no fraction.
							format.setMaximumFractionDigits(2);
							if (isCtemp) {
								tv_temp.setText(String.valueOf(format.format(te)
										+ "\u2103"));
							} else {
								double te1 = (((te * 9) / 5) + 32);
								tv_temp.setText(String.valueOf(format.format(te1)
										+ "\u2109"));
							}
						}
					}
				} else if (status == Util.BT_DATA_PASSWORD) {

					// A reply value of 1 means the password was accepted; any other value reopens
					// the password dialog.
					int password = msg.arg2;
					if (pDialog != null) {
						pDialog.cancel();
					}
					if (password == 1) {
						isVerify = true;
						// The mode poll starts only after the password is accepted.
						sendMode();
						Toast.makeText(Bluemd.this, "Verify successful!",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								Bluemd.this,
								"Verify failed,password incrrect! Please reset your board!",
								Toast.LENGTH_SHORT).show();
						isVerify = false;
						popEditPassword();
					}
				}
				break;

			case Util.BT_EXIT:// for quit
				exitApp();
				break;
			// Code 1 only prints the eight relay flags to standard output.
			case 1:

				for (int i = 0; i < 8; i++) {
					System.out.println(RelayBools[i]);
				}

				break;

			default:
				break;
			}
			return false;
		}

	});

	/**
	 * Position within the four-byte relay reply cycle, kept across messages.
	 */
	private int count = 0;
	/**
	 * High temperature byte held between the third and fourth messages of the cycle.
	 */
	private byte msb = 0;

	public ArrayList<Byte> tmpBuffer = new ArrayList<Byte>();

	// Drops the connection when the home key closes the system dialogs
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		// Extra key and value the system puts on ACTION_CLOSE_SYSTEM_DIALOGS when the home key is
		// pressed.
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// The home key stops the service, clears verification and stops relay polling, so
				// the next connect asks for the password again.
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					isVerify = false;
					connectFLg = 0;
					serviceConn.getService().stopService();
					if (sendRelayThread != null && sendRelayThread.isAlive()) {
						sendRelayThread.Stop();
					}
				}
			}
		}
	};

	/**
	 * Mode poller started by sendMode; the first mode reply stops it.
	 */
	private SendModeThread sendModeThread = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_main);
		// Two preference files: "name" holds the relay labels and PREFS_NAME holds device
		// nicknames.
		sp = getSharedPreferences("name", MODE_PRIVATE);
		preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		tv_status = (TextView) findViewById(R.id.tv_stutas);

		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Verifying...");
		// Not cancelable, so it stays up until the password reply or a new connection cancels it.
		pDialog.setCancelable(false);

		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {

			// Without an adapter nothing else is set up: no binding, widgets or receiver. onResume
			// and onDestroy check for that state.
			finishDialogNoBluetooth();
		} else {
			// Get the Service
			serviceIntent = new Intent(this, ATService.class);
			serviceConn = new ATServiceConnection(this);
			// BIND_AUTO_CREATE creates the service if needed; isBind records whether the bind was
			// made so it is undone once.
			isBind = bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);

			relays = new Button[8];
			this.relays[0] = (Button) findViewById(R.id.relay1);
			this.relays[1] = (Button) findViewById(R.id.relay2);
			this.relays[2] = (Button) findViewById(R.id.relay3);
			this.relays[3] = (Button) findViewById(R.id.relay4);
			this.relays[4] = (Button) findViewById(R.id.relay5);
			this.relays[5] = (Button) findViewById(R.id.relay6);
			this.relays[6] = (Button) findViewById(R.id.relay7);
			this.relays[7] = (Button) findViewById(R.id.relay8);

			touchflag = new boolean[8];
			for (int i = 0; i < 8; i++) {
				// Every relay button routes its touches to onTouch, which tells them apart by view
				// id.
				touchflag[i] = true;
				this.relays[i].setOnTouchListener(this);
			}

			tv_temp = (TextView) findViewById(R.id.temp);

			// Registered only in this branch; onDestroy unregisters it under the same adapter
			// check.
			registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

			cb_mode = (CheckBox) findViewById(R.id.cb_mode);
			cb_mode.setOnCheckedChangeListener(this);
			btn_allon = (Button) findViewById(R.id.btn_allon);

			btn_alloff = (Button) findViewById(R.id.btn_alloff);

			isVerify = false;

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		mEnablingBT = false;
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		if (!mEnablingBT) { // If we are turning on the BT we cannot check if
			// it's
			// enable
			if ((mBluetoothAdapter != null)
					&& (!mBluetoothAdapter.isEnabled())) {
				mEnablingBT = true;
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			}
		}

		// relays is null when no adapter was found, and the check stops the loop before any label
		// is set.
		for (int i = 0; relays != null && i < 8; i++) {
			relays[i].setText(sp.getString("name" + i, "Relay" + (i + 1)));
		}

	}

	/**
	 * Shows a notice that cannot be cancelled, whose OK button finishes the activity; used both
	 * when there is no adapter and when Bluetooth stays off.
	 */
	public void finishDialogNoBluetooth() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(R.string.alert_dialog_no_bt)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.app_name)
				.setCancelable(false)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Bluemd.this.finish();
							}
						});
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reports the item as handled unless its id is none of the three menu entries.
		boolean retValue = true;
		switch (item.getItemId()) {
		case R.id.connect:
			// Launch the DeviceListActivity to see devices and do scan
			Intent serverIntent = new Intent(this, DeviceListActivity.class);
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			break;
		case R.id.setting:

			Intent settingIntent = new Intent(Bluemd.this,
					SettingActivity.class);
			startActivity(settingIntent);
			break;
		case R.id.preferences:
			// Exits through the handler's BT_EXIT, the same path as the back-key dialog but
			// without its delay.
			mHandlerBT.sendEmptyMessage(Util.BT_EXIT);
			break;
		default:
			retValue = false;
			break;
		}
		return retValue;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// 该消息是DeviceListActivity传过来，是BluetoothDevice的地址      
				final String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// liveData reconnects to this address when a command finds the connection down.
				getSharedPreferences("device", MODE_PRIVATE).edit().putString("address", address).commit();

				// getRemoteDevice builds a device object from the address; it is used here for the
				// device's name and address.
				final BluetoothDevice device = mBluetoothAdapter
						.getRemoteDevice(address);
				//连接成功后，改变蓝牙的sharepreference，为下一次不需设置名字的直接连接做准备
				mConnectedDeviceName = data.getExtras().getString(DEVICE_NAME);
				
				//让使用者自己命名
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The name field is prefilled with the device's own name.
				final EditText input = new EditText(this);

				builder.setTitle("Device Name");
				builder.setMessage("Please input a new name");
				
				//设置初始的name为真正的name
				input.setText(device.getName());
				builder.setView(input);
				//如果preferences中该蓝牙有name
				if (preferences.getString(device.getAddress(), null) != null) {
					// A device that already has a nickname connects at once without asking.
					live(address);
				} else {

					// Only the Save button connects; dismissing the dialog any other way leaves
					// the device unnamed and unconnected.
					builder.setPositiveButton("Save",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* 用户输入的name */
									mConnectedDeviceName = input.getText()
											.toString();
									// The nickname is stored under the device address, where
									// Getname looks it up.
									preferences.edit().putString(address,
											mConnectedDeviceName).commit();

									live(address);

								}
							});

					builder.create().show();

				}

			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
				finishDialogNoBluetooth();
			}

			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBluetoothAdapter != null) // the receiver is registered only with an adapter
			unregisterReceiver(mHomeKeyEventReceiver);
		// Also for a destroy that exitApp did not start, such as a rotation.
		if (sendModeThread != null)
			sendModeThread.Stop();
		if (sendRelayThread != null)
			sendRelayThread.Stop();
		// isBind is false if exitApp already unbound, so the service is unbound once.
		if (isBind) {
			unbindService(serviceConn);
			isBind = false;
		}
	}

	/**
	 * Returns the byte's unsigned value as a binary string without leading zeros, or null for a
	 * null argument. The hex round trip gives back the same number: -3 becomes 253, "fd", 253 and
	 * then "11111101"; 0 gives "0".
	 */
	public synchronized String bytesToHexToTwoString(Byte buffer) {
		StringBuilder buffer_build = new StringBuilder("");
		String deviceStatus;
		if (buffer == null) {
			deviceStatus = null;

		} else {
			int value = (buffer.intValue() & 0xFF);
			String str = Integer.toHexString(value);
			if (str.length() < 2) {
				buffer_build.append(0);
			}
			buffer_build.append(str);
			int parseInt = Integer.parseInt(buffer_build.toString(), 16);
			deviceStatus = Integer.toBinaryString(parseInt);

		}

		return deviceStatus;
	}

	/**
	 * Every command goes through here, from the main thread and from the hold and polling threads.
	 * If the service is not running, the command is dropped: state returns to unverified with
	 * status back to password, both pollers stop and the service restarts, opening the device list
	 * when no address was saved or reconnecting to the saved one.
	 */
	public void liveData(ATCommandOutput atcdata) {
		if (!serviceConn.isRunning()) {
			SharedPreferences sp = getSharedPreferences("device",
					Activity.MODE_PRIVATE);
			// "not" is the default, meaning no address has been saved yet.
			final String adress = sp.getString("address", "not");
			connectFLg = 0;
			isVerify = false;
			status = Util.BT_DATA_PASSWORD;
			if (sendModeThread != null) {
				sendModeThread.Stop();
			}

			if (sendRelayThread != null) {
				sendRelayThread.Stop();
			}

			if (adress.equals("not")) {
				// The service starts with an empty address, and the device list then picks one.
				serviceConn.getService().startService(Bluemd.this, "",
						mHandlerBT);
				Intent serverIntent = new Intent(Bluemd.this,
						DeviceListActivity.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			} else {
				serviceConn.getService().startService(Bluemd.this, "",
						mHandlerBT);
				live(adress);
			}
		} else {
			serviceConn.getService().Send(atcdata);
		}
	}

	/**
	 * Connects to an address, stopping a running service first so each connection starts a fresh
	 * session. The handler passed in receives the state and data messages.
	 */
	public void live(String address) {
		if (this.serviceConn.isRunning()) {
			this.serviceConn.getService().stopService();
			this.serviceConn.getService().startService(this, address,
					this.mHandlerBT);
		} else {
			this.serviceConn.getService().startService(this, address,
					this.mHandlerBT);
		}
	}

	/**
	 * Returns the device's own name, or the text "null" when the service is not running.
	 */
	public String GetnameName() {

		if (serviceConn.isRunning()) {
			return serviceConn.getService().getDevname();
		} else {
			return "null";
		}
	}

	/**
	 * Prefers the nickname stored under the device address and falls back to the device's own
	 * name; returns the text "null" when the service is not running.
	 */
	public String Getname() {
		if (serviceConn.isRunning()) {
			String na = preferences.getString(
					serviceConn.getService().getDevAddress(), null);
			if (na == null) {
				na = serviceConn.getService().getDevname();
			}
			return na;
		} else {
			return "null";
		}
	}

	/**
	 * Returns the characters in reverse order, "011" from "110"; an empty string gives an empty
	 * string.
	 */
	public static String reverseSort(String str) {

		String desStr = "";
		for (int i = str.length() - 1; i > -1; i--) {

			desStr = desStr + String.valueOf(str.charAt(i));
		}
		return desStr;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; the dialog decides whether to exit.
		boolean isBack = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage("Do you exit program?")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.app_name)
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Clears this app's notifications, then posts BT_EXIT after
									// 600 ms so exitApp runs on the handler.
									NotificationManager noManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
									noManager.cancelAll();
									Message msg = new Message();
									msg.what = Util.BT_EXIT;
									mHandlerBT.sendMessageDelayed(msg, 600);
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
			alert.show();

		} else {
			isBack = super.onKeyDown(keyCode, event);
		}
		return isBack;
	}

	/**
	 * Unbinds once, stops both pollers if they are alive and finishes; onDestroy repeats the
	 * stops, which only clear flags.
	 */
	private void exitApp() {

		if (isBind) {
			unbindService(serviceConn);
			isBind = false;
		}
		if (sendRelayThread != null && sendRelayThread.isAlive()) {
			sendRelayThread.Stop();
		}
		if (sendModeThread != null && sendModeThread.isAlive()) {
			sendModeThread.Stop();
		}

		finish();
	}

	/**
	 * True only when compareTo returns exactly 1, that is when dat2 is later than dat1; equal
	 * dates give false.
	 */
	public static boolean dateCompare(java.sql.Date dat1, java.sql.Date dat2) {

		boolean dateComPareFlag = true;
		int bj = dat2.compareTo(dat1);
		if (bj != 1) {
			dateComPareFlag = false;
		}
		return dateComPareFlag;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// A connected but unverified session opens the password dialog, and the command below is
		// still sent.
		if (connectFLg == 1 && !isVerify) {
			popEditPassword();
		}

		if (isChecked) {
			btn_alloff.setEnabled(true);
			btn_allon.setEnabled(true);

			// "41" goes out when the mode box is checked and "42" when it is cleared; the all-on
			// and all-off buttons are enabled only in checked mode.
			liveData(new ATCommandOutput("41", "", ""));
		} else {
			btn_alloff.setEnabled(false);
			btn_allon.setEnabled(false);

			liveData(new ATCommandOutput("42", "", ""));
		}
	}

	/**
	 * Sends "64" unless a connected session is still unverified, in which case only the password
	 * dialog opens.
	 */
	public void allOn(View view) {
		if (connectFLg == 1 && !isVerify) {
			popEditPassword();
		} else {
			liveData(new ATCommandOutput("64", "", ""));
		}
	}

	/**
	 * Same rule as allOn, with "6E".
	 */
	public void allOff(View view) {

		if (connectFLg == 1 && !isVerify) {
			popEditPassword();
		} else {
			liveData(new ATCommandOutput("6E", "", ""));
		}
	}

	/**
	 * Affects only the next temperature reply; the text already shown is not redrawn here.
	 */
	public void onTempSwitch(View v) {
		isCtemp = !isCtemp;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// In checked mode a tap toggles the relay by its last known state. "6F" to "76" go out
		// when relays 1 to 8 show on, "65" to "6C" when they show off. In manual mode the on code
		// repeats while held, and ACTION_UP or ACTION_CANCEL sends the off code.
		switch (v.getId()) {
		case R.id.relay1:
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				if (connectFLg == 1 && !isVerify) {
					popEditPassword();
				}

				// Checked mode sends one command per press, chosen by RelayBools, and leaves
				// status polling on.
				if (cb_mode.isChecked()) {
					modeflg = true;
					if (RelayBools[0]) {
						liveData(new ATCommandOutput("6F", "", ""));
					} else {
						liveData(new ATCommandOutput("65", "", ""));
					}

				} else {
					// An empty command goes out first; when the service is down this takes
					// liveData's reconnect path, and the hold loop starts only if isRunning is
					// true afterwards.
					liveData(new ATCommandOutput("", "", ""));
					if (serviceConn.isRunning()) {
						touchflag[0] = true;
						// modeflg false pauses SendAndRec's "44" polling while the button is held.
						modeflg = false;
						new Thread(new Runnable() {

							@Override
							public void run() {

								// Sends the code about every 550 ms (250 plus 300 ms of sleep) and
								// checks the flag again after the first sleep, so a release during
								// it sends nothing more.
								while (touchflag[0]) {
									try {
										Thread.sleep(250);
										if (touchflag[0]) {
											liveData(new ATCommandOutput("65",
													"", ""));
											try {
												Thread.sleep(300);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}

									} catch (InterruptedException e) {
										e.printStackTrace();
									}

								}

							}
						}).start();

						// The button shows pressed for as long as it is held.
						relays[0]
								.setBackgroundResource(R.drawable.btn_left_pressed);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Release matters only in manual mode: the loop flag is cleared, the release code
				// goes out once and polling resumes.
				if (!cb_mode.isChecked()) {
					if (serviceConn.isRunning()) {
						touchflag[0] = false;
						liveData(new ATCommandOutput("6F", "", ""));
						relays[0]
								.setBackgroundResource(R.drawable.btn_left_normal);
						modeflg = true;
					}
				}

				break;
			}
			break;

		// Relays 2 to 8 repeat the relay 1 logic with their own index, codes and drawables.
		case R.id.relay2:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (connectFLg == 1 && !isVerify) {
					popEditPassword();
				}

				if (cb_mode.isChecked()) {
					modeflg = true;
					if (RelayBools[1]) {
						liveData(new ATCommandOutput("70", "", ""));
					} else {
						liveData(new ATCommandOutput("66", "", ""));
					}

				} else {
					liveData(new ATCommandOutput("", "", ""));
					if (serviceConn.isRunning()) {
						touchflag[1] = true;
						modeflg = false;
						new Thread(new Runnable() {

							@Override
							public void run() {
								while (touchflag[1]) {
									try {
										Thread.sleep(250);
										if (touchflag[1]) {
											liveData(new ATCommandOutput("66",
													"", ""));
											try {
												Thread.sleep(300);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}

									} catch (InterruptedException e) {
										e.printStackTrace();
									}

								}

							}
						}).start();
						relays[1]
								.setBackgroundResource(R.drawable.btn_middle_pressed);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (!cb_mode.isChecked()) {
					if (serviceConn.isRunning()) {
						touchflag[1] = false;
						liveData(new ATCommandOutput("70", "", ""));
						relays[1]
								.setBackgroundResource(R.drawable.btn_middle_normal);
						modeflg = true;
					}
				}

				break;
			}
			break;

		case R.id.relay3:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (connectFLg == 1 && !isVerify) {
					popEditPassword();
				}

				if (cb_mode.isChecked()) {

					if (RelayBools[2]) {
						modeflg = true;
						liveData(new ATCommandOutput("71", "", ""));

					} else {
						liveData(new ATCommandOutput("67", "", ""));
					}

				} else {
					liveData(new ATCommandOutput("", "", ""));
					if (serviceConn.isRunning()) {
						touchflag[2] = true;
						modeflg = false;
						new Thread(new Runnable() {

							@Override
							public void run() {
								while (touchflag[2]) {
									try {
										Thread.sleep(250);
										if (touchflag[2]) {
											liveData(new ATCommandOutput("67",
													"", ""));
											try {
												Thread.sleep(300);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}

									} catch (InterruptedException e) {
										e.printStackTrace();
									}

								}

							}
						}).start();
						relays[2]
								.setBackgroundResource(R.drawable.btn_middle_pressed);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:

				if (!cb_mode.isChecked()) {
					if (serviceConn.isRunning()) {
						touchflag[2] = false;
						liveData(new ATCommandOutput("71", "", ""));
						relays[2]
								.setBackgroundResource(R.drawable.btn_middle_normal);
						modeflg = true;
					}
				}

				break;
			}
			break;

		case R.id.relay4:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (connectFLg == 1 && !isVerify) {
					popEditPassword();
				}

				if (cb_mode.isChecked()) {
					modeflg = true;
					if (RelayBools[3]) {
						liveData(new ATCommandOutput("72", "", ""));
					} else {
						liveData(new ATCommandOutput("68", "", ""));
					}

				} else {
					liveData(new ATCommandOutput("", "", ""));
					if (serviceConn.isRunning()) {
						touchflag[3] = true;
						modeflg = false;
						new Thread(new Runnable() {

							@Override
							public void run() {
								while (touchflag[3]) {
									try {
										Thread.sleep(250);
										if (touchflag[3]) {
											liveData(new ATCommandOutput("68",
													"", ""));
											try {
												Thread.sleep(300);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}

									} catch (InterruptedException e) {
										e.printStackTrace();
									}

								}

							}
						}).start();
						relays[3]
								.setBackgroundResource(R.drawable.btn_right_pressed);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (!cb_mode.isChecked()) {
					if (serviceConn.isRunning()) {
						touchflag[3] = false;
						liveData(new ATCommandOutput("72", "", ""));
						relays[3]
								.setBackgroundResource(R.drawable.btn_right_nromal);
						modeflg = true;
					}
				}

				break;
			}
			break;

		// Relay 5 uses the left drawables, as relay 1 does.
		case R.id.relay5:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (connectFLg == 1 && !isVerify) {
					popEditPassword();
				}

				if (cb_mode.isChecked()) {
					modeflg = true;
					if (RelayBools[4]) {
						liveData(new ATCommandOutput("73", "", ""));
					} else {
						liveData(new ATCommandOutput("69", "", ""));
					}

				} else {
					liveData(new ATCommandOutput("", "", ""));
					if (serviceConn.isRunning()) {
						touchflag[4] = true;
						modeflg = false;
						new Thread(new Runnable() {

							@Override
							public void run() {
								while (touchflag[4]) {
									try {
										Thread.sleep(250);
										if (touchflag[4]) {
											liveData(new ATCommandOutput("69",
													"", ""));
											try {
												Thread.sleep(300);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}

									} catch (InterruptedException e) {
										e.printStackTrace();
									}

								}

							}
						}).start();
						relays[4]
								.setBackgroundResource(R.drawable.btn_left_pressed);

					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (!cb_mode.isChecked()) {
					if (serviceConn.isRunning()) {
						touchflag[4] = false;
						liveData(new ATCommandOutput("73", "", ""));
						relays[4]
								.setBackgroundResource(R.drawable.btn_left_normal);
						modeflg = true;
					}
				}

				break;
			}
			break;

		case R.id.relay6:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (connectFLg == 1 && !isVerify) {
					popEditPassword();
				}

				if (cb_mode.isChecked()) {
					modeflg = true;
					if (RelayBools[5]) {
						liveData(new ATCommandOutput("74", "", ""));
					} else {
						liveData(new ATCommandOutput("6A", "", ""));
					}

				} else {
					liveData(new ATCommandOutput("", "", ""));
					if (serviceConn.isRunning()) {
						touchflag[5] = true;
						modeflg = false;
						new Thread(new Runnable() {

							@Override
							public void run() {
								while (touchflag[5]) {
									try {
										Thread.sleep(250);
										if (touchflag[5]) {
											liveData(new ATCommandOutput("6A",
													"", ""));
											try {
												Thread.sleep(300);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}

									} catch (InterruptedException e) {
										e.printStackTrace();
									}

								}

							}
						}).start();
						relays[5]
								.setBackgroundResource(R.drawable.btn_middle_pressed);

					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (!cb_mode.isChecked()) {
					if (serviceConn.isRunning()) {
						touchflag[5] = false;
						liveData(new ATCommandOutput("74", "", ""));
						relays[5]
								.setBackgroundResource(R.drawable.btn_middle_normal);
						modeflg = true;
					}
				}

				break;
			}
			break;

		case R.id.relay7:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (connectFLg == 1 && !isVerify) {
					popEditPassword();
				}

				if (cb_mode.isChecked()) {
					modeflg = true;
					if (RelayBools[6]) {
						liveData(new ATCommandOutput("75", "", ""));
					} else {
						liveData(new ATCommandOutput("6B", "", ""));
					}

				} else {
					liveData(new ATCommandOutput("", "", ""));
					if (serviceConn.isRunning()) {
						touchflag[6] = true;
						modeflg = false;
						new Thread(new Runnable() {

							@Override
							public void run() {
								while (touchflag[6]) {
									try {
										Thread.sleep(250);
										if (touchflag[6]) {
											liveData(new ATCommandOutput("6B",
													"", ""));
											try {
												Thread.sleep(300);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}

									} catch (InterruptedException e) {
										e.printStackTrace();
									}

								}

							}
						}).start();
						relays[6]
								.setBackgroundResource(R.drawable.btn_middle_pressed);

					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (!cb_mode.isChecked()) {
					if (serviceConn.isRunning()) {
						touchflag[6] = false;
						liveData(new ATCommandOutput("75", "", ""));
						relays[6]
								.setBackgroundResource(R.drawable.btn_middle_normal);
						modeflg = true;
					}
				}

				break;
			}
			break;

		// Relay 8 uses the right drawables, as relay 4 does, and the last codes, "76" and "6C".
		case R.id.relay8:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (connectFLg == 1 && !isVerify) {
					popEditPassword();
				}

				if (cb_mode.isChecked()) {
					modeflg = true;
					if (RelayBools[7]) {
						liveData(new ATCommandOutput("76", "", ""));
					} else {
						liveData(new ATCommandOutput("6C", "", ""));
					}

				} else {
					liveData(new ATCommandOutput("", "", ""));
					if (serviceConn.isRunning()) {
						touchflag[7] = true;
						modeflg = false;
						new Thread(new Runnable() {

							@Override
							public void run() {
								while (touchflag[7]) {
									try {
										Thread.sleep(250);
										if (touchflag[7]) {
											liveData(new ATCommandOutput("6C",
													"", ""));
											try {
												Thread.sleep(300);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}

									} catch (InterruptedException e) {
										e.printStackTrace();
									}

								}

							}
						}).start();
						relays[7]
								.setBackgroundResource(R.drawable.btn_right_pressed);

					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (!cb_mode.isChecked()) {
					if (serviceConn.isRunning()) {
						touchflag[7] = false;
						liveData(new ATCommandOutput("76", "", ""));
						relays[7]
								.setBackgroundResource(R.drawable.btn_right_nromal);
						modeflg = true;
					}
				}

				break;
			}
			break;

		// Touches on any other view are ignored.
		default:

			break;

		}

		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		return false;
	}

	/**
	 * status is set first so that the reply is read as a password result.
	 */
	private void sendPassword(String pasword) {

		status = Util.BT_DATA_PASSWORD;
		liveData(new ATCommandOutput(pasword, "", ""));
	}

	/**
	 * Sets status to mode before the poller starts, so its first reply is read as the mode byte.
	 */
	private void sendMode() {
		status = Util.BT_DATA_MODE;
		sendModeThread = new SendModeThread();
		sendModeThread.start();
	}

	/**
	 * Sets status to relay before the poller starts, so the count cycle reads its replies.
	 */
	private void sendRelay() {
		status = Util.BT_DATA_RELAY;
		sendRelayThread = new SendAndRec();
		sendRelayThread.start();
	}

	/**
	 * The field takes at most six digits on a numeric keyboard, masked. OK with fewer digits
	 * reopens the dialog; six digits show the verifying dialog and send the password. Quit ends
	 * the whole process with System.exit.
	 */
	private void popEditPassword() {

		final EditText eText = new EditText(this);
		InputFilter[] filters = { new InputFilter.LengthFilter(6) };
		eText.setFilters(filters);
		eText.setInputType(InputType.TYPE_CLASS_NUMBER);
		eText.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		new AlertDialog.Builder(this)
				.setTitle("Please input the password!")
				.setIcon(android.R.drawable.ic_dialog_info).setView(eText)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						String pa = eText.getText().toString();

						if (pa.equals("") || pa.length() != 6) {
							Toast.makeText(Bluemd.this, "Password is 6 digits!",
									Toast.LENGTH_SHORT).show();
							popEditPassword();
						} else {
							pDialog.show();
							// Password 123456 is sent as "3F40e201".
							sendPassword("3F" + int2Byte(pa));
						}

					}
				})
				.setNegativeButton("Quit",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								System.exit(0);

							}
						}).create().show();

	}

	// Encodes the decimal password as three hex bytes, least significant first
	private String int2Byte(String value) {

		// "123456" is 0x1E240, padded to "01e240" and reordered to "40e201". Six decimal digits
		// are at most 999999, which is 0xF423F, so len is at most 5 and the substring start stays
		// at 1 or more. Hex digits come out lowercase.
		int va = Integer.parseInt(value);
		String hex = Integer.toHexString(va);
		int len = hex.length();
		String data = "000000";

		data = data.substring(0, 6 - len) + hex;
		data = data.substring(4, 6) + data.substring(2, 4) + data.substring(0, 2);

		return data;
	}

	/**
	 * Polls the mode with "43" every 500 ms until Stop; the BT_DATA mode reply, liveData's
	 * reconnect path, exitApp and onDestroy stop it. isFlag is volatile so that a Stop from the
	 * main thread is seen.
	 */
	private class SendModeThread extends Thread {
		volatile boolean isFlag = true;

		@Override
		public void run() {
			while (isFlag) {
				liveData(new ATCommandOutput("43", "", ""));
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// A Thread built without a Runnable, so super.run does nothing.
			super.run();
		}

		public void Stop() {
			this.isFlag = false;
		}
	}

	/**
	 * Polls relay status with "44" every 400 ms while modeflg is true; while it is false, the loop
	 * keeps checking the flags without sending.
	 */
	private class SendAndRec extends Thread {

		volatile boolean senflg = true;

		@Override
		public void run() {
			super.run();

			while (senflg) {

				if (modeflg) {
					liveData(new ATCommandOutput("44", "", ""));// 请求继电器状态

					try {
						sleep(400);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}

		}

		/**
		 * Only clears the flag; the thread ends after its current pass.
		 */
		public void Stop() {
			this.senflg = false;
		}

	}
}
