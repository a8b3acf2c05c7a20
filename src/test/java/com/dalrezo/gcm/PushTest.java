/*
 * Checks the push path from start to finish: registration with the server at start-up and the
 * saved regId, a broadcast turned into a notification by GcmIntentService, and the notification's
 * intents handled by MsgIntentService or MainActivity. push and handle run the intent services by
 * hand on the test thread, and the tests read their results from the notification manager and the
 * gcmDisplay view.
 */
package com.dalrezo.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.TextView;

import com.dalrezo.AppTestBase;
import com.dalrezo.R;
import com.dalrezo.standin.NfcCard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestBase {

	NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The push service delivers a message; the receiver hands it to GcmIntentService. */
	Notification push(String message) {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("notificationMsg", message));
		// Lets the receiver run; the service start it makes is only recorded, hence
		// getNextStartedService below.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// onHandleIntent is called directly, so the notification exists when this returns.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);
		return shadowOf(notifications()).getNotification(GcmIntentService.NOTIFICATION_ID);
	}

	void handle(Intent intent) {
		Robolectric.buildIntentService(MsgIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	String display() {
		return ((TextView) view(R.id.gcmDisplay)).getText().toString();
	}

	@Test
	public void theAppRegistersAtStartAndShowsATappedPush() throws Exception {
		start();
		// Waits for both the server's record and the saved preference, since the id is stored only
		// after the post has been accepted.
		waitFor(() -> !server.registrations.isEmpty()
				&& main.getSharedPreferences("dalrezo", Context.MODE_PRIVATE).contains(CommonUtilities.PROPERTY_REG_ID));
		String regId = server.registrations.get(0).get("regId");
		assertTrue(regId.contains(CommonUtilities.SENDER_ID));
		assertEquals(regId, main.getSharedPreferences("dalrezo", Context.MODE_PRIVATE).getString(CommonUtilities.PROPERTY_REG_ID, ""));

		Notification notification = push("Ambulance 3 to Main Street");
		assertEquals("GIS::Received: Ambulance 3 to Main Street", shadowOf(notification).getContentText().toString());
		assertEquals("Dismiss", notification.actions[0].title.toString());
		// a card held to the phone earlier does not keep the tapped message from showing
		controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, new NfcCard(null).tag()));
		// getSavedIntent gives the intent inside the PendingIntent, delivered to the activity as a
		// new intent the way a tap would deliver it.
		controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
		assertTrue(display().contains("GIS::Received: Ambulance 3 to Main Street"));
	}

	@Test
	public void dismissCancelsTheNotificationAndOtherActionsAreRelayedWhenLoggedIn() throws Exception {
		loggedIn("reader");
		Notification notification = push("Road closed");
		// actions[0] is Dismiss, as the first test checks; handling it must leave no notification.
		handle(shadowOf(notification.actions[0].actionIntent).getSavedIntent());
		assertEquals(0, shadowOf(notifications()).size());

		// The relayed message is checked after a pause and resume, so it must reach the display of
		// the resumed activity.
		controller.pause().resume();
		handle(new Intent(CommonUtilities.ACTION_VIEW).putExtra(CommonUtilities.EXTRA_MESSAGE, "Report to station 2"));
		waitFor(() -> display().contains("Report to station 2"));
	}
}
