package com.dalrezo.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a
 * partial wake lock for your app. It passes off the work of processing the GCM
 * message to an {@code IntentService}, while ensuring that the device does not
 * go back to sleep in the transition. The {@code IntentService} calls
 * {@code GcmBroadcastReceiver.completeWakefulIntent()} when it is ready to
 * release the wake lock.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	/**
	 * Naming GcmIntentService explicitly makes the intent start only that service in this package.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// startWakefulService holds a wake lock until GcmIntentService passes this same intent to
		// completeWakefulIntent.
		Log.i(CommonUtilities.TAG, "GBR::Entering: onReceive(Context context, Intent intent)");
		// Explicitly specify that GcmIntentService will handle the intent.
		ComponentName comp = new ComponentName(context.getPackageName(),GcmIntentService.class.getName());
		
		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, intent.setComponent(comp));
		// Sets the result code for an ordered broadcast.
		setResultCode(Activity.RESULT_OK);
		Log.i(CommonUtilities.TAG, "GBR::Exiting: onReceive(Context context, Intent intent)");
	}
}
