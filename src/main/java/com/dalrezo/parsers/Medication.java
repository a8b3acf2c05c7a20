/*
 * Prints the contents of each {...} group in the input whose contents hold no double quote;
 * nothing parsed is kept.
 */
package com.dalrezo.parsers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Medication {
	String medication;

	public Medication(String medication) {
		this.medication = medication;

		Pattern p = Pattern.compile("\\{([^\"]*?)\\}");
		Matcher m = p.matcher(medication);

		while (m.find()) {
			System.out.println(m.group(1));
		}

	}

}
