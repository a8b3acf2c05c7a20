/*
 * Callback that Alert calls from onPostExecute with its identifier, TaskStatus and internet flag.
 */
package com.dalrezo.verify;

public interface OnTaskCompleted {
	public void onTaskCompleted(String taskId, TaskStatus taskStatus, boolean internetConnectivity);

}
