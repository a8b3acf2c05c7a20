/*
 * Parses a JSON array of group/alert/text objects in the same way as JSONAlert, keeping the last
 * object's values and marking the result bad if any alert is ERROR. Here a JSON failure puts the
 * parser's own message into text, and no summary line is printed at the end.
 */
package com.dalrezo.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONMedicalRecord {
	
	JSONArray jsonArray;
	String group = null;
	String alert = null;
	String text = null;
	boolean verifyJSON = false;
	boolean jsonObjectReadSuccessfully;
	
	public JSONMedicalRecord(String jsonResponse) throws JSONException {
		try{
			jsonArray = new JSONArray(jsonResponse);
			
			if(jsonArray == null || jsonArray.length() == 0){
				System.out.println("JSONAlert:ERROR JSONArray is null");
				verifyJSON = false;
			}else{
				verifyJSON = true;
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i); //get object at that specific index
					group = jsonObject.getString("group");
					alert = jsonObject.getString("alert");
					text = jsonObject.getString("text");
					System.out.println("JSONAlert:alert is:" + this.alert);
					System.out.println("JSONAlert:text is:" + this.text);
					// One ERROR object keeps alertStatus false even if later objects are INFO.
					if(jsonObject.getString("alert").equals("ERROR")){ 
						verifyJSON = false;
					}
					// Stays true once any object reads fully, even if a later one fails.
					jsonObjectReadSuccessfully = true;
				}
			}
		}catch (JSONException  e) {
			System.out.println("JSONAlert:constructor: JSONException");
			verifyJSON = false;
			alert = "FATAL";
			// The text is the word JSON followed by the exception's message.
			text = "JSON " + e.getMessage();
			e.printStackTrace();
		}catch (NullPointerException e) {
			System.out.println("JSONAlert:constructor: NullPointerException");
			verifyJSON = false;
			alert = "FATAL";
			text = "JSON NullPointerException";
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
