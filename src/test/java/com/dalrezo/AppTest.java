package com.dalrezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dalrezo.main.MainActivity;
import com.dalrezo.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	StandInServer server;

	@Before
	public void start() throws Exception {
		server = new StandInServer(StandInServer.load("stubs/server-data.json"));
		server.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void verify() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "emt-device-0001");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Current release: v1.0", ((TextView) a.findViewById(R.id.versionTextView)).getText().toString());
		Button login = a.findViewById(R.id.login);
		login.performClick();
		long end = System.currentTimeMillis() + 20000;
		while (!login.getText().toString().equals("Login") && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("ROWS: " + ((TextView) a.findViewById(R.id.verifyTextViewSSL)).getText() + " | " + ((TextView) a.findViewById(R.id.verifyTextViewDB)).getText());
		assertEquals("Login", login.getText().toString());
		System.out.println("REG: " + server.registrations);
	}
}
