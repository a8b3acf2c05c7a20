/*
 * Holds static helpers, hence the private constructor; register builds a form body, sends it with
 * HttpURLConnection and releases the connection on every path.
 */
package com.dalrezo.gcm;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the app server that sends the push messages.
 */
public final class AppServerUtilities {

	private AppServerUtilities() {
	}

	/**
	 * Registers this device's registration id with the app server, posting name, email and regId
	 * to SERVER_URL. Throws when the server can't be reached or does not accept it, so that the id
	 * is not stored.
	 */
	static void register(Context context, String name, String email, String regId) {
		Log.i(CommonUtilities.TAG, "registering device (regId = " + regId + ")");
		// Uri.Builder percent-encodes each value, so a name containing & or = is escaped and
		// cannot add or split form fields.
		String body = new Uri.Builder().appendQueryParameter("name", name).appendQueryParameter("email", email)
				.appendQueryParameter("regId", regId).build().getEncodedQuery();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(CommonUtilities.SERVER_URL).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			// Closing the stream ends the request body; getResponseCode then sends the request if
			// needed and waits for the status line.
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("Post failed with error code " + status);
			}
		} catch (IOException e) {
			// Wrapped unchecked so the method needs no throws clause; the caller gets a
			// RuntimeException whose cause is the IOException, including the non-200 one above.
			throw new RuntimeException("Registration with the app server failed", e);
		} finally {
			if (conn != null) {
				// Runs on success and failure alike, freeing the connection.
				conn.disconnect();
			}
		}
	}
}
