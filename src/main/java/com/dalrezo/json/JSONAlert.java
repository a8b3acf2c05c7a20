/*
 * Parses a reply that must be a JSON array of objects, each with group, alert and text strings,
 * and keeps the last object's values for the getters. alertStatus is true only when the array is
 * non-empty, every object parsed and none had alert ERROR. A JSON error or a null is caught and
 * turned into a FATAL alert with fixed text.
 */
package com.dalrezo.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONAlert {
	
	JSONArray jsonArray;
	String group = null;
	String alert = null;
	String text = null;
	boolean verifyJSON = false;
	boolean jsonObjectReadSuccessfully;
	
	public JSONAlert(String jsonResponse) throws JSONException {
		try{
			jsonArray = new JSONArray(jsonResponse);
			
			if(jsonArray == null || jsonArray.length() == 0){
				System.out.println("JSONAlert:ERROR JSONArray is null");
				verifyJSON = false;
			}else{
				verifyJSON = true;
				// Each object overwrites group, alert and text; for an ERROR object followed by an
				// INFO object, alert ends as INFO but verifyJSON stays false.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i); //get object at that specific index
					group = jsonObject.getString("group");
					alert = jsonObject.getString("alert");
					text = jsonObject.getString("text");
					System.out.println("JSONAlert:alert is:" + this.alert);
					System.out.println("JSONAlert:text is:" + this.text);
					if(jsonObject.getString("alert").equals("ERROR")){ 
						verifyJSON = false;
					}
					// Set once the first object reads fully, and stays true even if a later object
					// fails and the catch runs.
					jsonObjectReadSuccessfully = true;
				}
			}
		}catch (JSONException  e) {
			System.out.println("JSONAlert:constructor: JSONException");
			verifyJSON = false;
			alert = "FATAL";
			text = "JSON Read Error. Contact the App Developer";
			e.printStackTrace();
		}catch (NullPointerException e) {
			System.out.println("JSONAlert:constructor: NullPointerException");
			verifyJSON = false;
			alert = "FATAL";
			text = "JSON NullPointerException";
		}
		finally{
			// Prints the final state whichever branch ran.
			System.out.format("verifyJSON=%s, alert=%s, text=%s %n", String.valueOf(verifyJSON), alert, text);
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
	public boolean alertStatus()
	{
		System.out.println("JSONAlert:verifyJSON:" + verifyJSON);
		return this.verifyJSON;
	}
	public boolean isJsonObjectReadSuccessfully() {
		return jsonObjectReadSuccessfully;
	}
	public String getGroup() {
		return group;
	}
}
