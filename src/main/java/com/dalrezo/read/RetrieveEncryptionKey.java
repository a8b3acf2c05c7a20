/*
 * Fetches a key from a web service and uses it to reveal encrypted parts of a user profile.
 * doInBackground calls getRetrieveKey up to three times with growing sleeps; getRetrieveKey posts
 * the form fields, reads the JSON reply and records the outcome in verifyEncryptionKey,
 * dalreZoText, dalreZoAlert and _text. onPostExecute reads those fields, not the returned value:
 * on success it decrypts the profile's selected items with _text and reformats the display,
 * otherwise it shows an error dialog and a toast.
 */
package com.dalrezo.read;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.dalrezo.R;
import com.dalrezo.https.HTTPSParam;
import com.dalrezo.https.DalreZoPostFields;
import com.dalrezo.https_trusted.HTTPSConnectionTrusted;
import com.dalrezo.internet.ConnectionDetector;
import com.dalrezo.json.JSONAlert;
import com.dalrezo.login.OnTaskCompleted;
import com.dalrezo.main.MainActivity;
import com.dalrezo.records.FormatRecordDisplayed;
import com.dalrezo.userprofile.UserProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.util.Random;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

public class RetrieveEncryptionKey extends AsyncTask<String, Void, String> {

	/**
	 * Base of the first retry sleep; doInBackground adds 0 to 999 ms of jitter and doubles the
	 * sleep after each failed attempt.
	 */
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final int MAX_ATTEMPTS = 3;
	private static String TAG = "ENC-KEY";
	private ProgressDialog pd;
	private static final Random random = new Random();
	private static String stUpdate = "failed";
	String dalreZoAlert = "notSet";
	String dalreZoText = "notSet";
	Context context;
	String _text, _alert;
	String url, encryptionKey;
	Boolean isInternetPresent = false;
	Resources res;
	HttpResponse response;
	DefaultHttpClient httpsClient;
	int statusCode = 0;
	HttpPost httpPost;
	Activity activity;
	StringBuilder sb = new StringBuilder();
	OnTaskCompleted listener;
	ConnectionDetector cd;
	boolean verifyEncryptionKey;
	UserProfile userProfile;

	DalreZoPostFields postField = new DalreZoPostFields();

	/**
	 * Attempt counter kept as a field so onProgressUpdate can show which attempt failed; it starts
	 * at 1 and is never reset.
	 */
	int i = 1;
	
	public RetrieveEncryptionKey(String url, Context context, Activity activity,
			DalreZoPostFields postField, UserProfile userProfile) {

		this.context = context;
		this.activity = activity;
		res = this.context.getResources();
		this.postField = postField;
		this.url = url;
		this.userProfile = userProfile;

	}

	int count = 0;
	String result = "fail";

	// Retrieve the Response from Remote Web Service
	public String getRetrieveKey() throws IOException {

		count++;
		System.out.println("htttps sent no=" + count);

		// Stays "fail" unless the request completes and the body is not an HTML page; a JSON error
		// after that point still returns "pass".
		String result = "fail";

		HTTPSConnectionTrusted base = new HTTPSConnectionTrusted();

		try {

			httpsClient = base
					.wrapperHttpsClient(new DefaultHttpClient());

		} catch (CertificateException e) {
			verifyEncryptionKey = false;
			dalreZoText = "Certificate Error";
			dalreZoAlert = "ERROR";
			System.out.println("AlertLogin::Cert error Catch");
		}

		try {

			httpPost = new HttpPost(url);
			HttpParams params;

			params = new HTTPSParam(context, activity)
					.getHttpParamsLogin();

			String userAgent = res.getString(R.string.userAgent);

			postField.printValuePairs();

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					postField.getValuePairs(), "UTF-8");

			httpPost.setEntity(entity);
		
			httpPost.setHeader("Content-Type",
					"application/x-www-form-urlencoded");
			httpPost.setHeader("Accept",
					"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			httpPost.setHeader("User-Agent", userAgent);

			httpsClient.setParams(params);

			System.out.println("AlertLogin::Firing URL:" + url);

			// Unknown host, SSL handshake and protocol errors are reported through the text fields
			// and return "fail" without throwing, while other IOExceptions are rethrown so the
			// caller sleeps and retries.
			response = httpsClient.execute(httpPost);

			System.out.println("AlertLogin::response:"
					+ response.getStatusLine());
			statusCode = response.getStatusLine().getStatusCode();

			HttpEntity httpEntity = response.getEntity();

			InputStream is = httpEntity.getContent();
			BufferedReader read = new BufferedReader(new InputStreamReader(is,
					"UTF-8"), 8);

			String query = null;
			StringBuilder sb = new StringBuilder();
			while ((query = read.readLine()) != null) {
				sb.append(query + "\n");
			}

			is.close();
			System.out.println("After is.close()");
			// A body containing the lowercase word doctype is taken as an HTML error page; the
			// IOException thrown here is caught below, which sets the fatal texts and rethrows.
			if (sb.toString().contains("doctype")) {
				throw new IOException("Post failed with error code "
						+ statusCode);
			}

			result = "pass";
			System.out.println("Encryption Key::Page results received");

			// get Dalrezo Data from Json
			JSONAlert alert = new JSONAlert(sb.toString());

			// Receive Alert Text
			_alert = alert.getAlert();
			_text = alert.getText();

			System.out.println("AlertLogin::alert.alertStatus()"
					+ alert.alertStatus());

			// A false status keeps the server's alert and text for the dialog; a true status still
			// needs both values, since _text is later used as the key.
			if (alert.alertStatus() == false) {
				verifyEncryptionKey = false;
				dalreZoText = _text;
				dalreZoAlert = _alert;
			} else {

				if (_alert != null && _text != null) {
					dalreZoText = _text;
					dalreZoAlert = _alert;
					verifyEncryptionKey = true;

				} else {

					verifyEncryptionKey = false;
					dalreZoText = "Communication Error";
					dalreZoAlert = "FATAL";

				}
			}

		} catch (UnknownHostException e) {
			verifyEncryptionKey = false;
			dalreZoText = "Internet Connection Error";
			dalreZoAlert = "ERROR";
			e.printStackTrace();
		} catch (SSLHandshakeException e) {
			verifyEncryptionKey = false;
			dalreZoText = "SSL Handshake Error";
			dalreZoAlert = "ERROR";
			e.printStackTrace();
		} catch (ClientProtocolException e) {

			verifyEncryptionKey = false;
			dalreZoText = "ClientProtocolException Error";
			dalreZoAlert = "FATAL";
			e.printStackTrace();
		} catch (IOException e) {
			verifyEncryptionKey = false;

			dalreZoText = "Internet Connection Error";
			dalreZoAlert = "FATAL";
			e.printStackTrace();

			// Rethrowing is what lets doInBackground sleep and retry; the fields above already
			// hold the message shown if every attempt fails.
			throw new IOException("Post failed with error code ");

		} catch (JSONException e) {
			verifyEncryptionKey = false;

			dalreZoText = "JSONException Error";
			dalreZoAlert = "FATAL";
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
			System.out.println("RuntimeException=" + e.getMessage());

			dalreZoText = "RuntimeException";
			dalreZoAlert = "FATAL";
		}

		System.out.println("dalreZoText="+dalreZoText);
		System.out.println("dalreZoAlert="+dalreZoAlert);
		
		
		return result;

	}

	@Override
	protected void onPreExecute() {

		// Without a connection the error dialog is shown at once and the task is cancelled, so
		// onPostExecute does not run and pd stays null.
		cd = new ConnectionDetector(context);

		isInternetPresent = cd.isConnectingToInternet();

		if (!isInternetPresent) {

			dalreZoText = "Internet Connection Error";

			showDialog();
			// Stop executing process
			cancel(true);
		} else {

			// set progress dialog
			pd = new ProgressDialog(context);
			pd.setTitle("Retrieving the key...");
			pd.setMessage("Please wait.");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();

		}
	}

	@Override
	protected String doInBackground(String... arg0) {

		Log.i(TAG, "doInBackground");

		String result = null;

		sb = new StringBuilder();

		// Example: a jitter of 400 gives a 2400 ms sleep after attempt 1 and 4800 ms after attempt
		// 2; after attempt 3 it sleeps 1000 ms and gives up.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		// Try up to MAX_ATTEMPTS times
		for (; i <= MAX_ATTEMPTS; i++) {

			Log.d(TAG, "RetriveKey(), Attempt #" + i + " to register");

			try {

				result = getRetrieveKey();
				// A "fail" return with no exception moves straight to the next attempt, with no
				// sleep and no progress message.
				if (result.equals("pass")) {

					break;
				}

			} catch (IOException e) {

				// Runs onProgressUpdate on the UI thread, which shows the current value of i in
				// the dialog.
				publishProgress();
				System.out.println("Failed to register on attempt " + i + ":"
						+ e.getMessage());

				if (i == MAX_ATTEMPTS) {

					System.out.println("MAximum attempt reached!!");

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					// A 200 status here means the server answered but its body was unusable, so
					// the message names the web service instead.
					if (statusCode == HttpStatus.SC_OK) {
						dalreZoText = "WebService Error!";
					}

					return null;
				}

				try {

					System.out.println(" Sleeping for " + backoff
							+ " ms before retry");
					Thread.sleep(backoff);

				} catch (InterruptedException e1) {
					// Interrupted - exit
					System.out
							.println(" Thread interrupted: abort remaining retries!");
					// Restores the interrupted state before the task ends with null.
					Thread.currentThread().interrupt();
					return null;
				}
				// increase backoff exponentially
				backoff *= 2;
			}
		}

		// The outcome never travels through this return value; it is carried by
		// verifyEncryptionKey and the text fields.
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... arg0) {

		if (pd != null)
			pd.setMessage("Failed to retrieve key on attempt " + i);

	}

	@Override
	protected void onPostExecute(String result) {

		if (pd != null)
			pd.dismiss();

		// True only when the service reported success with both alert and text present.
		if (verifyEncryptionKey) {

			// Key isStored in _text
			encryptionKey = _text;
			
			System.out.println("Encryption key retrieved");
			
			System.out.println("Before decryption sensitive infos:");

			userProfile.printSelectedItems();
			
			// The key is exactly _text from the reply, and the display is reformatted only after
			// decryption.
			userProfile.decryptSelectedItems(encryptionKey);

			System.out.println("Updating Record with enencrypted information");
			FormatRecordDisplayed formatRecord = new FormatRecordDisplayed(context, activity, userProfile);
			
			formatRecord.FormatEncryptedInformation();

		} else {
			showDialog();

			Toast.makeText(context, "No Encryption Key Retrieved",
					Toast.LENGTH_LONG).show();
		}
	}

	public void showDialog() {

		// Serves both the no-connection case and failed retrieval; the message is dalreZoText
		// followed by MainActivity.CODE999 highlighted, rendered from HTML.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		alertDialogBuilder.setTitle("Error");

		alertDialogBuilder
				.setMessage(
						Html.fromHtml(dalreZoText
								+ "<br>Your 999 Emergency Code:<b><font color='#FF0000'>"
								+ MainActivity.CODE999
								+ "</font></b>")
						)
				.setIcon(R.drawable.fail)
				.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								dialog.cancel();
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();

	}
}
