/*
 * Runs five server checks and lets the user log in only after all of them pass. Each verify method
 * finds the check's text, image and progress views, reads the endpoint URL from string resources,
 * fills in post fields and starts an Alert task with this object as listener and a task name.
 * onTaskCompleted turns each named result into one of the public flags, decides whether to disable
 * login, show an upgrade or enable login, and then checks all five flags. disableLogin starts a
 * ten second background wait that turns the button into "Verify".
 */
package com.dalrezo.verify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrezo.R;
import com.dalrezo.device.Device;
import com.dalrezo.https.DalreZoPostFields;
import com.dalrezo.main.MainActivity;

import org.apache.http.message.BasicNameValuePair;

/**
 * Passes itself as the OnTaskCompleted listener to every Alert it starts, so all results come back
 * through onTaskCompleted.
 */
public class Verifier implements OnTaskCompleted {

	/**
	 * Event 1: Verify HTTPS connection: SSL 
	 * Event 2: Verify UserAgent: UserAgent 
	 * Event 3: Verify DB: DB
	 * Event 4: Verify DeviceID: DeviceID Event 
	 * Event 5: Verify App Info: App Code + App Name
	 */

	// variable for Verify
	public boolean SSL, USERAGENT, DB, DEVICEID, APPVERSION;

	/**
	 * Built once in the constructor; verifyDeviceId, verifyAppVersion and the DeviceID failure
	 * dialog all read its id.
	 */
	Device device;

	// variable for Switch disable login
	public boolean SWITCH;

	// login button
	Button login;

	// login text which will be updated during the verification process
	TextView signInText;

	// Username and password text box
	EditText username, password;

	// Progress bar for login
	ProgressBar loginProgressBar;

	/**
	 * The activity is used for every view lookup; the context is used for resources, dialogs and
	 * toasts.
	 */
	Activity activity;
	Context context;
	Resources res;

	TableRow verifierRowLogin;
	ProgressBar progresBarLogin;

	TableRow.LayoutParams params;
	TableLayout OrigTableLayout;

	TableLayout tableLayout, verifierTable;
	int count;

	/**
	 * Looks up the login views at once, so the activity's content view must already hold these
	 * ids; findViewById returns null otherwise, and later calls such as login.setText would then
	 * throw a NullPointerException.
	 */
	public Verifier(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
		res = this.context.getResources();
		login = (Button) activity.findViewById(R.id.login);
		username = (EditText) activity.findViewById(R.id.username);
		password = (EditText) activity.findViewById(R.id.password);
		count = 0;
		device = new Device(context, activity);

		loginProgressBar = (ProgressBar) activity
				.findViewById(R.id.ProgressBarLogin);
		signInText = (TextView) activity.findViewById(R.id.signInText);

	}

	/**
	 * Reassigns tableLayout from the activity each time before making the check table visible.
	 */
	public void enableVerifier() {
		System.out.println("Verifier::enableVerifier()");
		tableLayout = (TableLayout) activity.findViewById(R.id.VerifierTable);
		tableLayout.setVisibility(View.VISIBLE);
	}

	public void resetVerifier() {
		System.out.println("Verifier:resetVerifier()");
		tableLayout = OrigTableLayout;
	}

	/*
	 * Start Verifier for SSL
	 */
	public void verifierSSLConnection() {
		System.out.println("Verifier::verifierSSLConnection()");
		// No name-value pairs are added, so this request carries no fields.
		DalreZoPostFields postFields = new DalreZoPostFields();
		TextView textView_SSL;
		ImageView imageView_SSL;
		ProgressBar progressBar_SSL;
		String url_verifySSLConnectionURL;

		textView_SSL = (TextView) activity
				.findViewById(R.id.verifyTextViewSSL);

		imageView_SSL = (ImageView) activity
				.findViewById(R.id.verifyImageViewSSL);
		progressBar_SSL = (ProgressBar) activity
				.findViewById(R.id.verifyProgressBarSSL);
		url_verifySSLConnectionURL = res
				.getString(R.string.url_verifyHTTPSConnection);
		// The "SSL" name is the key onTaskCompleted compares against; a different spelling would
		// leave SSL false, and login could then never be enabled.
		Alert alertSSL = new Alert(textView_SSL, progressBar_SSL,
				imageView_SSL, url_verifySSLConnectionURL, context, activity,
				postFields, this, "SSL");
		alertSSL.execute();

	}

	/*
	 * Start Verifier for User Agent
	 */
	public void verifyUserAgent() {
		System.out.println("Verifier::verifyUserAgent()");
		DalreZoPostFields postFields = new DalreZoPostFields();
		TextView textView_userAgent;
		ImageView imageView_userAgent;
		ProgressBar progressBar_userAgent;
		String url_verifyUserAgent;

		textView_userAgent = (TextView) activity.findViewById(R.id.verifyTextViewUserAgent);

		imageView_userAgent = (ImageView) activity.findViewById(R.id.verifyImageViewUserAgent);
		progressBar_userAgent = (ProgressBar) activity.findViewById(R.id.verifyProgressBarUserAgent);
		url_verifyUserAgent = res.getString(R.string.url_verifyUserAgent);
		// Same pattern as the SSL check, with "USERAGENT" as the key for onTaskCompleted.
		Alert alertUserAgent = new Alert(textView_userAgent,
				progressBar_userAgent, imageView_userAgent, 
				url_verifyUserAgent, context, activity, postFields, this, "USERAGENT");
		alertUserAgent.execute();
	}

	/*
	 * Start Verifier for DB
	 */
	public void verifyDB() {
		System.out.println("Verifier::verifyDB()");
		DalreZoPostFields postFields = new DalreZoPostFields();
		TextView textView_DB;
		ImageView imageView_DB;
		ProgressBar progressBar_DB;
		String url_verifyDB;

		textView_DB = (TextView) activity.findViewById(R.id.verifyTextViewDB);

		imageView_DB = (ImageView) activity.findViewById(R.id.verifyImageViewDB);
		progressBar_DB = (ProgressBar) activity.findViewById(R.id.verifyProgressBarDB);
		url_verifyDB = res.getString(R.string.url_verifyDB);
		// Empty post fields again; "DB" selects the DB branch in onTaskCompleted.
		Alert alertDB = new Alert(textView_DB, progressBar_DB,
				imageView_DB, url_verifyDB, context, activity, postFields,
				this, "DB");
		alertDB.execute();
	}

	/*
	 * Start Verifier for DeviceID
	 */
	public void verifyDeviceId() {
		System.out.println("Verifier::verifyDeviceId()");
		String deviceId;
		deviceId = device.getDeviceId();
		DalreZoPostFields postFields = new DalreZoPostFields();
		// Sends the device id under the field name "deviceId".
		postFields.setValuePairs(new BasicNameValuePair("deviceId", deviceId));
		TextView textView_DeviceId;
		ImageView imageView_DeviceId;
		ProgressBar progressBar_DeviceId;
		String verifyDeviceId;

		textView_DeviceId = (TextView) activity.findViewById(R.id.verifyTextViewDeviceID);

		imageView_DeviceId = (ImageView) activity.findViewById(R.id.verifyImageViewDeviceID);
		progressBar_DeviceId = (ProgressBar) activity.findViewById(R.id.verifyProgressBarDeviceID);

		verifyDeviceId = res.getString(R.string.url_verifyDeviceId);
		Alert alertDeviceId = new Alert(textView_DeviceId, progressBar_DeviceId, imageView_DeviceId, verifyDeviceId, context,
				activity, postFields, this, "DEVICEID");
		alertDeviceId.execute();
	}

	/*
	 * Start Verifier for App Version
	 */
	public void verifyAppVersion() {
		System.out.println("Verifier::verifyAppVersion()");
		String deviceId;
		deviceId = device.getDeviceId();
		DalreZoPostFields postFields = new DalreZoPostFields();
		// The "" + concatenation turns a null id into the text "null" rather than a null value,
		// unlike verifyDeviceId, which passes the id as is.
		postFields.setValuePairs(new BasicNameValuePair("deviceId", "" + deviceId));
		// Version code and name come from static MainActivity fields, so those must be set before
		// this method runs.
		postFields.setValuePairs(new BasicNameValuePair("currentVC", String.valueOf(MainActivity.currentAppVersionCode)));
		postFields.setValuePairs(new BasicNameValuePair("currentVN", MainActivity.currentAppVersionName));
		
		TextView textView_AppVersion;
		ImageView imageView_AppVersion;
		ProgressBar progressBar_AppVersion;
		String url_verifyAppVersionURL;

		textView_AppVersion = (TextView) activity.findViewById(R.id.verifyTextViewAppVersion);
		imageView_AppVersion = (ImageView) activity.findViewById(R.id.verifyImageViewAppVersion);
		progressBar_AppVersion = (ProgressBar) activity.findViewById(R.id.verifyProgressBarAppVersion);

		url_verifyAppVersionURL = res.getString(R.string.url_verifyAppVersion);

		Alert alertAppVersion = new Alert(textView_AppVersion, progressBar_AppVersion, imageView_AppVersion, url_verifyAppVersionURL, context, activity, postFields, this, "APPVERSION");
		alertAppVersion.execute();

	}

	/*
	 * Start Verifier for HTTPS Trusted
	 */
	public void testHTTPSTrusted() {
		System.out.println("Verifier::testHTTPSTrusted");
		// Builds a fresh Device instead of using the field, and reuses the DeviceID row's views
		// and URL, so its progress and result appear in that row.
		Device device = new Device(context, activity);
		String deviceId = device.getDeviceId();
		DalreZoPostFields postFields = new DalreZoPostFields();
		postFields.setValuePairs(new BasicNameValuePair("deviceId", deviceId));
		TextView textView_DeviceId;
		ImageView imageView_DeviceId;
		ProgressBar progressBar_DeviceId;
		String verifyDeviceId;
		textView_DeviceId = (TextView) activity.findViewById(R.id.verifyTextViewDeviceID);
		imageView_DeviceId = (ImageView) activity.findViewById(R.id.verifyImageViewDeviceID);
		progressBar_DeviceId = (ProgressBar) activity.findViewById(R.id.verifyProgressBarDeviceID);
		verifyDeviceId = res.getString(R.string.url_verifyDeviceId);
		// The empty task name matches no branch in onTaskCompleted, so no flag changes; only the
		// final all-flags check runs.
		Alert alertDeviceId = new Alert(textView_DeviceId, progressBar_DeviceId, imageView_DeviceId, verifyDeviceId, context,
				activity, postFields, this, "");
		alertDeviceId.execute();

	}

	/******************************** Result of Verifier **********************/

	@Override
	public void onTaskCompleted(final String taskName, final TaskStatus taskStatus, boolean intenetConnection) {
		System.out.println("Verifier::Called onTaskCompleted .............");

		// Each branch sets its flag to true when the status does not require disabling and to
		// false when it does, so a later passing retry can turn a flag back on.
		if (taskName.equals("SSL")) {
			if (!(taskStatus.isDisablingRequired())) {
				SSL = true;
			} 
			else {
				SSL = false;
				// Login is disabled here only once, and only after APPVERSION has already passed.
				// Example: if SSL fails while APPVERSION is still false, SSL becomes false but the
				// button is untouched; if APPVERSION then passes, the final check still fails, so
				// login stays neither enabled nor disabled.
				if (SWITCH == false && APPVERSION == true) {
					disableLogin();
					SWITCH = true;
				}
			}

		} 
		else if (taskName.equals("USERAGENT")) {

			if (!(taskStatus.isDisablingRequired())) {
				USERAGENT = true;
			} 
			else {
				USERAGENT = false;
				if (SWITCH == false && APPVERSION == true) {
					disableLogin();
					SWITCH = true;
				}
			}
		} 
		else if (taskName.equals("DB")) {
			if (!(taskStatus.isDisablingRequired())) {
				DB = true;
			} 
			else {
				DB = false;
				if (SWITCH == false && APPVERSION == true) {
					disableLogin();
					SWITCH = true;
				}
			}
		} 
		else if (taskName.equals("DEVICEID")) {
			if (!(taskStatus.isDisablingRequired())) {
				DEVICEID = true;
			} 
			else {
				DEVICEID = false;
					// Unlike the other failures, the registration dialog is shown on every
					// DeviceID failure, whatever SWITCH or APPVERSION hold.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							context);
					alertDialogBuilder.setTitle("Device ID");
					alertDialogBuilder
							.setMessage("You need to register as an EMT on our website using the Device-ID: "
									+ device.getDeviceId())
							.setIcon(R.drawable.fail)
							.setNegativeButton("Close",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
					if (SWITCH == false && APPVERSION == true) {
						disableLogin();
						SWITCH = true;
					}

			}
		} 
		else if (taskName.equals("APPVERSION")) {
			if (!(taskStatus.isDisablingRequired())) {
				APPVERSION = true;
			} 
			
			else if (intenetConnection == true) {
				APPVERSION = false;
					if (taskStatus.isUpgradeRequried()) {
						enableUpgrade();
					} else {
						disableLogin();
					}
			} 
			else if (SWITCH == false) {
				disableLogin();
				SWITCH = true;
			}
		}
		// Runs after every callback, including ones whose name matched no branch. Login is enabled
		// only when all five flags are true at that moment, so the last check to pass is the one
		// that enables it.
		if (SSL && USERAGENT && DB && DEVICEID && APPVERSION) {
			enableLogin();
		}
	}
	
	// ------------------- Enabling Login and disabling Login Method
	public void enableLogin() {
		System.out.println("Verifier::Count value enable Login:" + this.count);
		login.setText("Login");
		signInText.setText("Verified Successfully");
		loginProgressBar.setVisibility(View.INVISIBLE);
		username.requestFocus();
		username.setBackgroundResource(R.drawable.edittext_boder_alert);
		login.setTextColor(context.getResources().getColor(
				R.color.loginTextColour));
		login.setBackgroundResource(R.drawable.login_button_style);
		username.setEnabled(true);
		password.setEnabled(true);
		// Puts the text "USERNAME" into the field as a hint; the click listeners below clear the
		// field and turn its text black on every click, not only the first.
		username.setText("USERNAME");
		username.setSelected(false);
		password.setSelected(false);
		username.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				System.out
						.println("Verifier::on focus... username.setOnClickListener");
				username.setText("");
				username.setTextColor(Color.parseColor("#000000"));
			}
		});
		
		password.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				System.out
						.println("Verifier::on focus... password.setOnClickListener");
				password.setText("");
				password.setTextColor(Color.parseColor("#000000"));
			}
		});
		
		login.setEnabled(true);
	}

	public void disableLogin() {
		// Hides the login progress bar and disables the button. The timer below re-enables it with
		// the text "Verify" about ten seconds later, matching the toast.
		signInText.setText("Verification Failed");
		loginProgressBar.setVisibility(View.INVISIBLE);
		System.out.println("Verifier::disableLogin: "+ "SSL:" + SSL
				+ " USERAGENT:" + USERAGENT 
				+ " DB:" + DB 
				+ " DEVICEID:" + DEVICEID
				+ " APPVERSION:"+ APPVERSION);
		login.setEnabled(false);
		login.setTextColor(context.getResources().getColor(R.color.disabledTextColour));
		login.setBackgroundResource(R.drawable.login_button_style);
		login.setText("Disabled");
		System.out.println("Verifier::Count value disable Login:" + this.count);
		Toast.makeText(context, "Retry in 10 seconds..", Toast.LENGTH_LONG).show();
		timer();
	}

	/*
	 * An update is required function enable upgrade
	 */
	public void enableUpgrade() {
		System.out.println("Verifier::SSL:" + SSL 
				+ " USERAGENT:" + USERAGENT 
				+ " DB:" + DB 
				+ " DEVICEID:" + DEVICEID+ " APPVERSION:" + APPVERSION);
		// Leaves the button enabled with the disabled text colour and the label "Upgrade"; no
		// timer is started here, so the label stays until something else changes it.
		login.setTextColor(context.getResources().getColor(R.color.disabledTextColour));
		login.setBackgroundResource(R.drawable.login_button_style);
		login.setText("Upgrade");
		System.out.println("Verifier::Count value upgrade Login:" + this.count);
		login.setEnabled(true);
	}

	public void timer() {
		System.out.println("Verifier::timer() starts");

		// Re-enables the login button as "Verify" after 10 seconds
		class Timer extends AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... arg0) {
				// Sleeps on AsyncTask's background thread, so the UI thread is not blocked; an
				// interrupt only prints a stack trace, and onPostExecute still runs.
				try {
					Thread.sleep(10000);
				} 
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// onPostExecute runs on the UI thread, which is why the button can be changed
				// here.
				login.setText("Verify");
				login.setEnabled(true);
				login.setTextColor(context.getResources().getColor(R.color.verifyTextColour));
				login.setBackgroundResource(R.drawable.login_button_style);
			}
		}

		// Each disableLogin call starts its own Timer, so overlapping failures each reset the
		// button when their own ten seconds are up.
		Timer timer = new Timer();
		timer.execute();
		System.out.println("Verifier::timer() ends");
	}

}
