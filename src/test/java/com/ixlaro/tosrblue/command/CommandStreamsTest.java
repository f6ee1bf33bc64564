/*
 * Tests the byte level of the connection. It checks that ATCommandInput, reading from a pipe,
 * turns the bytes it has received into a bit string, and that commands write the expected bytes to
 * an in-memory stream.
 */
package com.ixlaro.tosrblue.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.ixlaro.tosrblue.config.ATConfig;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The reader and the senders of the bytes on the board's connection. */
@RunWith(RobolectricTestRunner.class)
public class CommandStreamsTest {

	@Test
	public void theReadBytesCanBeTakenWhileTheReaderWaits() throws Exception {
		PipedOutputStream board = new PipedOutputStream();
		ATCommandInput reader = new ATCommandInput(new PipedInputStream(board), "", "",
				new Handler(Looper.getMainLooper()));
		reader.start();
		board.write(new byte[] {(byte) 0x80, 0, 0, 0, 1});
		while (reader.getBuff().size() < 5) {
			Thread.sleep(5);
		}
		// The call runs on another thread with a two-second limit, so the test fails instead of
		// hanging if the call blocks while the reader waits for more input.
		String bits = Executors.newSingleThreadExecutor().submit(reader::bytesToHexToTwoString)
				.get(2, TimeUnit.SECONDS);
		// Five bytes make 40 bits. 0x80 gives "10000000", and the three zero bytes plus the final
		// 1 give 31 zeros and a trailing "1".
		assertEquals("10000000" + "0".repeat(31) + "1", bits);
		board.close();
	}

	@Test
	public void configuredCommandsGoOutAsTextAndLinesEndInCrLf() throws Exception {
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		// The second configured command goes out as its plain text, with no line ending added.
		ATCommandOutput configured = ATConfig.getCommands().get(1);
		configured.setOut(wire);
		configured.run();
		assertEquals("{G2101/4}", wire.toString("US-ASCII"));

		wire.reset();
		CMD line = new CMD("41");
		// The stream is placed in CMD's out field directly, by reflection.
		ReflectionHelpers.setField(line, "out", wire);
		line.run();
		// The text "41" goes out as the single byte 0x41, followed by CR LF.
		assertArrayEquals(new byte[] {0x41, '\r', '\n'}, wire.toByteArray());
	}
}
