package com.dalrezo.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Constants shared by the GCM classes, plus a helper that broadcasts a message for the UI to
 * display.
 */
public class CommonUtilities {
	/**
	 * Shared-preference keys for the stored registration. Renaming either makes an existing
	 * registration unreadable, so the app registers again.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Action triggered to view the notification.
	 */
	public static final String ACTION_VIEW = "com.dalrezo.gcm.ACTION_VIEW";

	/**
	 * Action triggered to dismiss the notification.
	 */
	public static final String ACTION_DISMISS = "com.dalrezo.gcm.ACTION_DISMISS";
	/**
	 * Tag used on log messages.
	 */
	public static final String TAG = "GCM Demo";

	/**
	 * Intent used to display a message in the screen.
	 */
	public static final String ACTION = "my-custom-action";
	/**
	 * This action goes out through a global broadcast, not through LocalBroadcastManager as ACTION
	 * does.
	 */
	private static final String DISPLAY_MESSAGE_ACTION = "com.dalrezo.gcm.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	public static final String EXTRA_MESSAGE = "com.dalrezo.gcm.EXTRA_MESSAGE";
	/**
	 * Google API project id registered to use GCM.
	 */
	static final String SENDER_ID = "796010325150";
	/**
	 * Registration script on the app server.
	 */
	static final String SERVER_URL = "https://server.example/register.php";
	static final int NOTIFICATION_ID = 1;
	/**
	 * Play services resolution request code.
	 */
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Only static members, so instances are never created.
	 */
	private CommonUtilities() {
	}

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		// Only receivers registered for DISPLAY_MESSAGE_ACTION get this, with the text under
		// EXTRA_MESSAGE.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
