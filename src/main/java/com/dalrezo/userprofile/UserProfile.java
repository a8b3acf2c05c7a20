/*
 * Holds the record as plain fields with getters and setters. Only allergies, medication and
 * medical history are changed in place, by encryptSelectedItems and decryptSelectedItems, which
 * switch each between plain text and Base64 AES text under one key. Being Serializable, the whole
 * object travels in intent extras and, GZIP-compressed, on the card, so changes to its fields
 * change what serialized copies can be read back into.
 */
package com.dalrezo.userprofile;

import com.dalrezo.encryption.AESCryptoTool;

import java.io.Serializable;

/**
 * One patient record as the server sends it and the card holds it. Allergies, medication and
 * medical history are the sensitive items: they travel encrypted with the record's key.
 */
public class UserProfile implements Serializable {

	/**
	 * Fixed, so serialized copies, e.g. on cards already written, still match the class after
	 * compatible edits; changing it makes those copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	int recordId;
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
	String dob;
	String gender;
	/**
	 * Primitive, so a profile never given a value reads as not a donor.
	 */
	boolean donor;
	String pps;
	String contactNumberPrefix;
	String contactNumber;
	String iceContactNumberPrefix;
	String iceContactNumber;
	String iceContactTitle;
	String iceContactFirstName;
	String iceContactLastName;
	String iceRelationship;
	String bloodType;
	/**
	 * Holds plain text or Base64 AES text depending on which of the two methods last changed it;
	 * they handle the three items in the order allergies, medication, medicalHistory.
	 */
	String medication;
	String medicalHistory;
	String allergies;

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getAddress1() {
		return address1;
	}
	public void setAddress1(String address1) {
		this.address1 = address1;
	}
	public String getAddress2() {
		return address2;
	}
	public void setAddress2(String address2) {
		this.address2 = address2;
	}
	public String getAddress3() {
		return address3;
	}
	public void setAddress3(String address3) {
		this.address3 = address3;
	}
	public String getCounty() {
		return county;
	}
	public void setCounty(String county) {
		this.county = county;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getPostCode() {
		return postCode;
	}
	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}
	public String getDob() {
		return dob;
	}
	public void setDob(String dob) {
		this.dob = dob;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public boolean isDonor() {
		return donor;
	}
	public void setDonor(boolean donor) {
		this.donor = donor;
	}
	public String getPps() {
		return pps;
	}
	public void setPps(String pps) {
		this.pps = pps;
	}
	public String getContactNumberPrefix() {
		return contactNumberPrefix;
	}
	public void setContactNumberPrefix(String contactNumberPrefix) {
		this.contactNumberPrefix = contactNumberPrefix;
	}
	public String getContactNumber() {
		return contactNumber;
	}
	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}
	public String getIceContactNumberPrefix() {
		return iceContactNumberPrefix;
	}
	public void setIceContactNumberPrefix(String iceContactNumberPrefix) {
		this.iceContactNumberPrefix = iceContactNumberPrefix;
	}
	public String getIceContactNumber() {
		return iceContactNumber;
	}
	public void setIceContactNumber(String iceContactNumber) {
		this.iceContactNumber = iceContactNumber;
	}
	public String getIceContactTitle() {
		return iceContactTitle;
	}
	public void setIceContactTitle(String iceContactTitle) {
		this.iceContactTitle = iceContactTitle;
	}
	public String getIceContactFirstName() {
		return iceContactFirstName;
	}
	public void setIceContactFirstName(String iceContactFirstName) {
		this.iceContactFirstName = iceContactFirstName;
	}
	public String getIceContactLastName() {
		return iceContactLastName;
	}
	public void setIceContactLastName(String iceContactLastName) {
		this.iceContactLastName = iceContactLastName;
	}
	public String getIceRelationship() {
		return iceRelationship;
	}
	public void setIceRelationship(String iceRelationship) {
		this.iceRelationship = iceRelationship;
	}
	public String getBloodType() {
		return bloodType;
	}
	public void setBloodType(String bloodType) {
		this.bloodType = bloodType;
	}
	public String getMedication() {
		return medication;
	}
	public void setMedication(String medication) {
		this.medication = medication;
	}
	public String getMedicalHistory() {
		return medicalHistory;
	}
	public void setMedicalHistory(String medicalHistory) {
		this.medicalHistory = medicalHistory;
	}
	public String getAllergies() {
		return allergies;
	}
	public void setAllergies(String allergies) {
		this.allergies = allergies;
	}

	/**
	 * If one item fails, for example a null item making getBytes throw, the items before it stay
	 * encrypted and the rest stay plain, and the exception is only printed.
	 */
	public void encryptSelectedItems(String key)
	{
		try {
			// Each call draws a new IV, so encrypting the same record twice gives different text.
			allergies = AESCryptoTool.encrypt(key, allergies);
			medication = AESCryptoTool.encrypt(key, medication);
			medicalHistory = AESCryptoTool.encrypt(key, medicalHistory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calling it twice, or with another key, makes the allergies decrypt throw; nothing is changed
	 * and the exception is printed.
	 */
	public void decryptSelectedItems(String key)
	{
		try {
			allergies = AESCryptoTool.decrypt(key, allergies);
			medication = AESCryptoTool.decrypt(key, medication);
			medicalHistory = AESCryptoTool.decrypt(key, medicalHistory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the three items to standard output in whichever form they are in at the time.
	 */
	public void printSelectedItems()
	{
		System.out.println("UserProfile:allergies=" + allergies);
		System.out.println("UserProfile:medication=" + medication);
		System.out.println("UserProfile:medicalHistory=" + medicalHistory);
	}
}
