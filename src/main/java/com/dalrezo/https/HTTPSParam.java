/*
 * Builds a fresh Apache HttpParams holding a 10-second connect timeout and a 15-second read
 * timeout; each call returns a new object, ready to hand to a client's setParams.
 */
package com.dalrezo.https;

import android.app.Activity;
import android.content.Context;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The connection parameters of the requests to the server: how long to wait for the connection
 * and for the answer.
 */
public class HTTPSParam {

	static final int CONNECTION_TIMEOUT_MILLIS = 10000;
	/**
	 * The socket timeout bounds each wait for incoming data, not the whole response, so a slow but
	 * steady answer can take longer.
	 */
	static final int SOCKET_TIMEOUT_MILLIS = 15000;

	Context context;
	Activity activity;

	public HTTPSParam(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	public HttpParams getHttpParamsLogin() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_MILLIS);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MILLIS);
		return params;
	}
}
