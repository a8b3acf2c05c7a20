/*
 * Parses a login reply, a JSON array of objects keyed by alert: an ERROR object supplies text, an
 * INFO object supplies timestamp, privilege, accountType, status and code999. The getters return
 * the last values read. alertStatus is true only for a non-empty array whose objects all parsed
 * and none had alert ERROR.
 */
package com.dalrezo.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONLogin {
	
	JSONArray jsonArray;
	String alert = null;
	String timestamp = null;
	String privilege = null;
	String accountType = null;
	String status = null;
	String text = null;
	String code999 = null;
	boolean verifyJSON = false;
	
	public JSONLogin(String jsonResponse) throws JSONException {
		try{
			jsonArray = new JSONArray(jsonResponse);
			
			if(jsonArray == null || jsonArray.length() == 0){
				System.out.println("ERROR JSONArray is null");
				verifyJSON = false;
			}else{
				verifyJSON = true;
				for (int i = 0; i < jsonArray.length(); i++) {
					
					JSONObject jsonObject = jsonArray.getJSONObject(i); //get object at that specific index
					alert = jsonObject.getString("alert");
					// Any other alert value reads no further keys, and text keeps whatever an
					// earlier object set.
					if(alert.equals("ERROR")){
						text = jsonObject.getString("text");
						
					}else if(alert.equals("INFO")){
						timestamp = jsonObject.getString("timestamp");
						privilege = jsonObject.getString("privilege");
						accountType = jsonObject.getString("accountType");
						status = jsonObject.getString("status");
						code999 = jsonObject.getString("code999");
						// Text is fixed here, so an INFO object needs no text key.
						text = "Login ok";
					}
					
					System.out.println("alert is:" + this.alert);
					if(jsonObject.getString("alert").equals("ERROR")){ 
						verifyJSON = false;
					}
					
				}
			}
		}catch (JSONException  e) {
			// A missing key or bad JSON resets alert and text, but fields already filled from
			// earlier objects keep their values.
			verifyJSON = false;
			alert = "ERROR";
			text = "JSON Parse Exception";
			e.printStackTrace();
		}
	}
	public String getAlert()
	{
		return this.alert;
	}
	public String getText()
	{
		return this.text;
	}
	public String getTimestamp()
	{
		return this.timestamp;
	}
	public String getPrivilege()
	{
		return this.privilege;
	}
	public String getAccountType()
	{
		return this.accountType;
	}
	public String getStatus()
	{
		return this.status;
	}
	public String getCode999()
	{
		return this.code999;
	}
	public boolean alertStatus()
	{
		System.out.println("verifyJSON:" + verifyJSON);
		return this.verifyJSON;
	}
	
}
