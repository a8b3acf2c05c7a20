/*
 * Serializable holder for a login timestamp, an account type and a privilege, accessed through
 * plain getters and setters; the fixed serialVersionUID keeps its serialized form stable.
 */
package com.dalrezo.main;

import java.io.Serializable;

public class StaticVariables implements Serializable {

	private static final long serialVersionUID = 1L;
	long TIMESTAMP_LOGIN;
	String ACCOUNTTYPE, PRIVILEGE;
	
	public void setTimeStampLogin( long ts){
		this.TIMESTAMP_LOGIN = ts;
	}
	public void setAccountType( String accountType){
		this.ACCOUNTTYPE = accountType;
	}
	public void setPrivilege( String priv){
		this.PRIVILEGE = priv;
	}
	public long getTimeStampLogin(){
		return this.TIMESTAMP_LOGIN;
	}
	public String getAccountType(){
		return this.ACCOUNTTYPE;
	}
	public String getPrivilege(){
		return this.PRIVILEGE;
	}
}
