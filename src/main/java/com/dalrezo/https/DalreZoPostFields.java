/*
 * Collects name/value pairs into one list for an HTTP form body, returns that same list to
 * callers, and can print every pair to standard output.
 */
package com.dalrezo.https;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DalreZoPostFields{
	
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	
	/**
	 * Appends in call order, so duplicate names stay as separate entries.
	 */
	public void setValuePairs(BasicNameValuePair valuePair)
	{
		params.add(valuePair);
	}
	public List<NameValuePair> getValuePairs()
	{
		return params;
	}
	public void printValuePairs(){
		System.out.println("DalreZoPostFields:Printing Value Pairs");
		for(NameValuePair pair: params)
		{
			System.out.println("DalreZoPostFields:Value Pair:" + pair);
		}
	}
}
