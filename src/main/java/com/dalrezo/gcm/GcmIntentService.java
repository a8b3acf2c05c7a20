package com.dalrezo.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalrezo.R;
import com.dalrezo.main.MainActivity;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
	/**
	 * MsgIntentService cancels with this id, so both must use the same value.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	
	public GcmIntentService() {
		super("GcmIntentService");
	}

	/**
	 * Every path, including empty extras or an unknown type, reaches completeWakefulIntent;
	 * otherwise the wake lock stays held.
	 */
	@Override
	protected void onHandleIntent(Intent i) {
		Log.i(CommonUtilities.TAG, "GIS::Entrering: onHandleIntent(Intent i)");
		Bundle extras = i.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
		String messageType = gcm.getMessageType(i);
		Log.i(CommonUtilities.TAG, "GIS::Inside:onHandleIntent, messageType="+messageType);
		// With no extras, nothing is posted, but the wake lock is still released.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; any message type not
			 * handled here is ignored.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
				Log.i(CommonUtilities.TAG, "GIS::Inside:onHandleIntent, extras.toString()="+extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				sendNotification("Deleted messages on server: "	+ extras.toString());
				Log.i(CommonUtilities.TAG, "GIS::Inside:onHandleIntent, extras.toString()="+extras.toString());
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				Log.i(CommonUtilities.TAG, "GIS::Inside:onHandleIntent, [MESSAGE_TYPE_MESSAGE]extras.toString()="+extras.toString());
				// Post notification of received message.
				String message = i.getExtras().getString("notificationMsg");
				Log.i(CommonUtilities.TAG, "GIS::Received bundle: " + extras.toString());	
				Log.i(CommonUtilities.TAG, "GIS::Received message:" + message);	
				sendNotification("GIS::Received: " + message);
			}
		}		
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		WakefulBroadcastReceiver.completeWakefulIntent(i);
		Log.i(CommonUtilities.TAG, "GIS::Exiting: onHandleIntent(Intent i)");
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg) {	
		Log.i(CommonUtilities.TAG, "GIS::Entering: sendNotification(String msg)");		
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Prepare intent which is triggered if the
		// notification is selected

		//Intent and pending intent: What we want to happen when a user taps the main part of the notification
		//re-forward it to the MainActivity to show the full message,
		//with flags that bring an existing activity back instead of re-creating it.
		Intent resultIntent = new Intent(this, MainActivity.class);
		resultIntent.putExtra(CommonUtilities.EXTRA_MESSAGE, msg);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its EXTRA_MESSAGE
		// is replaced by the latest msg.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Build the notification, setting the standard content intent and the
		//  BigText style. Add a Dismiss action button to the notification. 
		final Intent dismissIntent = new Intent(this, MsgIntentService.class);
		dismissIntent.setAction(CommonUtilities.ACTION_DISMISS);
		// Targets MsgIntentService with ACTION_DISMISS, which cancels NOTIFICATION_ID.
		final PendingIntent piDismiss = PendingIntent.getService(this, 0, dismissIntent, 0);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Dalrezo Notification").setStyle(
						new NotificationCompat.BigTextStyle().bigText(msg))
						.addAction(R.drawable.ic_stat_dismiss, getString(R.string.dismiss), piDismiss).setContentText(msg);
		// Tapping the notification also removes it.
		mBuilder.setAutoCancel(true);
		// The red light blinks 500 ms on and 500 ms off.
		mBuilder.setLights(Color.RED, 500, 500);
		// The first value is a delay, then on/off pairs in ms: wait 500, then four 500 ms buzzes
		// with 500 ms gaps, 4.5 s in all.
		long[] pattern = { 500, 500, 500, 500, 500, 500, 500, 500, 500 };
		mBuilder.setSound(soundUri);
		mBuilder.setVibrate(pattern);
		mBuilder.setContentIntent(contentIntent);
		// Reusing a fixed id means each new message replaces the shown notification instead of
		// adding another.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		Log.i(CommonUtilities.TAG, "GIS::Inside:sendNotification, notofication is sent, NOTIFICATION_ID="+NOTIFICATION_ID);
		Log.i(CommonUtilities.TAG, "GIS::Exiting: sendNotification(String msg)");		
	}
}
