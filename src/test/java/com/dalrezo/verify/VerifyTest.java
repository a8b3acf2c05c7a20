package com.dalrezo.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrezo.AppTestBase;
import com.dalrezo.R;
import com.dalrezo.https.HTTPSConnection;
import com.dalrezo.https_trusted.HTTPSConnectionTrusted;
import com.dalrezo.standin.StandInServer;

import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class VerifyTest extends AppTestBase {

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	int icon(int id) {
		// Gives the drawable resource id the image was made from, so go and stop icons compare as
		// ids.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startShowsTheLoginScreenWithTheVersion() {
		start();
		assertEquals("Current release: v1.0", text(R.id.versionTextView));
		assertEquals("Verify", text(R.id.login));
		assertTrue(main.getActionBar().getTitle().toString().contains("v1.0"));
	}

	@Test
	public void verifyPassesAllFiveChecksAndOffersLogin() throws Exception {
		verified();
		// Each line is the server's alert and text joined by a colon with no space.
		assertEquals("INFO:Version 1.0 is the latest", text(R.id.verifyTextViewAppVersion));
		assertEquals("INFO:Device registered", text(R.id.verifyTextViewDeviceID));
		assertEquals("INFO:Secure connection", text(R.id.verifyTextViewSSL));
		assertEquals("INFO:User agent accepted", text(R.id.verifyTextViewUserAgent));
		// The counts are the sizes of the users and records arrays in the server's data.
		assertEquals("INFO:Database online: 4 users, 2 records", text(R.id.verifyTextViewDB));
		for (int image : new int[] { R.id.verifyImageViewAppVersion, R.id.verifyImageViewDeviceID, R.id.verifyImageViewSSL,
				R.id.verifyImageViewUserAgent, R.id.verifyImageViewDB }) {
			assertEquals(R.drawable.goicon, icon(image));
		}
		assertEquals("Verified Successfully", text(R.id.signInText));
	}

	@Test
	public void anUnknownDeviceDisablesLoginAndOffersVerifyAgain() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "emt-device-9999");
		start();
		Button login = view(R.id.login);
		login.performClick();
		waitForText(login, "Disabled");
		assertFalse(login.isEnabled());
		assertEquals("ERROR:Device not registered", text(R.id.verifyTextViewDeviceID));
		assertEquals(R.drawable.stopicon, icon(R.id.verifyImageViewDeviceID));
		// The dialog names the rejected device id; after the announced ten-second retry the button
		// reads Verify and is enabled again.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Device ID", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("emt-device-9999"));
		assertEquals("Retry in 10 seconds..", ShadowToast.getTextOfLatestToast());
		waitForText(login, "Verify");
		assertTrue(login.isEnabled());
	}

	@Test
	public void aCheckAnsweredWithNoAlertDisablesLogin() throws Exception {
		server.stop();
		// A server whose database check answers an empty array; every other endpoint answers from
		// the same data as before.
		server = new StandInServer(server.data) {
			@Override
			public synchronized String answer(String path, Map<String, String> form, String userAgent, boolean secure) throws Exception {
				// the database check finds nothing to report
				return path.equals("/verifyDB.php") ? "[]" : super.answer(path, form, userAgent, secure);
			}
		};
		server.start();
		start();
		Button login = view(R.id.login);
		login.performClick();
		waitForText(login, "Disabled");
		// An empty answer is a failure, with the stop icon, not a pass for lack of an ERROR.
		assertEquals(R.drawable.stopicon, icon(R.id.verifyImageViewDB));
	}

	@Test
	public void theHttpsConnectionCheckShowsTheServersAnswer() throws Exception {
		start();
		new HTTPSConnection(main.getString(R.string.url_verifyHTTPSConnection),
				new HTTPSConnectionTrusted().wrapperHttpsClient(new DefaultHttpClient()), main, main).execute();
		// Run on its own, this check shows a space after the colon, unlike the full verify run.
		waitFor(() -> text(R.id.verifyTextViewSSL).equals("INFO: Secure connection"));
		assertEquals(View.GONE, view(R.id.verifyProgressBarSSL).getVisibility());
	}

	@Test
	public void anOldVersionIsUpgradedThroughTheDownloadManager() throws Exception {
		// The format is version code, download URL and version name separated by semicolons. Code
		// 2 is above the app's, so the server returns ERROR with this string and the app shows the
		// name.
		server.data.put("latestVersion", "2;https://server.example/dalrezo-2.0.apk;2.0");
		start();
		Button login = view(R.id.login);
		login.performClick();
		waitForText(login, "Upgrade");
		assertEquals("ERROR:Must upgrade to 2.0", text(R.id.verifyTextViewAppVersion));

		// The second click, now on Upgrade, enqueues one download of the URL from that string.
		login.performClick();
		DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		Cursor download = downloads.query(new DownloadManager.Query());
		assertTrue(download.moveToFirst());
		assertEquals("https://server.example/dalrezo-2.0.apk", download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));
		long id = download.getLong(download.getColumnIndex(DownloadManager.COLUMN_ID));

		// Marking the request successful and broadcasting its completion makes the app start an
		// ACTION_VIEW intent typed as an Android package, which opens the installer.
		shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// without a network the upgrade is not started
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// This click opens a No Internet Connection dialog, and the request count staying at 1
		// shows nothing new was queued.
		login.performClick();
		assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(1, shadowOf(downloads).getRequestCount());
	}
}
