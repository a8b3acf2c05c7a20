/*
 * Turns JSON arrays of profile records into UserProfile objects. createUserProfileArrayList reads
 * a fixed set of keys from each object into scratch fields, then copies them into a new
 * UserProfile numbered from 1 and adds it to a list that getUserProfileArrayList returns.
 * getMedicalHistory reads only medicalHistory and sets it on a profile the caller passes in. Both
 * methods clear verifyJSON first and set it once an object is read, so getVerifyJSON describes the
 * last call and is false after an empty array or a parse failure.
 */
package com.dalrezo.json;

import com.dalrezo.userprofile.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONRecords {
	
	JSONArray jsonArray;
	/**
	 * Both methods replace this with a new list, so after getMedicalHistory it is empty.
	 */
	ArrayList<UserProfile> userProfileArrayList;
	boolean verifyJSON = false;
	/**
	 * Scratch fields that hold the current object's values while it is copied, and the last
	 * object's values after the loop.
	 */
	String mid;
    String title;
    String firstName;
    String lastName;
    String address1;
    String address2;
    String address3;
    String county;
    String country;
    String postCode;
    String pps;
    String contactNumberPrefix;
    String contactNumber;
    String dob;
    String gender;
    boolean donor;
    String iceContactNumberPrefix;
    String iceContactNumber;
    String allergies;
	String bloodType;
	String medication;
	String medicalHistory;
	String iceTitle;
	String iceFirstName;
	String iceLastName;
	String iceRelationship;
    
	public void createUserProfileArrayList(String jsonResponse) throws JSONException {
		try
		{
			verifyJSON = false;
			// The array is parsed before the list is replaced, so text that is not a JSON array
			// leaves the previous list in place.
			jsonArray = new JSONArray(jsonResponse);
			userProfileArrayList = new ArrayList<UserProfile>();
			
			if(jsonArray == null || jsonArray.length() == 0)
			{
				System.out.println("ERROR JSONArray is null");
				verifyJSON = false;
			}
			else
			{				
				// A missing key in any object jumps to the catch, so profiles already added stay
				// in the list while verifyJSON becomes false.
				for (int i = 0; i < jsonArray.length(); i++) 
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i); //get object at that specific index
					mid = jsonObject.getString("mid");
					title = jsonObject.getString("title");
					firstName = jsonObject.getString("firstName");
					lastName = jsonObject.getString("lastName");
					address1 = jsonObject.getString("address1");
					address2 = jsonObject.getString("address2");
					address3 = jsonObject.getString("address3");
					county = jsonObject.getString("county");
					country = jsonObject.getString("country");
					postCode = jsonObject.getString("postCode");
					pps = jsonObject.getString("pps"); 
					// The JSON keys countryCode and phoneNumber hold what the profile calls the
					// contact number prefix and number.
					contactNumberPrefix = jsonObject.getString("countryCode");
					contactNumber = jsonObject.getString("phoneNumber");
					// Joins day, month and year with slashes exactly as the strings appear,
					// without padding or checking.
					dob = jsonObject.getString("dobDay") + "/" + jsonObject.getString("dobMonth") + "/" + jsonObject.getString("dobYear");
					gender = jsonObject.getString("sex");
					iceContactNumberPrefix = jsonObject.getString("iceCountryCode");
					iceContactNumber = jsonObject.getString("icePhoneNumber");
					iceTitle = jsonObject.getString("iceTitle");
					iceFirstName = jsonObject.getString("iceFirstName");
					iceLastName = jsonObject.getString("iceLastName");
					iceRelationship = jsonObject.getString("iceRelationship");
					// Only the text true, in any letter case, gives true; any other value gives
					// false.
					donor = Boolean.parseBoolean(jsonObject.getString("donor"));
					bloodType = jsonObject.getString("bloodType");
					medication = jsonObject.getString("medication");
					allergies = jsonObject.getString("allergies");
					medicalHistory = jsonObject.getString("medicalHistory");
					
					UserProfile userProfile = new UserProfile();
					// Ids are 1-based array positions, so the third object gets id 3.
					userProfile.setRecordId(i+1);
					userProfile.setMid(mid);
					userProfile.setTitle(title);
					userProfile.setFirstName(firstName);
					userProfile.setLastName(lastName);
					userProfile.setAddress1(address1);
					userProfile.setAddress2(address2);
					userProfile.setAddress3(address3);
					userProfile.setCounty(county);
					userProfile.setCountry(country);
					userProfile.setPostCode(postCode);
					userProfile.setDob(dob);
					userProfile.setGender(gender);
					userProfile.setDonor(donor);
					userProfile.setPps(pps);
					userProfile.setContactNumberPrefix(contactNumberPrefix);
					userProfile.setContactNumber(contactNumber);
					userProfile.setIceContactNumberPrefix(iceContactNumberPrefix);
					userProfile.setIceContactNumber(iceContactNumber);
					userProfile.setIceContactTitle(iceTitle);
					userProfile.setIceContactFirstName(iceFirstName);
					userProfile.setIceContactLastName(iceLastName);
					userProfile.setIceRelationship(iceRelationship);
					userProfile.setBloodType(bloodType);
					userProfile.setMedication(medication);
					userProfile.setMedicalHistory(medicalHistory);
					userProfile.setAllergies(allergies);
					
					userProfileArrayList.add(userProfile);
					
					verifyJSON = true;
				}
			}
		}
		catch (JSONException  e) 
		{ 
			verifyJSON = false;
			e.printStackTrace();
		}
	}
	/**
	 * Each object overwrites the profile's medical history, so the last object wins; userProfile
	 * must not be null when the array has objects.
	 */
	public void getMedicalHistory(String jsonResponse, UserProfile userProfile ) throws JSONException 
	{
		try
		{
			verifyJSON = false;
			jsonArray = new JSONArray(jsonResponse);
			userProfileArrayList = new ArrayList<UserProfile>();
			
			if(jsonArray == null || jsonArray.length() == 0)
			{
				System.out.println("ERROR JSONArray is null");
				verifyJSON = false;
			}
			else
			{				
				for (int i = 0; i < jsonArray.length(); i++) 
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i); //get object at that specific index
					medicalHistory = jsonObject.getString("medicalHistory");
					userProfile.setMedicalHistory(medicalHistory);
					verifyJSON = true;
				}
			}
		}
		catch (JSONException  e) 
		{ 
			verifyJSON = false;
			e.printStackTrace();
		}
	}
	/**
	 * Null until one of the methods has parsed an array.
	 */
	public ArrayList<UserProfile> getUserProfileArrayList()
	{
		return this.userProfileArrayList;
	}
	public boolean getVerifyJSON()
	{
		return this.verifyJSON;
	}
}
