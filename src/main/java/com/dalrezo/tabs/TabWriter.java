package com.dalrezo.tabs;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dalrezo.R;
import com.dalrezo.https.DalreZoPostFields;
import com.dalrezo.main.MainActivity;
import com.dalrezo.records.GetRecords;

import org.apache.http.message.BasicNameValuePair;

/**
 * Wraps the writer tab's views. Constructing an instance attaches a click listener to the
 * get-records button.
 */
public class TabWriter {
	
	Activity activity;
	Context context;
	
	TableLayout getRecords;
	
	Button buttonGetRecords;
	HorizontalScrollView horizontalViewRecords;
	
	String url_getRecords; 
	
	//Constructor
	public TabWriter(Context context, Activity activity) {
		
		this.activity = activity;
		this.context = context;
		
		//Writer Tab Components
		getRecords = (TableLayout) activity.findViewById(R.id.getRecordsForWritingTable);
		horizontalViewRecords = (HorizontalScrollView) activity.findViewById(R.id.horizontalViewRecords);
	
		// The button listener is set in the constructor. Each new TabWriter replaces the button's
		// previous listener.
		buttonGetRecords = (Button) activity.findViewById(R.id.buttonGetRecordsForWriting);
		
		//Set on-click listener to buttonGetRecords
		buttonGetRecords();
	}
	
	//Display Writer Tab
	public void visible() {
		// Re-enables the button and resets its label to "Update", which also undoes the
		// "Fetching..." state set on click.
		enableTableGetRecords();
	}
	
	//Hide Writer Tab
	public void invisible() {
		disableTableGetRecords();
	}
	
	//Activate Table getRecords to start fetching medication data
	public void enableTableGetRecords() {
		//Set GetRecords button to "enabled"
		buttonGetRecords.setEnabled(true);
		buttonGetRecords.setText("Update");
		
		//Set  the GetRecords TableLayout to "visible"
		getRecords.setVisibility(View.VISIBLE);
	}
	
	//Deactivate Table getRecords to stop fetching medication data
	public void disableTableGetRecords() {
		//Set the GetRecords TableLayout to INVISIBLE
		getRecords.setVisibility(View.INVISIBLE);
		//Hide the scrollable view of medication records
		horizontalViewRecords.setVisibility(View.INVISIBLE);
		
	}
	
	public void buttonGetRecords() {
	
		//Attach the button listener to getRecords on-click button
		buttonGetRecords.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0)
		{
			//Hide horizontalScrollView if it is active
			HorizontalScrollView horizontalViewRecords = (HorizontalScrollView) activity.findViewById(R.id.horizontalViewRecords);
			// Looked up again by the same id rather than read from the field. Any earlier records
			// view is hidden before a new fetch.
			horizontalViewRecords.setVisibility(View.INVISIBLE);
					
			//Retrieve URL from res/string
			url_getRecords = context.getResources().getString(R.string.url_getRecords);
					
			//Create and populate DalreZoPostFields object for Meds server credentials
			DalreZoPostFields medicationUserAccount = new DalreZoPostFields();
			// Credentials are read from MainActivity's static fields at click time, so they must
			// be set by login before the button is pressed.
			medicationUserAccount.setValuePairs(new BasicNameValuePair("username", MainActivity.USERNAME));
					
			medicationUserAccount.setValuePairs(new BasicNameValuePair("password", MainActivity.PASSWORD));
			
					
			GetRecords gr = new GetRecords(url_getRecords, context, activity, medicationUserAccount);
			gr.execute();
					
			//Show the "Fetching..." state while records load
			buttonGetRecords.setText("Fetching...");
			// The button is disabled only after the request has been started. In this class only
			// enableTableGetRecords enables it again.
			buttonGetRecords.setEnabled(false);
			TextView tv = (TextView) activity.findViewById(R.id.textViewGetRecordsForWriting);
			tv.setText("Please Wait...");
			
			}
		});
	}
}
