package com.dalrezo.tabs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrezo.R;
import com.dalrezo.main.MainActivity;
import com.dalrezo.timer.LoginTimer;

/**
 * Builds the action bar tabs and switches tab content on selection. actionBar is static, so it
 * always refers to the most recently constructed TabMenu's bar.
 */
public class TabMenu implements ActionBar.TabListener
{	Context context;
	Resources res;
	Activity activity;
	
	ActionBar.Tab home;
	ActionBar.Tab reader; 
	ActionBar.Tab writer;
	ActionBar.Tab history;
	ActionBar.Tab admin;
	
	public static ActionBar actionBar; //Action Bar reference
	
	
	TextView loginTimerTextView;
	long timerLengthMilliSecs;
	
	
	//Constructor
	public TabMenu(Context context, Activity activity) {
		
		this.context = context;
		this.activity = activity;
		this.res = context.getResources();
		
		//Add a listener to the tabs. TabMenu class is the listener.
		actionBar = activity.getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
      
		home = actionBar.newTab();
		home.setText("Home");
		home.setTabListener(this);
		// Home is the first tab added, so it sits at position 0 and becomes selected. This calls
		// onTabSelected during construction, before the LoginTimer below exists.
		actionBar.addTab(home);
		
		//Create a LoginTimer object
		//Pass in the login timestamp to the LoginTimer object so that the LoginTimer
		//object can calculate how much time passed since this timestamp
		loginTimerTextView = (TextView) activity.findViewById(R.id.loginTimerTextView);
		// The resource must hold a plain decimal long, or parseLong throws NumberFormatException
		// and construction fails.
		timerLengthMilliSecs = Long.parseLong(context.getResources().getString(R.string.timerLengthMilliSecs));
		// Replaces any earlier MainActivity.LOGINTIMER. MainActivity.LOGIN_TIMESTAMP must be set
		// before this constructor runs.
		MainActivity.LOGINTIMER = new LoginTimer(activity, context, timerLengthMilliSecs, MainActivity.LOGIN_TIMESTAMP);
		MainActivity.LOGINTIMER.startTimer(loginTimerTextView);
		
	}
	
	
	//Method to determine which tabs to display.
	//Called after successful login.
	
	//(1) All user types (Admin, Reader, Writer) can access the HOME and READER tabs.
	//(2) Writer accounts can access the WRITER tab.
	//(3) Admin accounts can access the ADMIN tab.
	
	//Only super-accounts with account types as admins and with privileges as admins can
	//access the admin tab.
	public void activateTabsMenu(String privilege, String acctountType, String status) {
		
		//Check account status. If status is blocked, log out and return error.
		if(status.equals("blocked")) {
			// status, privilege and acctountType must be non-null, since equals is called on them.
			// A blocked status finishes the activity and adds no tabs.
			Toast toast = Toast.makeText(context, "Your account has been blocked", Toast.LENGTH_LONG);
			toast.show();
			activity.finish();
		}
		//Activate reader, writer and admin tabs if account privilege is admin and account is of type admin.
		else if(privilege.equals("admin") && acctountType.equals("admin")) {
			// Add order fixes positions: Reader 1, Writer 2, Admin 3. An admin privilege with a
			// non-admin account type matches none of the branches and gets no extra tabs.
			activateReader();
			activateWriter();
			activateAdmin();
		}
		//If account privilege is reader:
		else if(privilege.equals("reader")) {
			// Any privilege other than admin, reader or writer leaves only the Home tab.
			activateReader();
		}
		//If account privilege is writer:
		else if(privilege.equals("writer")) {
			activateReader();
			activateWriter();
		}	
	}
	
	public void deactivateLoginScreen() {
		//Hide the login screen and the verifier table
		TableLayout loginTable = (TableLayout) activity.findViewById(R.id.loginTable);
		loginTable.setVisibility(View.INVISIBLE);
		
		ScrollView verifierTableSV = (ScrollView) activity.findViewById(R.id.verifeirTableSV);
		// The verifier view uses GONE, so it gives up its layout space, while the login table
		// above keeps its space.
		verifierTableSV.setVisibility(View.GONE);
	}
	
	
	//Activate READER tab if the user has reader privileges.
	public void activateReader() {
		// Each call creates and appends a new tab, so calling it twice shows the tab twice.
		reader = actionBar.newTab();
		reader.setText("Reader");
		reader.setTabListener(this);
		actionBar.addTab(reader);
	}
	
	
	//Activate WRITER tab if the user has writer privileges
	public void activateWriter() {
		writer = actionBar.newTab();
		writer.setText("Writer");
		writer.setTabListener(this);
		actionBar.addTab(writer);
	}
	
	
	//Activate HISTORY tab
	public void activateHistory() {
		history = actionBar.newTab();
		history.setText("History");
		history.setTabListener(this);
		actionBar.addTab(history);
	}
	
	
	//Activate ADMIN tab if the user is an ADMIN.
	public void activateAdmin() {
		admin = actionBar.newTab();
		admin.setText("Admin");
		admin.setTabListener(this);
		actionBar.addTab(admin);
	}
	
	
	//Currently does nothing
	public void activateTabMenu() {
		
	}
	
	//Function to determine which tab has been clicked
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		
		System.out.println("Position of tab:"+ tab.getPosition());
		
		// New helpers are built on every selection. TabWriter's constructor re-attaches the button
		// listener each time, replacing the previous one.
		TabHome homeTab = new TabHome(activity, context);
		TabWriter writerTab = new TabWriter(context, activity);
		TabReader readerTab = new TabReader(context, activity);
		
		// Dispatch is by position, so its meaning depends on the order tabs were added. Positions
		// above 3 change nothing.
		switch(tab.getPosition()) {
		
			//0th Index - Home Button
			case 0:
				System.out.println("Home Tab has been clicked...");
				homeTab.visible();
				writerTab.invisible();
				// readerTab.invisible also clears MainActivity.ACTIVATE_READER, so only position 1
				// leaves reading switched on.
				readerTab.invisible();
				
			break;
			
			//First Index - Reader Button
			case 1:
				System.out.println("Read Tab has been clicked...");
				homeTab.invisible();
				writerTab.invisible();
				readerTab.visible();
				
			break;
			
			//Second Index - Writer Button
			case 2:
				System.out.println("Writer Tab has been clicked...");
				homeTab.invisible();
				writerTab.visible();
				readerTab.invisible();
				
			break;
			
			//Third Index - History Button
			case 3:
				System.out.println("History Tab has been clicked...");
				homeTab.invisible();
				writerTab.invisible();
				readerTab.invisible();
				
			break;
		}
	}

	/**
	 * Nothing happens here; all hiding is done in onTabSelected for the newly selected tab.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

}
