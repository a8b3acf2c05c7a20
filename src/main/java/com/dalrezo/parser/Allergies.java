/*
 * Splits a colon-separated string into onset, diagnosis, treatment and notes by position; parts
 * past the fourth are ignored and any part the string lacks stays null.
 */
package com.dalrezo.parser;

public class Allergies {
	
	String data, onset, diagnosis, treatment, notes; 

	public Allergies(String data) {
		
		this.data = data;
		String[] dataSplit = data.split(":");
		
		for (int i = 0; i < dataSplit.length; i++) {

			if (i==0)
				onset = dataSplit[i];
			else if(i==1)
				diagnosis = dataSplit[i];
			else if(i==2)
				treatment = dataSplit[i];
			else if(i==3)
				notes = dataSplit[i];

		}
	}

	public String getOnset() {
		return onset;
	}

	public String getDiagnosis() {
		return diagnosis;
	}

	public String getTreatment() {
		return treatment;
	}

	public String getNotes() {
		return notes;
	}

}
