/*
 * Gives each test a fresh server built from the shared server data file, a device that reports NFC
 * and a fixed Android ID. Tests then drive MainActivity with start, verified, login and loggedIn,
 * each building on the one before, and use waitFor to pump the main looper while background tasks
 * finish.
 */
package com.dalrezo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;

import com.dalrezo.main.MainActivity;
import com.dalrezo.standin.StandInServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the stand-in server and the app as a user finds it: a registered device with NFC.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String DEVICE_ID = "emt-device-0001";
	protected StandInServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity main;

	@Before
	public void startServerAndApp() throws Exception {
		// Static flags keep their values across tests in one JVM, so each test starts logged out
		// with the reader off.
		MainActivity.LOGGEDIN = false;
		MainActivity.ACTIVATE_READER = false;
		server = new StandInServer(StandInServer.load("stubs/server-data.json"));
		server.start();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		// Device.getDeviceId reads this value, so the app's requests carry it as deviceId.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return main = controller.get();
	}

	protected <T extends android.view.View> T view(int id) {
		return main.findViewById(id);
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 20 seconds in all; with 20 ms sleeps that is about a thousand checks before the assert
		// fails.
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// Runs queued main-thread work, such as onPostExecute of the app's tasks, so their
			// results reach the views.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	protected static void waitForText(Button button, String text) throws InterruptedException {
		waitFor(() -> button.getText().toString().equals(text));
	}

	/** Starts the app and presses Verify until it offers Login. */
	protected void verified() throws InterruptedException {
		start();
		Button login = view(R.id.login);
		login.performClick();
		// The same button reads Login once verification succeeds.
		waitForText(login, "Login");
	}

	/** Types the credentials and presses Login. */
	protected void login(String username, String password) {
		((EditText) view(R.id.username)).setText(username);
		((EditText) view(R.id.password)).setText(password);
		((Button) view(R.id.login)).performClick();
	}

	protected void loggedIn(String username) throws InterruptedException {
		// Reset again so the wait below cannot pass on a flag left by an earlier step.
		MainActivity.LOGGEDIN = false;
		verified();
		// Passwords follow the pattern name-pass, e.g. reader logs in with reader-pass.
		login(username, username + "-pass");
		// Waits for both the flag and the extra tabs that login adds.
		waitFor(() -> MainActivity.LOGGEDIN && main.getActionBar().getTabCount() > 1);
	}
}
