package com.ixlaro.tosrblue.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the 8-relay Bluetooth board, a device these machines lack. It serves the RFCOMM
 * socket that Robolectric hands the app for every device: it reads what the app writes and answers
 * from its own state (eight relays, the mode, a 6-digit password and a temperature), as the board's
 * protocol says.
 */
public class RelayBoard extends Thread {
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public final BluetoothDevice device;
	public final boolean[] relays = new boolean[8];
	/** 0x41 or 0x42, as the last 41 or 42 set it. */
	public volatile int mode = 0x42;
	public volatile int password;
	/** Sixteenths of a degree Celsius, as a signed 16-bit value; 0 reads as no sensor. */
	public volatile int temperature = 25 * 16;
	private volatile boolean drop;
	private volatile boolean stopped;

	public RelayBoard(BluetoothDevice device, int password) {
		this.device = device;
		this.password = password;
		setDaemon(true);
	}

	/** Drops the current connection from the board's side, as a board that loses power does. */
	public void dropConnection() {
		drop = true;
	}

	/** Drops the connection and stops serving. */
	public void shutDown() {
		stopped = true;
		drop = true;
	}

	@Override
	public void run() {
		try {
			while (!stopped) {
				serve(device.createRfcommSocketToServiceRecord(SERIAL_PORT));
			}
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	private void serve(BluetoothSocket socket) throws IOException, InterruptedException {
		ShadowBluetoothSocket shadow = shadowOf(socket);
		InputStream fromApp = shadow.getOutputStreamSink();
		OutputStream toApp = shadow.getInputStreamFeeder();
		drop = false;
		// Robolectric's socket tells closed from not yet connected only in its state field.
		while (!drop && !"CLOSED".equals(String.valueOf((Object) ReflectionHelpers.getField(shadow, "state")))) {
			if (fromApp.available() > 0) {
				answer(fromApp.read(), fromApp, toApp);
			} else {
				Thread.sleep(5);
			}
		}
		// The next connection gets a fresh socket, and closing the board's end ends the app's
		// blocked read, as closing a real socket does.
		ShadowBluetoothDevice.reset();
		toApp.close();
	}

	private void answer(int command, InputStream in, OutputStream out)
			throws IOException, InterruptedException {
		if (command == 0x3F) {
			int given = next(in) | next(in) << 8 | next(in) << 16;
			out.write(given == password ? 1 : 0);
		} else if (command == 0x41 || command == 0x42) {
			mode = command;
		} else if (command == 0x43) {
			out.write(mode);
		} else if (command == 0x44) {
			int bits = 0;
			for (int i = 0; i < 8; i++) {
				bits |= relays[i] ? 1 << i : 0;
			}
			out.write(new byte[] {(byte) bits, 0, (byte) (temperature >> 8), (byte) temperature});
		} else if (command == 0x64 || command == 0x6E) {
			Arrays.fill(relays, command == 0x64);
		} else if (command >= 0x65 && command <= 0x6C) {
			relays[command - 0x65] = true;
		} else if (command >= 0x6F && command <= 0x76) {
			relays[command - 0x6F] = false;
		}
		out.flush();
	}

	private static int next(InputStream in) throws IOException, InterruptedException {
		while (in.available() == 0) {
			Thread.sleep(1);
		}
		return in.read();
	}
}
