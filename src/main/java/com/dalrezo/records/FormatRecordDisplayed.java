/*
 * Builds two HTML strings from the UserProfile and puts them into the record screen's two text
 * views: FormatPlainInformation for the readable fields, FormatEncryptedInformation for the three
 * sensitive items. The second expects those items already in their decrypted form, since it parses
 * them into entries; entries turns the parser's flat list back into one string per entry, and line
 * and item do the escaping and layout for both.
 */
package com.dalrezo.records;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.dalrezo.R;
import com.dalrezo.parser.Allergies;
import com.dalrezo.parser.MedicalHistory;
import com.dalrezo.parser.Medication;
import com.dalrezo.parser.UserProfileParser;
import com.dalrezo.userprofile.UserProfile;

import java.util.ArrayList;

/**
 * Shows a record in the record screen: its plain items, and once they are decrypted, its
 * allergies, medication and medical history, each written as {a:b:c:d} entries.
 */
public class FormatRecordDisplayed {

	Context context;
	Activity activity;
	UserProfile userProfile;

	public FormatRecordDisplayed(Context context, Activity activity, UserProfile userProfile) {
		this.context = context;
		this.activity = activity;
		this.userProfile = userProfile;
	}

	/**
	 * Every value goes through line, so markup in the data is escaped rather than rendered.
	 */
	public void FormatPlainInformation() {
		UserProfile p = userProfile;
		StringBuilder html = new StringBuilder();
		line(html, "Record", p.getMid());
		// The parts are joined before encoding, so a missing part shows as the word null, e.g. Mr
		// null Smith.
		line(html, "Name", p.getTitle() + " " + p.getFirstName() + " " + p.getLastName());
		line(html, "Date of birth", p.getDob());
		line(html, "Gender", p.getGender());
		line(html, "PPS", p.getPps());
		line(html, "Address", p.getAddress1() + ", " + p.getAddress2() + ", " + p.getAddress3() + ", "
				+ p.getCounty() + ", " + p.getCountry() + " " + p.getPostCode());
		line(html, "Contact number", p.getContactNumberPrefix() + " " + p.getContactNumber());
		line(html, "Blood type", p.getBloodType());
		line(html, "Organ donor", p.isDonor() ? "Yes" : "No");
		line(html, "ICE contact", p.getIceContactTitle() + " " + p.getIceContactFirstName() + " "
				+ p.getIceContactLastName() + " (" + p.getIceRelationship() + ") "
				+ p.getIceContactNumberPrefix() + " " + p.getIceContactNumber());
		TextView record = (TextView) activity.findViewById(R.id.textViewRecord);
		record.setText(Html.fromHtml(html.toString()));
	}

	/**
	 * Each section is parsed on its own; a section with no entries leaves its heading followed
	 * directly by the next heading.
	 */
	public void FormatEncryptedInformation() {
		StringBuilder html = new StringBuilder("<b>Allergies</b><br>");
		for (String entry : entries(userProfile.getAllergies(), "allergies")) {
			Allergies allergy = new Allergies(entry);
			item(html, "Onset", allergy.getOnset(), "Diagnosis", allergy.getDiagnosis(),
					"Treatment", allergy.getTreatment(), "Notes", allergy.getNotes());
		}
		html.append("<b>Medication</b><br>");
		for (String entry : entries(userProfile.getMedication(), "medication")) {
			Medication medication = new Medication(entry);
			item(html, "Name", medication.getMedicationName(), "Dosage", medication.getDosage(),
					"Frequency", medication.getFrequency(), "Administration", medication.getAdministration());
		}
		html.append("<b>Medical history</b><br>");
		for (String entry : entries(userProfile.getMedicalHistory(), "medicalHistory")) {
			MedicalHistory history = new MedicalHistory(entry);
			item(html, "Onset", history.getOnset(), "Diagnosis", history.getDiagnosis(),
					"Treatment", history.getTreatment(), "Notes", history.getNotes());
		}
		TextView encrypted = (TextView) activity.findViewById(R.id.textViewRecordEncrypted);
		encrypted.setText(Html.fromHtml(html.toString()));
	}

	// The parser lists each entry's parts followed by "END"; the parts are joined back into the
	// "a:b:c:d" form that the entry classes read.
	ArrayList<String> entries(String data, String type) {
		// Trace: a parser list 2010, Asthma, Inhaler, none, END gives the one entry
		// 2010:Asthma:Inhaler:none; parts after the last END, with no END of their own, are not
		// returned.
		ArrayList<String> entries = new ArrayList<String>();
		ArrayList<String> parts = new ArrayList<String>();
		for (String part : new UserProfileParser(data, type).getArrayList()) {
			if (part.equals("END")) {
				entries.add(TextUtils.join(":", parts));
				// Clearing after each END keeps one entry's parts out of the next.
				parts.clear();
			} else {
				parts.add(part);
			}
		}
		return entries;
	}

	void line(StringBuilder html, String label, String value) {
		// String.valueOf turns a null value into "null" before htmlEncode, which escapes <, >, &
		// and quotes.
		html.append("<b>").append(label).append(":</b> ").append(TextUtils.htmlEncode(String.valueOf(value))).append("<br>");
	}

	/**
	 * Takes label, value pairs in order, so the argument count must be even; each pair is escaped
	 * like line does.
	 */
	void item(StringBuilder html, String... labelsAndValues) {
		for (int i = 0; i < labelsAndValues.length; i += 2) {
			html.append(labelsAndValues[i]).append(": ").append(TextUtils.htmlEncode(String.valueOf(labelsAndValues[i + 1])));
			// Example: four pairs sit at i = 0, 2, 4, 6; at i = 6, 6 + 2 equals the length 8, so
			// only the fourth pair ends with <br> and the others end with a comma.
			html.append(i + 2 < labelsAndValues.length ? ", " : "<br>");
		}
	}
}
