package com.ixlaro.tosrblue.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixlaro.tosrblue.Bluemd;
import com.ixlaro.tosrblue.R;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric stands in for the phone. The host is set up, Bluemd is started as the
 * launcher starts it, and what its main screen shows is printed and drawn to
 * target/main-screen.png. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Host.setUp();
		Bluemd app = Robolectric.buildActivity(Bluemd.class).setup().get();
		System.out.println("Status:      " + text(app, R.id.tv_stutas));
		int[] relays = {R.id.relay1, R.id.relay2, R.id.relay3, R.id.relay4, R.id.relay5,
				R.id.relay6, R.id.relay7, R.id.relay8};
		StringBuilder names = new StringBuilder();
		for (int id : relays) {
			names.append('[').append(text(app, id)).append("] ");
		}
		System.out.println("Relays:      " + names);
		CheckBox mode = (CheckBox) app.findViewById(R.id.cb_mode);
		System.out.println("Mode box:    " + mode.getText() + (mode.isChecked() ? " (on)" : " (off)"));
		System.out.println("Temperature: " + text(app, R.id.temp));

		View screen = app.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture:     target/main-screen.png");
	}

	private static CharSequence text(Bluemd app, int id) {
		return ((TextView) app.findViewById(id)).getText();
	}
}
