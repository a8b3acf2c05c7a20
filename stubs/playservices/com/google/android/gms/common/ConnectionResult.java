package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (not served here): only the member that the app uses.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;
}
