package com.dalrezo.tabs;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;

import com.dalrezo.R;
import com.dalrezo.main.MainActivity;

/**
 * Toggles the reader table and the static MainActivity.ACTIVATE_READER flag. The table is looked
 * up again for each instance.
 */
public class TabReader {
	
	Activity activity;
	Context context;
	
	TableLayout readerTable;
	HorizontalScrollView horizontalViewRecords;
	
	//Constructor
	public TabReader(Context context, Activity activity) {
		
		this.activity = activity;
		this.context = context;
		
		//Reader Tab Components
		readerTable = (TableLayout) activity.findViewById(R.id.readerTable);
	
	}
	
	//Display reader tab
	public void visible() {
		// Table visibility and the reading flag change together, so the reader tab showing means
		// reading is on.
		readerTable.setVisibility(View.VISIBLE);
		
		//Activate the reader to start reading medication records
		MainActivity.ACTIVATE_READER = true;
	}
	
	//Hide reader tab
	public void invisible() {
		readerTable.setVisibility(View.INVISIBLE);
		
		//Deactivate the reader to stop reading medication records
		MainActivity.ACTIVATE_READER = false;
	}
	
	/**
	 * Sets the flag without touching the table's visibility.
	 */
	public void activateReader() {
		System.out.println("Activating Reader for NFC");
		//Activate the reader to start reading medication records
		MainActivity.ACTIVATE_READER = true;
		
	}
	
	public void deactivateReader() {
		//Deactivate the reader to stop reading medication records
		MainActivity.ACTIVATE_READER = false;
		System.out.println("De-Activating Reader for NFC");
	}
}
