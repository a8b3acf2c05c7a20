/*
 * Holds the two flags an Alert task reports to its listener: whether an app upgrade is required
 * and whether disabling is required. The no-argument constructor starts with disabling on, until a
 * successful request clears it.
 */
package com.dalrezo.verify;

public class TaskStatus  {
	
	private boolean upgradeRequried;
	private boolean disablingRequired;
	
	public TaskStatus()
	{
		upgradeRequried=false;
		disablingRequired=true;
	}
	
	public TaskStatus(boolean upgradeRequired, boolean disablingRequired)
	{
		this.upgradeRequried=upgradeRequired;
		this.disablingRequired=disablingRequired;
	}

	public boolean isUpgradeRequried() {
		return upgradeRequried;
	}

	public void setUpgradeRequried(boolean upgradeRequried) {
		this.upgradeRequried = upgradeRequried;
	}

	public boolean isDisablingRequired() {
		return disablingRequired;
	}

	public void setDisablingRequired(boolean disablingRequired) {
		this.disablingRequired = disablingRequired;
	}

}
