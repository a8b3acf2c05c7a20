/*
 * Extends UserProfile with a GP name and a mother's surname. It hooks the parent's encrypt and
 * decrypt passes so that gpName is also converted with AESCryptoTool under the same key, after the
 * inherited fields.
 */
package com.dalrezo.userprofile;

import com.dalrezo.encryption.AESCryptoTool;

public class UserProfileV2 extends UserProfile{
	
	private static final long serialVersionUID = -7566810022142767233L;
	String gpName;
	String motherSurname;
	
	public String getMotherSurname() {
		return motherSurname;
	}
	public void setMotherSurname(String motherSurname) {
		this.motherSurname = motherSurname;
	}
	public String getGpName() {
		return gpName;
	}
	public void setGpName(String gpName) {
		this.gpName = gpName;
	}
	
	
	//Override methods
	
	public void encryptSelectedItems(String key)
	{
		super.encryptSelectedItems(key);
		try {
			// Only gpName joins the inherited pass; if the call throws, gpName keeps its prior
			// value and the exception is only printed.
			gpName=AESCryptoTool.encrypt(key, gpName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void decryptSelectedItems(String key)
	{
		super.decryptSelectedItems(key);
		try {
			gpName=AESCryptoTool.decrypt(key, gpName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void printSelectedItems()
	{
		super.printSelectedItems();
	}

}
