/*
 * Handles the actions attached to the GCM notification. ACTION_DISMISS cancels the notification
 * that GcmIntentService posted. Any other action reads EXTRA_MESSAGE and rebroadcasts it locally
 * under CommonUtilities.ACTION so in-app receivers can update the UI.
 */
package com.dalrezo.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class MsgIntentService extends IntentService {

	public MsgIntentService() {
		  super("gcm-app");
		  Log.d(CommonUtilities.TAG, "service started");
		 }

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(CommonUtilities.TAG, "MIS::onHandleIntent called");
		 	//Entire intent-service is used only for the notification
	        NotificationManager nm = (NotificationManager) 
	                getSystemService(NOTIFICATION_SERVICE);
	        String action = intent.getAction();
	        Log.i(CommonUtilities.TAG, "MIS::Notification action="+action);
	        if(action.equals(CommonUtilities.ACTION_DISMISS)){
	            // This id must match the one GcmIntentService passes to notify, or nothing is
	            // cancelled.
	            nm.cancel(GcmIntentService.NOTIFICATION_ID);
	            Log.i(CommonUtilities.TAG, "MIS::Notification is dismissed!");
	        } else {
	        	String message = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);     
		        //send local broadcast to update the UI
		    	Intent in = new Intent(CommonUtilities.ACTION);
				in.putExtra(CommonUtilities.EXTRA_MESSAGE, message);
				Log.d(CommonUtilities.TAG, "MIS::onHandleIntent called, EXTRA_MESSAGE="+message);
				Log.d(CommonUtilities.TAG, "MIS::sending broadcast");
				// A local broadcast reaches only receivers registered in this app's process.
				LocalBroadcastManager.getInstance(this).sendBroadcast(in);
	        }
	 	}

}
