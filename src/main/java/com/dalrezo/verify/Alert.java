/*
 * Runs one HTTPS form POST as an AsyncTask and shows its outcome in a status row. doInBackground
 * builds a client through HTTPSConnectionTrusted, posts the DalreZoPostFields and reads the body
 * into a string, which JSONAlert parses. It leaves its verdict in fields (verifyConnection,
 * dalreZoAlert, dalreZoText, verifyIntenetConnection, taskStatus) and always returns null.
 * onPostExecute then reads those fields on the UI thread to set the text, icon and progress bar,
 * and to call the OnTaskCompleted listener. Each failure kind maps to a fixed label and message.
 */
package com.dalrezo.verify;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrezo.R;
import com.dalrezo.https.HTTPSParam;
import com.dalrezo.https.DalreZoPostFields;
import com.dalrezo.https_trusted.HTTPSConnectionTrusted;
import com.dalrezo.json.JSONAlert;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

public class Alert extends AsyncTask<String, Void, String> {
	
	TextView textView;
	ProgressBar progressBar;
	ImageView imageView;
	
	String url;
	Context context;
	Activity activity;
	Resources res;
	String dalreZoText;
	String dalreZoAlert;
	/**
	 * Success flag read by onPostExecute; it defaults to false, so any path that never sets it,
	 * such as the RuntimeException branch, shows as a failure.
	 */
	boolean verifyConnection;
	/**
	 * Cleared only by the UnknownHostException and IOException branches, and passed to the
	 * listener as the connectivity flag.
	 */
	boolean verifyIntenetConnection=true;
	String identifier;
	HttpGet httpGet;
	HttpPost httpPost;
	HttpResponse response;
	DefaultHttpClient httpsClient;
	DalreZoPostFields postFields = new DalreZoPostFields();
	
	/**
	 * Starts with upgrade off and disabling on; only the success branch of onPostExecute clears
	 * disabling, and a server alert in group appVersion sets upgrade.
	 */
	TaskStatus taskStatus = new TaskStatus();
	
	// notified when the task has finished
	private OnTaskCompleted listener;
	
	public Alert(TextView status, ProgressBar progress, ImageView image, String url, Context context, Activity activity, DalreZoPostFields postFields, OnTaskCompleted listener, String identifier)
	{
		this.context=context;
		this.activity=activity;
		this.res=this.context.getResources();
		this.postFields=postFields;
		this.url=url;
		this.textView = status;
		this.progressBar = progress;
		this.imageView = image;
		this.listener=listener;
		this.identifier=identifier;
	}
	
   @Override
	protected String doInBackground(String... dummyParams) {
   
	HTTPSConnectionTrusted trustedSSLConnection = new HTTPSConnectionTrusted();
	try {
		httpsClient = trustedSSLConnection.wrapperHttpsClient(new DefaultHttpClient());
	} catch (CertificateException e) {
		// The labels set here survive: the later use of the null client throws into the
		// RuntimeException branch, which changes no label.
		verifyConnection=false;
		dalreZoText="Certificate Error";
		dalreZoAlert="ERROR";
		System.out.println("Alert:Cert error Catch");
	}
	try{
		httpPost = new HttpPost(url);
		HTTPSParam httpsParam = new HTTPSParam(context, activity);
		// These params come from HTTPSParam's login settings and are applied to the client just
		// before execute.
		HttpParams params= httpsParam.getHttpParamsLogin();    
		String userAgent = res.getString(R.string.userAgent);
		
		postFields.printValuePairs();
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postFields.getValuePairs(), "UTF-8");
		httpPost.setEntity(entity);
		httpPost.setHeader("Content-Type","application/x-www-form-urlencoded");
		httpPost.setHeader("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		httpPost.setHeader("User-Agent",userAgent);
		httpsClient.setParams(params);
		System.out.println("Alert:Firing URL:"+url);    		
		
		// A blocking network call, allowed here because doInBackground runs off the UI thread.
		response = httpsClient.execute(httpPost);
		System.out.println("Alert:response:"+response.getStatusLine());    		
						
	            HttpEntity httpentity = response.getEntity();
	            InputStream is = httpentity.getContent();
	            // Reads line by line and re-adds a newline after each line, so the JSON text keeps
	            // its line breaks.
	            BufferedReader read = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
	            StringBuilder sb = new StringBuilder();
	            String query=null;
	            while((query = read.readLine()) != null){
	            	sb.append(query+"\n");
	            }
	            is.close();
	            System.out.println("Alert:Page results"+sb.toString());    		
	            JSONAlert alert = new JSONAlert(sb.toString());
	            String mAlertServer=alert.getAlert();
	            String mAlertServerText=alert.getText();
	            String mGroup=alert.getGroup();
	            
	            System.out.println("Alert:alert.alertStatus()"+alert.alertStatus());
	            
	            // Read once here so that the group check below only runs when JSONAlert reports
	            // that the object parsed.
	            boolean jsonStatus=alert.isJsonObjectReadSuccessfully();
	            
	            System.out.println("Alert:alert.isJsonObjectReadSuccessfully()"+alert.isJsonObjectReadSuccessfully());
	            
	            System.out.println("Alert:alert.getGroup()="+mGroup);
				// A false alertStatus is a failure reported by the server, so its own label and
				// text are shown. If the group is appVersion, the task also marks an upgrade as
				// required.
				if(alert.alertStatus()==false)
				{    
					verifyConnection=false;
				    dalreZoText=mAlertServerText;
				    dalreZoAlert=mAlertServer;
				    if(jsonStatus==true)
				    {
				    	if(mGroup.equalsIgnoreCase("appVersion"))
				    	{ 	System.out.println("Alert: taskStatus.upgradeRequired= true");
				    		taskStatus.setUpgradeRequried(true);
				    	}
				    }
                	return null;
                }
				
				// Reached only when alertStatus is true; a missing alert or text counts as a blank
				// object and becomes a FATAL communication error.
				if((mAlertServer==null)||(mAlertServerText==null)) // JSON Object is blank
				{    
					verifyConnection=false;
                	dalreZoText="Communication Error";
    				dalreZoAlert="FATAL";
                	return null;
				}
			
				// JSON Object is valid
				dalreZoText=mAlertServerText;
				dalreZoAlert=mAlertServer;
				// The only path that sets success.
				verifyConnection=true;
		
		
	}catch (UnknownHostException unknownHost)
    {
		// UnknownHostException, SSLHandshakeException and ClientProtocolException are all
		// IOExceptions, so they must come before the IOException branch or it would take them.
		verifyIntenetConnection=false;
    	verifyConnection=false;
		dalreZoText="Internet connection error";
		dalreZoAlert="ERROR";
		unknownHost.printStackTrace();
    }catch(SSLHandshakeException sslException)
    {
    	verifyConnection=false;
    	dalreZoText="SSL Handshake Error";
    	dalreZoAlert="ERROR";
    	sslException.printStackTrace();
    }catch(ClientProtocolException protocolException)
 	{
 		verifyConnection=false;
 		dalreZoText="ClientProtocolException Error";
 		dalreZoAlert="FATAL";
 		protocolException.printStackTrace();
 		 	
 	} catch (IOException e) {
 		verifyIntenetConnection=false;
 		verifyConnection=false;
 		dalreZoText="Internet Connection error";
 		dalreZoAlert="FATAL";
 		e.printStackTrace();
 	} catch (JSONException jsonException) {
 		verifyConnection=false;
 		dalreZoText="JSONException Error";
 		dalreZoAlert="FATAL";
 		jsonException.printStackTrace();
 	} catch (RuntimeException e)
 	{
 		e.printStackTrace();
 		// this runs off the UI thread, where no toast can be made
 		activity.runOnUiThread(new Runnable() {
 			public void run() {
 				Toast.makeText(context, "FATAL: Https request empty",Toast.LENGTH_LONG).show();
 			}
 		});
 	}
		return null;
   }
	
   @Override
    protected void onPostExecute(String result) {
	 
        // Both branches hide the progress bar, set the same image padding and notify the listener
        // with the same arguments; they differ in colour, icon and upgrade parsing.
        if(verifyConnection==true)
    	{
        	taskStatus.setDisablingRequired(false);
        	
        	// Label and text are HTML-escaped before being wrapped in bold, so angle brackets in
        	// server text show as characters instead of tags; String.valueOf turns a null into the
        	// word null.
        	textView.setText(Html.fromHtml("<b>"+TextUtils.htmlEncode(String.valueOf(dalreZoAlert))+":"+TextUtils.htmlEncode(String.valueOf(dalreZoText))+"</b>"));
            textView.setTextColor(Color.parseColor("#348016"));
        	progressBar.setVisibility(View.GONE);
        	imageView.setPadding(8, 15, 0, 8);
        	imageView.setImageResource(R.drawable.goicon);
        	 
        	
        	if (listener != null)
				listener.onTaskCompleted(identifier, taskStatus, verifyIntenetConnection);
        	
    	}
    	else
    	{
            	// upgrade notice: "versionCode;appUri;versionName"
            	String[] split = String.valueOf(dalreZoText).split(";");
            	// This applies to any failure text with three or more parts, not only the
            	// appVersion group. Example: "42;uri;2.1" sets version code 42, the URI and name
            	// 2.1, and the text becomes "Must upgrade to 2.1". Integer.valueOf throws
            	// NumberFormatException if the first part is not a number.
            	if (split.length>2)
            	{
            		MainActivity.latestAppVersionCode=Integer.valueOf(split[0]);
    				MainActivity.appURI=split[1];
    				MainActivity.latestAppVersionName=split[2];
    				dalreZoText="Must upgrade to "+MainActivity.latestAppVersionName;
    				System.out.println("Alert:: latestAppVersionCode="+MainActivity.latestAppVersionCode);
            	    System.out.println("Alert:: appUri="+MainActivity.appURI);
            	    System.out.println("Alert:: appVersionName="+MainActivity.latestAppVersionName);
            	    System.out.println("Alert:: dalreZoText="+dalreZoText);
            	}
    			textView.setText(Html.fromHtml("<b>"+TextUtils.htmlEncode(String.valueOf(dalreZoAlert))+":"+TextUtils.htmlEncode(String.valueOf(dalreZoText))+"</b>"));
    			textView.setTextColor(Color.parseColor("#FF0000"));
    			
    			progressBar.setVisibility(View.GONE);
    			imageView.setPadding(8, 15, 0, 8);
    			imageView.setImageResource(R.drawable.stopicon);
    			
    			if (listener != null)
    				listener.onTaskCompleted(identifier, taskStatus, verifyIntenetConnection);
            	
    	}
        
    }
	
}
