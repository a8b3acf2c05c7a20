/*
 * Checks the username and password typed on the login screen and shows an inline message when
 * either is missing. Otherwise it starts an AlertLogin request with itself as the listener. The
 * request carries the credentials plus the device id and the device's manufacturer and model. When
 * AlertLogin reports a successful login, the credentials are stored in MainActivity's static
 * fields and the tab menu is opened through ActivatePrivileges, which reads the privilege values
 * AlertLogin stored just before.
 */
package com.dalrezo.login;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrezo.R;
import com.dalrezo.device.Device;
import com.dalrezo.https.DalreZoPostFields;
import com.dalrezo.main.MainActivity;
import com.dalrezo.specification.Specification;

import org.apache.http.message.BasicNameValuePair;

public class VerifyLogin implements OnTaskCompleted{

	/**
	 * @category Java
	 */
	String _username;
	String _password;
	
	/**
	 * @category Android
	 */
	Context context;
	Activity activity;
	TextView message, signInText;
	
	/**
	 * @category Device
	 */
	Device device;
	/**
	 * Read once in the constructor and sent with every login request from this instance.
	 */
	String deviceId;
	
	ProgressBar loginProgressBar;
	
	public VerifyLogin(Context context, Activity activity){
		this.activity = activity;
		this.context = context;
		device = new Device(context, activity);
		deviceId = device.getDeviceId();
		loginProgressBar = (ProgressBar) activity.findViewById(R.id.ProgressBarLogin);
	}
	
	public void verifyLogin(EditText username, EditText password){
		this._username = username.getText().toString();
		this._password = password.getText().toString();
		
		message = (TextView) activity.findViewById(R.id.username_label);
		signInText = (TextView) activity.findViewById(R.id.signInText);
		
		/**
		 * Verify username
		 * @param this._username
		 */
		if(_username.equals("") || _username.equals("USERNAME")){
			username.requestFocus();
			username.setBackgroundResource(R.drawable.edittext_boder_alert);
			message.setVisibility(View.VISIBLE);
			message.setTextColor(context.getResources().getColor(R.color.messageTextColour));
			message.setText(Html.fromHtml("<b>Please provide a username...</b>"));
		}
		
		/**
		 * Verify password
		 * @param this._password
		 */
		else if(_password.equals("")){
			password.requestFocus();
			password.setBackgroundResource(R.drawable.edittext_boder_alert);
			message.setVisibility(View.VISIBLE);
			message.setTextColor(context.getResources().getColor(R.color.messageTextColour));
			message.setText(Html.fromHtml("<b>Please provide a password...</b>"));
		}
		else {
			if(_username.equals("USERNAME")){
				username.setBackgroundResource(R.drawable.edittext_boder_alert);
				message.setVisibility(View.VISIBLE);
				message.setTextColor(context.getResources().getColor(R.color.messageTextColour));
				message.setText(Html.fromHtml("<b>Please provide a username...</b>"));
			}
		}
		
		// Sending is decided separately from the messages above. A request goes out only when the
		// password is non-empty and the username is neither empty nor USERNAME.
		if(!_password.equals("")){
			if(!_username.equals("") && !_username.equals("USERNAME")){
				// Any earlier warning is hidden and the progress bar shown; AlertLogin hides the
				// progress bar again on failure.
				message.setVisibility(View.INVISIBLE);
				
				signInText.setText("Processing...");
				loginProgressBar.setVisibility(View.VISIBLE);
				
				/** 
				 * Lets verify some data before going to the verification page
				 */
				
				Specification spec = new Specification();
				DalreZoPostFields postFields = new DalreZoPostFields();
				postFields.setValuePairs(new BasicNameValuePair("username",_username));
				postFields.setValuePairs(new BasicNameValuePair("password",_password));
				postFields.setValuePairs(new BasicNameValuePair("deviceId",deviceId));
				postFields.setValuePairs(new BasicNameValuePair("manufacturer",spec.getManufacturer()));
				postFields.setValuePairs(new BasicNameValuePair("model",spec.getModel()));
	
				String url_verifyLogin = context.getResources().getString(R.string.url_verifyLogin);
				AlertLogin alertLogin = new AlertLogin(url_verifyLogin, context, activity, postFields, this);
				alertLogin.execute();
				
			}
		}
	}

	@Override
	public void onTaskCompleted(String source, boolean success, boolean internetConnection) {
		
		System.out.println("VerifyLogin::onTaskCompleted() starts");
		
		// Only a "login" source reporting success acts; other calls do nothing.
		if(source.equals("login")){
			if(success) {
				MainActivity.LOGGEDIN = true;
				MainActivity.USERNAME = _username;
				MainActivity.PASSWORD = _password;
				
				new ActivatePrivileges(context, activity,MainActivity.PRIVILEGE,MainActivity.ACCOUNTTYPE, MainActivity.STATUS);
				
				System.out.println("VerifyLogin::onTaskCompleted() ends");
			}
			
		}
	}
}
