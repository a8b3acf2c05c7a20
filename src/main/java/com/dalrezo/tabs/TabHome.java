/*
 * Shows and hides parts of the home tab by toggling the visibility of views found in the hosting
 * activity. visible and invisible switch the logout and greeting tables as a pair, while the timer
 * table and notification text each have their own pair of methods. TabMenu creates a new TabHome
 * on every tab selection, so no state is kept between calls beyond the views themselves.
 */
package com.dalrezo.tabs;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dalrezo.R;
import com.dalrezo.main.MainActivity;

public class TabHome {
	
	Activity activity;
	Context context;
	
	TableLayout timerTable;
	TableLayout logoutTable;
	
	TableLayout greetingTable;
	TextView greetingTextView;
	
	TextView mDisplay;
	
	/**
	 * Each view is looked up once here, so the activity's layout must already be set; an id the
	 * layout lacks leaves its field null and later calls on it throw.
	 */
	public TabHome(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
		
		timerTable = (TableLayout) activity.findViewById(R.id.loginTimerTable);
		logoutTable = (TableLayout) activity.findViewById(R.id.logoutTable);
		
		greetingTable = (TableLayout) activity.findViewById(R.id.homeTabGreetingTable);
		greetingTextView = (TextView) activity.findViewById(R.id.textViewHomeTabGreeting);
	
		mDisplay = (TextView) activity.findViewById(R.id.gcmDisplay);
	}
	
	/**
	 * The timer table and notification text keep whatever visibility they already had.
	 */
	public void visible() {
		displayLogout();
		displayGreeting();
	}
	
	public void invisible() {
		hideLogout();
		hideGreeting();
	}
	
	//Display Timer
	public void displayTimer() {
		System.out.println("Making timer table visible");
		timerTable.setVisibility(View.VISIBLE);
	}
	
	//Hide Timer
	public void hideTimer() {
		System.out.println("Making timer table invisible");
		// INVISIBLE still reserves the table's space in the layout, unlike GONE, so nearby views
		// do not move.
		timerTable.setVisibility(View.INVISIBLE);
	}
	
	//Display Logout Button
	public void displayLogout() {
		System.out.println("Making Logout table visible");
		logoutTable.setVisibility(View.VISIBLE);
	}
	
	//Hide Logout Button
	public void hideLogout() {
		System.out.println("Making Logout table invisible");
		logoutTable.setVisibility(View.INVISIBLE);
	}
	
	//Display Greeting
	public void displayGreeting() {
		System.out.println("Making Greeting table visible");
		greetingTable.setVisibility(View.VISIBLE);
		// The username is read on every call, so the greeting shows the value
		// MainActivity.USERNAME has at that moment; Html.fromHtml renders the br tags as line
		// breaks and the b tag as bold.
		greetingTextView.setText(Html.fromHtml("Welcome to the System Reader Device<br>Logged in as:<br><b>" + MainActivity.USERNAME + "</b>"));
	}
	
	//Hide Greeting
	public void hideGreeting() {
		System.out.println("Making Greeting table invisible");
		greetingTable.setVisibility(View.INVISIBLE);
	}
	
	//Show GCM Notifications
	public void displayGCMNotifications() {
		System.out.println("Making gcmDisplay textview visible");
		mDisplay.setVisibility(View.VISIBLE);
	}
	
	//Hide GCM Notifications
	public void hideGCMNotifications() {
		System.out.println("Making gcmDisplay textview visible");
		mDisplay.setVisibility(View.INVISIBLE);
	}
	
}
