/*
 * Switches the app from the login screen to the tab menu once a login has succeeded. It hands the
 * privilege, account type and status it receives to the tab menu.
 */
package com.dalrezo.login;

import android.app.Activity;
import android.content.Context;

import com.dalrezo.main.MainActivity;
import com.dalrezo.tabs.TabMenu;

public class ActivatePrivileges {
	/**
	 * These are static, so they hold the context and activity from the most recently constructed
	 * instance for the whole class.
	 */
	static Activity activity; 
	static Context context;
	
	String status;
	String accountType;
	String privilege;
	
	public ActivatePrivileges(Context context, Activity activity, String privilege, String accountType, String status){
		
		System.out.println("Lets activate some stuff...");
		
		System.out.println("Privilege:"+MainActivity.PRIVILEGE);
		System.out.println("Account Type:"+MainActivity.ACCOUNTTYPE);
		System.out.println("TimeStamp:"+MainActivity.LOGIN_TIMESTAMP);
		
		ActivatePrivileges.context = context;
		ActivatePrivileges.activity = activity;
		this.accountType = accountType;
		this.privilege = privilege;

		// The login screen is hidden before the tabs are activated. The tabs use the values passed
		// in, not the MainActivity statics printed above.
		TabMenu tabMenu = new TabMenu(context,activity);
		tabMenu.deactivateLoginScreen();
		tabMenu.activateTabsMenu(privilege, accountType,status);
	}
	
	public static void activateMenus(){
		
	}
}
