/*
 * Sends a POST to one URL through a preconfigured Apache HTTP client, reads the reply as text,
 * parses it as an alert/text JSON array and reports the outcome in two views of the activity. The
 * constructor loads the client's parameters from HTTPSParam before anything is sent.
 * VerifyConnection runs on the worker thread and stores its results in fields. onPostExecute reads
 * those fields on the UI thread once the background work has returned.
 */
package com.dalrezo.https;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrezo.R;
import com.dalrezo.json.JSONAlert;
import com.dalrezo.verify.Verifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

/**
 * Runs the server check off the UI thread, then shows the server's alert and text in the activity.
 * doInBackground always returns null; the outcome is passed to onPostExecute through the
 * verifyConnection and dalreZo fields.
 */
public class HTTPSConnection extends AsyncTask<String, Void, String>{
	boolean verifyConnection;
	Resources res;
	Context context;
	Activity activity;
	HttpResponse response;
	DefaultHttpClient httpsClient;
	HttpPost httpPost;
	HttpGet httpGet;
	String verifyConnectionUrl;
	Verifier verifier;
	String dalreZoText;
	String dalreZoAlert;
	String userAgent;
	
	public HTTPSConnection(String url, DefaultHttpClient httpsClient, Context context, Activity activity)
	{
		this.context = context;
		res = this.context.getResources();
		this.httpsClient = httpsClient;
		HTTPSParam httpsParam = new HTTPSParam(context, activity); 
		// The client object is passed in and may be shared, so these parameters apply to any later
		// request made through it.
		httpsClient.setParams(httpsParam.getHttpParamsLogin());
		this.verifyConnectionUrl = url;
		this.httpPost = new HttpPost(url);
		this.httpGet = new HttpGet(url);
		this.activity=activity;
	}
	@Override
	protected String doInBackground(String... str) {
		// Written on the worker thread and read in onPostExecute, which AsyncTask runs only after
		// doInBackground returns.
		verifyConnection = VerifyConnection();
		return null;
	}
	
	protected boolean VerifyConnection(){
		boolean verifyConnectionOk = false;
		try {
			response = this.httpsClient.execute(this.httpPost);
		    HttpEntity entity = response.getEntity();
		    InputStream inputStream = entity.getContent();
		     
		    // Decodes the body as ISO-8859-1 with an 8-character buffer; each line gets a newline
		    // appended, so the parser sees the body with line endings turned into \n.
		    BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
		    StringBuilder stringBuilder = new StringBuilder();
		 
		    String bufferedStrChunk = null;
		    while((bufferedStrChunk = bufferReader.readLine()) != null){
		    	stringBuilder.append(bufferedStrChunk + "\n");
		    }
		    inputStream.close();
		    
		    /**************************************
		     * alert service data
		     **************************************/
		    JSONAlert jsonAlert = new JSONAlert(stringBuilder.toString()); //be sure to pass the response as a string to the constructor
		    String _alert = jsonAlert.getAlert();
		    String _text = jsonAlert.getText();
		    
		    // Alert and text are only updated together; an empty array leaves both null in
		    // JSONAlert, so these fields keep their earlier values, null on a new task.
		    if(_alert!=null&&_text!=null)
		    {
		    	this.dalreZoText = _text; //update string variables with latest values
				this.dalreZoAlert = _alert;
		    }
		    
		    // Reached for any reply that was read, whatever its JSON said: JSONAlert catches its
		    // own parse failures and returns a FATAL alert, which is then shown here as success.
		    verifyConnectionOk = true;
		} catch (ClientProtocolException e) {
			System.out.println("ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("IOException");
			e.printStackTrace();
		} catch (JSONException e) {
			System.out.println("JSONException");
			e.printStackTrace();
		}
		
		// False after a protocol, I/O or JSON exception, which makes onPostExecute show the red
		// error message.
		return verifyConnectionOk;
	}
	
	public boolean ValidateDevice()
	{
		boolean verifyDevice = false;
		
		return verifyDevice;
	}
	
	@Override
    protected void onPostExecute(String result){
		System.out.println();
		// Views are found by resource name at runtime, so the activity's layout must contain
		// verifyTextViewSSL and verifyProgressBarSSL.
		TextView text = (TextView) activity.findViewById(context.getResources().getIdentifier("verifyTextViewSSL", "id", context.getPackageName()));
	 	text.setText("working...");
        
	 	ProgressBar progressBar = (ProgressBar) activity.findViewById(context.getResources().getIdentifier("verifyProgressBarSSL", "id", context.getPackageName()));
	    progressBar.setVisibility(View.GONE);
	    
	    if(verifyConnection == false)
	    {
	    	text.setTextColor(context.getResources().getColor(R.color.red));
	    	text.setText("ERROR: Cannot contact dalrezo Server");
	    }
	    else{
	    	text.setTextColor(context.getResources().getColor(R.color.green));
	    	// For example, alert INFO with text Server up is shown as INFO: Server up.
	    	text.setText(dalreZoAlert + ": " + dalreZoText);
	    }
    }
}
