/*
 * Hosts the app's one screen. onCreate wires up the login button, and the button's label picks the
 * flow: run the Verifier checks, pass the credentials to VerifyLogin, or download a newer APK
 * through DownloadManager. Other classes share state through public static fields such as
 * LOGGEDIN, PRIVILEGE, ACCOUNTTYPE, STATUS, ACTIVATE_READER and appURI, and onResume and
 * onNewIntent read them. When LOGGEDIN is true, onResume replaces the login views with TabMenu
 * tabs, turns on NFC foreground dispatch and listens for local GCM broadcasts. onNewIntent sends a
 * scanned tag to ReadNfc or shows a notification message, and downloadReceiver opens the installer
 * when the download finishes.
 */
package com.dalrezo.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrezo.R;
import com.dalrezo.gcm.CommonUtilities;
import com.dalrezo.gcm.GcmManager;
import com.dalrezo.internet.ConnectionDetector;
import com.dalrezo.logger.AndroidLogger;
import com.dalrezo.login.VerifyLogin;
import com.dalrezo.read.ReadNfc;
import com.dalrezo.specification.Specification;
import com.dalrezo.tabs.TabMenu;
import com.dalrezo.timer.LoginTimer;
import com.dalrezo.verify.Verifier;
import com.dalrezo.write.WriteNfc;

public class MainActivity extends Activity{

	/** The app uri. */
	public static  String appURI = "";
	Activity activity; 
	Context context;
	/**
	 * Chooses what onNewIntent does: when true, a discovered tag goes to ReadNfc; when false and
	 * the intent holds no tag, the intent's notification message is shown instead.
	 */
	public static  boolean ACTIVATE_READER = false;
	/**
	 * onResume passes PRIVILEGE, ACCOUNTTYPE and STATUS to TabMenu.activateTabsMenu in that order
	 * to build the tabs.
	 */
	public static String STATUS, ACCOUNTTYPE, PRIVILEGE, USERNAME, PASSWORD, CODE999;
	public static int currentAppVersionCode;
	public static String currentAppVersionName;
	/**
	 * latestAppVersionName is only shown in a toast before the upgrade download starts.
	 */
	public static int latestAppVersionCode;
	public static String latestAppVersionName;
	/**
	 * Read only in onResume in this class; while it is false the login table stays visible and NFC
	 * dispatch is not enabled.
	 */
	public static boolean LOGGEDIN = false;
	
	WriteNfc writeNFC;
	
	//NFC Related Variables
	NfcAdapter nfcAdapter;
	PendingIntent nfcPendingIntent;
	IntentFilter[] writeTagFilters;
	Tag mytag;
	ProgressBar loginProgressBar;
	public static LoginTimer LOGINTIMER;
	/**
	 * Reset to 0 in onCreate and again before each login attempt.
	 */
	public static long LOGIN_TIMESTAMP;
	/** The is internet present. */
	Boolean isInternetPresent = false;

	/** Connection detector class. */
	ConnectionDetector cd;
	String message;
	TextView mDisplay;
	public static boolean NEWINTENT = false;
	TextView signInText;
	AndroidLogger logger = new AndroidLogger(getClass().getName());
	
	/** The download manager. */
	private DownloadManager downloadManager;

	/** The download reference. */
	private long downloadReference;
	
	/**
	 * Runs once per instance: makes the window secure, reads the installed version, registers
	 * downloadReceiver (onDestroy unregisters it), passes the launching intent to onNewIntent,
	 * starts GCM registration and styles the action bar, then attaches the button listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Specification spec = new Specification();
		spec.printSpecifications();
		//Prevent screenshots and insecure displays of the screen content.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);

		signInText = (TextView) findViewById(R.id.signInText);
		loginProgressBar = (ProgressBar)findViewById(R.id.ProgressBarLogin);
		
		//get Nfcadapter
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		//set up pending intent
		nfcPendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		//---get the package info---
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The name is shown in the version label and the action bar title; the code is what
		// getVersionCode returns.
		currentAppVersionName = pInfo.versionName;
		currentAppVersionCode = pInfo.versionCode;
		TextView version = (TextView)findViewById(R.id.versionTextView);
		version.setText("Current release: v"+currentAppVersionName);

		cd = new ConnectionDetector(getApplicationContext());

		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Stays registered for the activity's lifetime, so a download that finishes while this
		// activity exists reaches downloadReceiver.
		registerReceiver(downloadReceiver, filter);
		// The intent that started the activity gets the same handling as later ones, so a tag scan
		// or notification that launched the app is still processed.
		onNewIntent(getIntent());
		activity = this;
		context = this;
		mDisplay = (TextView) findViewById(R.id.gcmDisplay);
		new GcmManager(this, this).doGcmRegistration();
		LOGIN_TIMESTAMP = 0;
		ActionBar mActionBar = activity.getActionBar();
		mActionBar.setTitle(Html.fromHtml("<b>Demo <font color=\"#0000FF\">ID</font></b> [ <font size='2'>"+
				"v"+currentAppVersionName+" ]"));
		mActionBar.setDisplayShowHomeEnabled(false);//hides the home icon
		String bgColor= "#000000";
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(bgColor)));
		System.out.println("MA::in oncreate");

		// Only logs the value stored by onSaveInstanceState; no state is restored from it.
		if (savedInstanceState != null) {
			System.out.println("MA::Not null:" + savedInstanceState.getLong("param"));
		}

		Button login = (Button)findViewById(R.id.login);
		Button logout = (Button)findViewById(R.id.button_logout);
		final EditText username = (EditText)findViewById(R.id.username);
		final EditText password = (EditText)findViewById(R.id.password);

		// One button serves three steps, chosen by its current label: "Verify" runs the verifier
		// checks, "Login" submits the fields, "Upgrade" downloads the new APK. Any other label,
		// such as "Verifying...", only reaches the listener setup below.
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				System.out.println("MA::Login button text value is:"+ login.getText().toString());
				if(login.getText().toString().equals("Verify")){
					// The Verifier is reset, then enabled, then each check is started in turn. The
					// button is disabled and relabelled first, so a second tap cannot start
					// another run while the checks are pending.
					Verifier verify = new Verifier(context, activity);
					verify.resetVerifier();

					login.setBackgroundResource(R.drawable.login_button_style);
					login.setTextColor(getResources().getColor(R.color.verifyTextColour));
					login.setText("Verifying...");
					signInText.setText("Verifying...");
					loginProgressBar.setVisibility(View.VISIBLE);
					login.setEnabled(false);
					verify.enableVerifier();
					verify.verifyAppVersion();
					verify.verifyDeviceId(); 
					verify.verifierSSLConnection();
					verify.verifyUserAgent();
					verify.verifyDB();
				}else if(login.getText().toString().equals("Login")){
					loginProgressBar.setVisibility(View.INVISIBLE);
					System.out.println("MA::in Login");
					username.setBackgroundResource(R.drawable.edittext_border);
					LOGIN_TIMESTAMP=0;
					// VerifyLogin reads the username and password fields itself; LOGIN_TIMESTAMP
					// was cleared just before.
					VerifyLogin login = new VerifyLogin(context, activity);
					login.verifyLogin((EditText)findViewById(R.id.username),(EditText)findViewById(R.id.password));
				}else if(login.getText().toString().equals("Upgrade")){
					loginProgressBar.setVisibility(View.INVISIBLE);
					// Connectivity is checked first; without it an alert with the fail icon is
					// shown and nothing is queued.
					isInternetPresent = cd.isConnectingToInternet();
					// if there is an internet connection
					if (isInternetPresent) {
						// Download new file
						Toast.makeText(context, "appUri="+appURI, Toast.LENGTH_LONG).show();
						Toast.makeText(context, "appVersionName="+latestAppVersionName, Toast.LENGTH_LONG).show();
						downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
						Log.v("AppUpgrade", "uriString="+appURI);
						System.out.println("Upgrade URL:uriString="+appURI);
						// appURI is set outside this class and is parsed as it stands.
						Uri Download_Uri = Uri.parse(appURI);
						DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

						//Set whether this download may proceed over a roaming connection.
						request.setAllowedOverRoaming(false);

						// Notification title
						request.setTitle("My Andorid App Download");

						// Set the local destination for the downloaded file to a path
						// within the application's external files directory
						request.setDestinationInExternalFilesDir(MainActivity.this,
								Environment.DIRECTORY_DOWNLOADS, "MyAndroidApp.apk");
						// The returned id is kept so downloadReceiver can match the completion
						// broadcast to this request; another tap overwrites it, so only the latest
						// download leads to installation.
						downloadReference = downloadManager.enqueue(request);
					} else {
						// Internet connection is not present
						// Ask user to connect to Internet
						showAlertDialog(MainActivity.this, "No Internet Connection",
								"You don't have internet connection.", false);
					}
				}
				// These listeners are set on every tap of the login button, each call replacing
				// the earlier listener, so they act only after the first tap.
				username.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Clears the field only while it still holds the "USERNAME" placeholder,
						// then switches the text to black.
						if(username.getText().toString().equals("USERNAME") ){
							username.setText("");
							username.setTextColor(Color.parseColor("#000000"));
						}
					}
				});
				password.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The password field is cleared on every click, whatever it holds.
						password.setText("");
					}
				});

				//log out and exit
				logout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// finish followed by System.exit ends the whole process, not just this
						// screen.
						finish();
						System.exit(0);
					}
				});
			}
		});
	}
	
	/**
	 * Changes the UI only when logged in. It hides the login and verifier views and rebuilds the
	 * tabs from the static user fields. It also enables NFC foreground dispatch so tags reach
	 * onNewIntent, and registers onNotice for local broadcasts.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if(LOGGEDIN){
			System.out.println("We are logged in - lets disable the login table");
			//Make the login layout invisible
			TableLayout table=(TableLayout)activity.findViewById(R.id.loginTable);
			table.setVisibility(View.INVISIBLE);
			
			//Make the verifier layout invisible
			ScrollView table1=(ScrollView)activity.findViewById(R.id.verifeirTableSV);
			table1.setVisibility(View.GONE);

			//de-activate the login screen by removing all the tabs and put the original ones.
			TabMenu.actionBar.removeAllTabs();
			
			// Tabs are rebuilt on every logged-in resume, after the old ones were removed above,
			// so they do not pile up across resumes.
			TabMenu activateTabsMenu = new TabMenu(this, this);  
			activateTabsMenu.deactivateLoginScreen();
			activateTabsMenu.activateTabsMenu(PRIVILEGE, ACCOUNTTYPE, STATUS); 

			Log.i(CommonUtilities.TAG,"DA::Entering: onResume()");
			nfcAdapter = NfcAdapter.getDefaultAdapter(this);
			nfcPendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			// With null filters and tech lists, every tag discovered while this activity is in
			// front is delivered through nfcPendingIntent, whose SINGLE_TOP flag routes it to
			// onNewIntent.
			nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
			IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
			tagDetected.addCategory(Intent.CATEGORY_DEFAULT);
			writeTagFilters = new IntentFilter[] { tagDetected }; 

			IntentFilter iff= new IntentFilter(CommonUtilities.ACTION);
			LocalBroadcastManager.getInstance(this).registerReceiver(onNotice, iff);

		}else{
			System.out.println("We are NOT logged in ");
		}
		Log.i(CommonUtilities.TAG,"DA::Inside: onResume(), message=" + message);
		Log.i(CommonUtilities.TAG,"MA::exiting onResume");
	}

	/**
	 * Stops local notice broadcasts while the screen is in the background; onResume registers the
	 * receiver again when logged in.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(CommonUtilities.TAG,"MA:::onPause()-entering");
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onNotice);
		Log.d(CommonUtilities.TAG,"MA::onPause()-exiting");
	}

	//Handles discovered NFC tags and incoming GCM notification messages.
	@Override
	public void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		Log.i(CommonUtilities.TAG,"Entering: MA:onNewIntent()");
		// Cleared first so a tag from an earlier intent is never reused.
		mytag = null;
		//ACTION_NDEF_DISCOVERED
		//The intent contains a NDEF message and the NDEF type is known by the Android device
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) { //this means a tag with NDEF data is found
			mytag = (Tag)intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			System.out.println("MA::Setting myTag-ACTION_NDEF_DISCOVERED.");
		}
		//ACTION_TAG_DISCOVERED
		//The intent contains a tag that does not have any NDEF data.
		else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
			mytag = (Tag)intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			System.out.println("MA::Setting myTag-ACTION_TAG_DISCOVERED");
		}

		//Call the read-nfc task
		if(ACTIVATE_READER && mytag != null){
			System.out.println("MA::entering ReadNfc");
			ReadNfc r=new ReadNfc(this, mytag, this);
			r.execute(mytag);
		}
		else if(!ACTIVATE_READER && mytag == null){
            Bundle extras = intent.getExtras();

            if (extras != null && extras.containsKey(CommonUtilities.EXTRA_MESSAGE)) {
                // extract the extra-data in the Notification
                String msg = extras.getString(CommonUtilities.EXTRA_MESSAGE);
                System.out.println("MA:onNewIntent::msg=" + msg);
                TextView label = (TextView) this
                        .findViewById(R.id.gcmDisplay);
                // Each message goes on a new line below the earlier ones.
                label.append("\n" + msg);
            }
		}
		Log.i(CommonUtilities.TAG,"Exiting: MA:onNewIntent()");
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		System.out.println("MA::in onSaveInstanceState");
		// The saved value is only logged by the next onCreate; it carries no state.
		savedInstanceState.putLong("param", 1234);
	}

	@Override
	public void onDestroy() {
		// Removes the receiver registered in onCreate before the activity is torn down.
		unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}

	/**
	 * turn GPS On/OFF programmatically
	 */
	public void turnGPSOn(){
		// Sends a GPS_ENABLED_CHANGE broadcast with enabled=true. It then reads the allowed
		// location providers, and if "gps" is not among them it sends a second broadcast to the
		// settings widget provider.
		Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
		intent.putExtra("enabled", true);
		sendBroadcast(intent);
		String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if(!provider.contains("gps")){
			final Intent poke = new Intent();
			poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
			poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
			poke.setData(Uri.parse("3"));
			sendBroadcast(poke);
		}
	}
	public void turnGPSOff(){
		String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		// Broadcasts to the settings widget only when "gps" is listed, so calling this while gps
		// is already off sends nothing.
		if(provider.contains("gps")){ //if gps is enabled
			final Intent poke = new Intent();
			poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
			poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
			poke.setData(Uri.parse("3"));
			sendBroadcast(poke);
		}
	}
	/**
	 * Returns the static value set in onCreate, so it is 0 until some instance has run onCreate.
	 */
	public int getVersionCode(){
		return currentAppVersionCode;
	}
	/**
	 * status picks the icon: true shows success and false shows fail. The single OK button only
	 * cancels the dialog.
	 */
	public static void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		// set title
		alertDialogBuilder.setTitle(title);

		// set dialog message
		alertDialogBuilder
		.setMessage(message)
		.setIcon((status) ? R.drawable.success : R.drawable.fail)
		.setNegativeButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	/**
	 * For request code 1 with RESULT_FIRST_USER, the returned extras name a button and a text view
	 * on this screen. The button is disabled and the text becomes ACTIVATED in the activated
	 * colour.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_FIRST_USER) {
				int textViewId = data.getExtras().getInt("textViewId");
				int buttonId = data.getExtras().getInt("buttonId"); 
				Button bi = (Button) findViewById(buttonId);
				TextView ti = (TextView) findViewById(textViewId);
				bi.setEnabled(false);
				ti.setTextColor(activity.getResources().getColor(R.color.midColourActivated));
				ti.setText("ACTIVATED");
			}
		}
	}
	/** The on notice. */
	private BroadcastReceiver onNotice= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(CommonUtilities.TAG,"DA::BR:::onReceive called");
			
			// Appends the broadcast's EXTRA_MESSAGE to the GCM display with no separator, unlike
			// the newline used in onNewIntent.
			String newMessage =
                    intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
			mDisplay.append(newMessage);
		}
	};
	/**
	 * Broadcast for onReceive of downloaded package
	 * */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Uri uri;
			// -1 is used when the broadcast carries no download id.
			long referenceId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// Ignores completions of other downloads; only the request queued by the Upgrade
			// branch goes on.
			if (downloadReference == referenceId) {
				Log.v("AppUpgrade",
						"Downloading of the new app version complete");
				// start installation of latest version
				uri = downloadManager
						.getUriForDownloadedFile(downloadReference);
				// getUriForDownloadedFile returns null when the download did not finish
				// successfully, so nothing is installed in that case.
				if (uri != null) {
					Log.v("AppUpgrade", "uri(1)=" + uri.toString());
					final Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(
							uri,
							"application/vnd.android.package-archive");
					install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MainActivity.this.startActivity(install);
				}
			}
		}
	};
	/**
	 * Back only finishes this activity, unlike the logout button, which also ends the process.
	 */
	@Override public void onBackPressed()
	{
		finish();
	}
}
