/*
 * Reads the device's Android ID from the system's secure settings through the stored context, so
 * callers such as RecordActivity can send it as the deviceId post field.
 */
package com.dalrezo.device;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

/**
 * The device's own id, which the server knows the registered EMT devices by.
 */
public class Device {

	Context context;
	Activity activity;

	public Device(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	public String getDeviceId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
