/*
 * Sends the login form as a URL-encoded HTTPS POST on a background thread, parses the JSON reply,
 * then updates the login screen on the UI thread. doInBackground leaves its outcome in fields and
 * returns null, and onPostExecute reads those fields rather than its argument. The fields hold a
 * success flag, an alert level, a text and the account values from the reply. On success,
 * onPostExecute copies the account values into MainActivity's static fields before calling the
 * listener, so the listener can read them. On failure it shows the alert on screen and never calls
 * the listener.
 */
package com.dalrezo.login;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrezo.R;
import com.dalrezo.https.HTTPSParam;
import com.dalrezo.https.DalreZoPostFields;
import com.dalrezo.https_trusted.HTTPSConnectionTrusted;
import com.dalrezo.json.JSONLogin;
import com.dalrezo.main.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

public class AlertLogin extends AsyncTask <String, Void, String>{
	
	/**
	 * @category Java Classes
	 */
	OnTaskCompleted listener;
	
	/**
	 * @category Android
	 */
	Context context;
	Activity activity;
	Resources res;
	
	/**
	 * @category Alert variables received by the server
	 */
	String _alert = null;
	/**
	 * These are filled from the parsed reply in doInBackground and read in onPostExecute.
	 * AsyncTask makes the background writes visible there.
	 */
	String _text = null;
	String _timestamp = null;
	String _privilege = null;
	String _accountType = null;
	String _status = null;
	String _code999 = null;
	
	/**
	 * @category HTTPS Libraries
	 */
	DalreZoPostFields postFields = new DalreZoPostFields();
	String url;
	HttpPost httpPost;
	HttpResponse response;
	DefaultHttpClient httpsClient;
	
	/**
	 * @class AlertLogin
	 * @param parameters - url, context, activity, postFields, listener
	 */
	public AlertLogin(String url, Context context, Activity activity, DalreZoPostFields postFields, VerifyLogin listener){
		this.context = context;
		this.activity = activity;
		this.res = this.context.getResources();
		this.postFields = postFields;
		this.url = url;
		this.listener = listener;
	}
		
	/**
	 * verifyConnection is true only when the reply was accepted and carried both an alert and a
	 * text. Otherwise dalreZoAlert and dalreZoText hold the message to show.
	 */
	boolean verifyConnection;
	String dalreZoAlert;
	String dalreZoText;
	/**
	 * The arguments given to execute are ignored; the request always goes to the url passed to the
	 * constructor.
	 */
	@Override
	protected String doInBackground(String... params) {

		
		HTTPSConnectionTrusted base = new HTTPSConnectionTrusted();
		try {
			httpsClient = base.wrapperHttpsClient(new DefaultHttpClient());
		} catch (CertificateException e) {
			verifyConnection = false;
			dalreZoText = "Certificate Error";
			dalreZoAlert = "ERROR";
			System.out.println("AlertLogin::Cert error Catch");
		}
		
		try {

			httpPost = new HttpPost(this.url);
			
			final HttpParams httpParams = new HTTPSParam(this.context, this.activity).getHttpParamsLogin();

			String userAgent = res.getString(R.string.userAgent);
			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postFields.getValuePairs(), "UTF-8");
			httpPost.setEntity(entity);
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			httpPost.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			httpPost.setHeader("User-Agent", userAgent);
			httpsClient.setParams(httpParams);

			System.out.println("AlertLogin::Firing URL:"+this.url);
			
			// Fire off the request.
			this.response = httpsClient.execute(httpPost);
			System.out.println("AlertLogin::response:"+response.getStatusLine());
			
			HttpEntity httpEntity = response.getEntity();
			InputStream is = httpEntity.getContent();

			// Reads the body line by line with an 8-character buffer, appending a newline to each
			// line, so the text handed to the parser ends with one.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			
			System.out.println("AlertLogin::Page results"+sb.toString()); // Use sb.toString to see the JSON response
			
			JSONLogin alert = new JSONLogin(sb.toString());

			_alert = alert.getAlert();
			_text = alert.getText();
			_timestamp = alert.getTimestamp();
			_privilege = alert.getPrivilege();
			_accountType = alert.getAccountType();
			_status = alert.getStatus();
			_code999 = alert.getCode999();
			
			System.out.println("AlertLogin::alert.alertStatus()"+alert.alertStatus());
			// When alertStatus is true, the reply must still carry both alert and text to count as
			// a success; otherwise a FATAL communication error is shown. When it is false, the
			// server's own alert and text are shown.
			if(alert.alertStatus()){
				
				if(_alert!=null && _text!=null) {
					
					dalreZoText = _text;
					dalreZoAlert = _alert;
					verifyConnection = true;
				}
				else {
					verifyConnection = false;
					dalreZoText = "Communication Error";
					dalreZoAlert = "FATAL";
				}
				
			}
			else {
				verifyConnection = false;
				dalreZoText = _text;
				dalreZoAlert = _alert;
			}
			return null;

		}
		catch (UnknownHostException e){
			verifyConnection = false;
			dalreZoText = "Internet connection error";
			dalreZoAlert = "ERROR";
			e.printStackTrace();
		}
		catch (SSLHandshakeException e){
			verifyConnection = false;
			dalreZoText = "SSL Handshake Error";
			dalreZoAlert = "ERROR";
			e.printStackTrace();
		}
		catch (ClientProtocolException e){
			verifyConnection = false;
			dalreZoText = "ClientProtocolException Error";
			dalreZoAlert = "FATAL";
			e.printStackTrace();
		}
		catch (IOException e){
			verifyConnection = false;
			dalreZoText = "Internet Connection error";
			dalreZoAlert = "FATAL";
			e.printStackTrace();
		}
		catch (JSONException e){
			verifyConnection = false;
			dalreZoText = "JSONException Error";
			dalreZoAlert = "FATAL";
			e.printStackTrace();
		}
		catch(RuntimeException e) {
			e.printStackTrace();
			// this runs off the UI thread, where no toast can be made
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context,"FATAL: Https request empty",Toast.LENGTH_LONG).show();
				}
			});
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {


		TextView message = (TextView) activity.findViewById(R.id.username_label);
		TextView signInText = (TextView) activity.findViewById(R.id.signInText);
				
		// For example, an accepted reply with both alert and text sets verifyConnection. The
		// timestamp is then parsed as a long into LOGIN_TIMESTAMP, and the four string values are
		// copied before the listener runs.
		if(verifyConnection){
		
			System.out.println("AlertLogin::Timestamp:"+dalreZoText);
			MainActivity.LOGIN_TIMESTAMP = Long.parseLong(_timestamp);
			MainActivity.PRIVILEGE = _privilege;
			MainActivity.ACCOUNTTYPE = _accountType;
			MainActivity.STATUS = _status;
			MainActivity.CODE999 = _code999; 
			System.out.println(" ### CODE999 is now set to "+MainActivity.CODE999);
			
			listener.onTaskCompleted("login", true, true); // true is a variable to mean that the verification succeeded 
			message.setVisibility(View.INVISIBLE);
		}
		
		else {
				// The alert is shown in bold as level:text, for example "ERROR:Internet connection
				// error", and the progress bar is hidden so the user can try again.
				signInText.setText("We have a problem...");
				TextView message2 = (TextView) activity.findViewById(R.id.username_label);
				message2.setTextColor(context.getResources().getColor(R.color.messageTextColour));
				message2.setVisibility(View.VISIBLE);

				message2.setText(Html.fromHtml("<b>"+dalreZoAlert+":"+dalreZoText+"</b>"));
				
				ProgressBar loginProgressBar = (ProgressBar) activity.findViewById(R.id.ProgressBarLogin);
				loginProgressBar.setVisibility(View.INVISIBLE);
				
		}
		
		
	}
}
