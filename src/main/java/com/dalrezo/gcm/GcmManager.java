/*
 * Registers the device with Google Cloud Messaging once per app version and keeps the resulting id
 * in private preferences. doGcmRegistration first checks Play services, then reads the stored id
 * through getRegistrationId, and starts registerInBackground only when that comes back empty. The
 * background task obtains a new id, passes it to the app server through
 * sendRegistrationIdToBackend, and then saves it with the current versionCode. A version upgrade
 * therefore stops the stored id from matching and forces a fresh registration on the next call.
 */
package com.dalrezo.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class GcmManager {
	/**
	 * Set by doGcmRegistration to the stored id; the background task writes its new id to
	 * preferences, not to this field.
	 */
	String regId;
	SharedPreferences prefs;
	int appVersion;
	GoogleCloudMessaging gcm;
    AtomicInteger msgId;
    Context context;
    Activity activity;
	
	
	public GcmManager(Context context, Activity activity) {
		super();
		msgId = new AtomicInteger();
		this.context = context;
		this.activity = activity;
		// Obtained from the activity here; registerInBackground falls back to the context if a
		// caller has set it to null.
		gcm = GoogleCloudMessaging.getInstance(activity);
	}

	public void doGcmRegistration(){
		//check if we have GCM services running
		if (checkPlayServices()) {
			//this is from what we store in our SharedPreferences
			regId = getRegistrationId(context);
			//if it is empty this means it isnt stored yet. Storing them is the next stage
			if (regId.isEmpty()) {
				Log.i(CommonUtilities.TAG, "regid is empty. next: registerInBackground()");
				// Returns at once because the registration finishes later on a worker thread, so
				// regId is still empty after this call.
				registerInBackground();
				Log.i(CommonUtilities.TAG, "just outside of : registerInBackground()");
			}
		} else {
			Log.i(CommonUtilities.TAG, "No valid Google Play Services APK found.");
		}		
	}

	public boolean checkPlayServices() {
		Log.i(CommonUtilities.TAG, "Entering: checkPlayServices() ");
        // Only SUCCESS yields true; every other code returns false after either offering a
        // resolution dialog or finishing the activity.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        Log.i(CommonUtilities.TAG, "Inside: GooglePlayServices resultCode="+resultCode);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i(CommonUtilities.TAG, "Inside: GooglePlayServices, connection UNSUCCESSFUL! ");
        	if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // The request code lets the activity match this dialog's outcome in its own
                // activity-result handling.
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, CommonUtilities.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
            	Log.i(CommonUtilities.TAG,"Inside:checkPlayServices(), This device is not supported.");
                activity.finish();
            }
        	return false;
        } else 
        	Log.i(CommonUtilities.TAG, "Inside: GooglePlayServices, connection SUCCESSFUL! ");
        	Log.i(CommonUtilities.TAG, "Exiting: checkPlayServices() ");
        	return true;
        }
	
	  void storeRegistrationId(Context context, String regId) {
		  Log.i(CommonUtilities.TAG, "Entering: storeRegistrationId(Context context, String regId) ");
		  final SharedPreferences prefs = getGcmPreferences(context);
		  int appVersion = getAppVersion(context);
		  Log.i(CommonUtilities.TAG, "Inside: storeRegistrationId(Context context, String regId), Saving regId on app version " + regId+"@"+appVersion);
		  SharedPreferences.Editor editor = prefs.edit();		  
		  editor.putString(CommonUtilities.PROPERTY_REG_ID, regId);		
		  // The version is saved with the id so that getRegistrationId can detect an upgrade.
		  editor.putInt(CommonUtilities.PROPERTY_APP_VERSION, appVersion);
		  // commit writes synchronously, which suits the only shown caller because it runs on the
		  // background task's thread.
		  editor.commit();	
		  Log.i(CommonUtilities.TAG, "Exiting: storeRegistrationId(Context context, String regId) ");
	  }

	  String getRegistrationId(Context context) {
		  Log.i(CommonUtilities.TAG, "Entering: getRegistrationId(Context context)");
		  final SharedPreferences prefs = getGcmPreferences(context);
		  String registrationId = prefs.getString(CommonUtilities.PROPERTY_REG_ID, "");
		  if (registrationId.isEmpty()) {
			  Log.i(CommonUtilities.TAG, "Registration not found.");
			  Log.i(CommonUtilities.TAG, "Exiting: getRegistrationId(Context context)");
			  return "";
		  	}
		  // A missing version falls back to Integer.MIN_VALUE. For example, stored 3 against
		  // current 4 returns the empty string, which doGcmRegistration treats as not registered.
		  int registeredVersion = prefs.getInt(CommonUtilities.PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		  int currentVersion = getAppVersion(context);
		  if (registeredVersion != currentVersion) {
			  Log.i(CommonUtilities.TAG, "App version changed.");
			  Log.i(CommonUtilities.TAG, "Exiting: getRegistrationId(Context context)");
			  return "";
	  		}
		  	Log.i(CommonUtilities.TAG, "Inside: getRegistrationId(Context context), returning regId="+registrationId);
		  	Log.i(CommonUtilities.TAG, "Exiting: getRegistrationId(Context context)");
		  return registrationId;
	  }

	  
	  void registerInBackground() {	
		  Log.i(CommonUtilities.TAG, "Entering: DA:registerInBackground()");
		  new AsyncTask<Void, Void, String>() {
		    @Override
		    protected String doInBackground(Void... params) {
		  String msg = "";
		  Log.i(CommonUtilities.TAG, "DA:registerInBackground(), entering doInBackground()");
		  try {
			  if (gcm == null) {
				  gcm = GoogleCloudMessaging.getInstance(context);
			  	}
			  // A blocking network call, which is why it runs in doInBackground. An IOException
			  // skips both the backend step and the save, so the next doGcmRegistration tries
			  // again.
			  final String regid = gcm.register(CommonUtilities.SENDER_ID);
			  msg = "Device registered, registration ID=" + regid;
			  Log.i(CommonUtilities.TAG, msg);
			  Log.i(CommonUtilities.TAG, "DA:registerInBackground(), outside sendRegistrationIdToBackend() starting");

			  // Sent before storing: if this throws, the id is not persisted and registration
			  // repeats on a later call.
			  sendRegistrationIdToBackend(context, regid);
			  Log.i(CommonUtilities.TAG, "DA:registerInBackground(), outside sendRegistrationIdToBackend() ending");
			  // Persist the regID - no need to register again.
			  storeRegistrationId(context, regid); 
		  		}
		  
		  catch (IOException ex) {
			  msg = "Error(IOException) :" + ex.getMessage();
			  Log.i(CommonUtilities.TAG, "DA:registerInBackground(), error="+msg);
		  	}
		  catch (Exception ex) {
			  msg = "Error(Exception) :" + ex.getMessage();
			  Log.i(CommonUtilities.TAG, "DA:registerInBackground(), error="+msg);
			  }
		  Log.i(CommonUtilities.TAG, "DA:registerInBackground(), exiting doInBackground()");
		  return msg;
		  	}
		  // The returned message reaches onPostExecute, which ignores it, so outcomes show only in
		  // the log.
		  @Override
		  protected void onPostExecute(String msg) {
		  		}
		  }.execute(null, null, null);
		  Log.i(CommonUtilities.TAG, "Exiting: DA:registerInBackground()");
	  	}  	
	  
	  void sendRegistrationIdToBackend(Context context,String regId) {
		  Random r = new Random();
		  int Low = 1;
		  int High = 100;
		  // nextInt(99) gives 0 to 98, so R ranges from 1 to 99; for example, a draw of 41 plus 1
		  // gives the suffix 42.
		  int R = r.nextInt(High-Low) + Low;
		  Log.i(CommonUtilities.TAG, "Entering sendRegistration()...");
		  String name = "SonyExperiaL-" + R ;
		  String email = name +"@gmail.com";
		  // The name and address are built from a fixed prefix and R, not from user data.
		  AppServerUtilities.register(context,name,email, regId);
		  Log.i(CommonUtilities.TAG, "Exiting sendRegistration()...");
	  	}


	  static int getAppVersion(Context context) {
		  Log.i(CommonUtilities.TAG, "Entering: DA:getAppVersion(Context context)");
		  try {
			  // Reads the versionCode of the app's own package. A lookup failure is rethrown
			  // unchecked; the background task's catch-all absorbs it, but a main-thread caller
			  // such as getRegistrationId does not.
			  PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			  Log.i(CommonUtilities.TAG, "Exiting: getAppVersion(Context context)");
			  return packageInfo.versionCode;
	  			} catch (PackageManager.NameNotFoundException e) {
	  				throw new RuntimeException("Could not get package name: " + e);
	  				}
	  		}

	 /**
	  * Store and lookup both use this private "dalrezo" file from the activity, so they see the
	  * same values.
	  */
	 SharedPreferences getGcmPreferences(Context context) {
		 Log.i(CommonUtilities.TAG, "Entering: getGcmPreferences(Context context)");
		 Log.i(CommonUtilities.TAG, "Inside: getGcmPreferences(Context context), DemoActivity.class.getSimpleName()= dalrezo");
		 Log.i(CommonUtilities.TAG, "Exiting: getGcmPreferences(Context context)");
		 return activity.getSharedPreferences("dalrezo",Context.MODE_PRIVATE);
	 	}
	 
	public GoogleCloudMessaging getGcm() {
		return gcm;
	}

	/**
	 * Replacing gcm affects later registerInBackground runs, which read this field on the worker
	 * thread.
	 */
	public void setGcm(GoogleCloudMessaging gcm) {
		this.gcm = gcm;
	}

	public AtomicInteger getMsgId() {
		return msgId;
	}

	public void setMsgId(AtomicInteger msgId) {
		this.msgId = msgId;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * The activity supplies the preferences file and hosts the error dialog, so swapping it
	 * changes where ids are read and stored.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public SharedPreferences getPrefs() {
		return prefs;
	}

	public void setPrefs(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	/**
	 * Returns the field set through setAppVersion, not the installed versionCode given by the
	 * static getAppVersion(Context).
	 */
	public int getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(int appVersion) {
		this.appVersion = appVersion;
	}	 
	 
	 
}
