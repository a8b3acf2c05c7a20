/*
 * Flattens every {...} group in the input into one list: each group's contents are split on colons
 * and appended, then an "END" marker is added, and count tracks how many groups were seen.
 * Example: "{a:b}{c}" gives [a, b, END, c, END] and count 2.
 */
package com.dalrezo.parser;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class UserProfileParser {

	String data;
	ArrayList<String> parsedArrayList = new ArrayList<String>();
	int count = 0;

	public UserProfileParser(String data, String type) {

		this.data = data;

		try {
			// [{](.*?)[}] captures the content of each {...} group
			Pattern p = Pattern.compile("[{](.*?)[}]");
			Matcher m = p.matcher(data);

			while (m.find()) {

				String[] dataSplit = m.group(1).split(":");

				for (int i = 0; i < dataSplit.length; i++) {
					
					parsedArrayList.add(dataSplit[i]);

				}

				// The marker is the only thing in the flat list that shows where one group stops
				// and the next begins.
				parsedArrayList.add("END");
				count++;

			}
		} catch (PatternSyntaxException e) {
			e.printStackTrace();
		}

	}	

	public ArrayList<String> getArrayList() {
		return parsedArrayList;
	}
	
	public void printParsed() {
		
		for (String tmp : parsedArrayList) {
			System.out.println("Value is: " + tmp);
		}
	}
	
	public int getNumberOfEntries() {
		
		return count;
	}
}
