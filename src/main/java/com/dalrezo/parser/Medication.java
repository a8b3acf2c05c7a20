/*
 * Parses a colon-separated string into name, dosage, frequency and administration by position;
 * extra parts are ignored and getters return null for parts the string lacked.
 */
package com.dalrezo.parser;

public class Medication {
	
	String data, medicationName, dosage, frequency, administration; 

	public Medication(String data) {
		
		this.data = data;
		String[] dataSplit = data.split(":");
		
		for (int i = 0; i < dataSplit.length; i++) {

			if (i==0)
				medicationName = dataSplit[i];
			else if(i==1)
				dosage = dataSplit[i];
			else if(i==2)
				frequency = dataSplit[i];
			else if(i==3)
				administration = dataSplit[i];

		}
	}

	public String getMedicationName() {
		return medicationName;
	}

	public String getDosage() {
		return dosage;
	}

	public String getFrequency() {
		return frequency;
	}

	public String getAdministration() {
		return administration;
	}

}
