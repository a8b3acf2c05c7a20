package com.dalrezo.login;

/**
 * @category Interface for an asynchronous task verifying the login credentials
 */
public interface OnTaskCompleted{

	/**
	 * source names the finished task; VerifyLogin acts only on "login" with success true.
	 */
	public void onTaskCompleted(String source, boolean success, boolean internetConnection);
	
}
