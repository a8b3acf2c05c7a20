/*
 * Unit tests for the parsers of server replies and for the splitter of brace-wrapped,
 * colon-separated entries. The replies are literal JSON arrays of objects with group, alert and
 * text keys. Each check reads the pass flag or the fields exposed after parsing.
 */
package com.dalrezo.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrezo.parser.Medication;
import com.dalrezo.parser.UserProfileParser;
import com.dalrezo.userprofile.UserProfile;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	@Test
	public void alertsFailOnAnyErrorAndOnBrokenJson() throws Exception {
		// An ERROR followed by an INFO: one ERROR anywhere makes alertStatus false, while getText
		// is expected to give the last entry's text, "up".
		JSONAlert alert = new JSONAlert("[{\"group\":\"db\",\"alert\":\"ERROR\",\"text\":\"down\"},{\"group\":\"db\",\"alert\":\"INFO\",\"text\":\"up\"}]");
		assertFalse(alert.alertStatus());
		assertEquals("up", alert.getText());
		// A non-JSON reply such as an HTML page must not throw; it gives a failed status and the
		// alert FATAL.
		JSONAlert broken = new JSONAlert("<!doctype html>");
		assertFalse(broken.alertStatus());
		assertEquals("FATAL", broken.getAlert());
		// An empty array fails too, so success is more than the absence of an ERROR.
		assertFalse(new JSONAlert("[]").alertStatus());
	}

	@Test
	public void loginsReadTheAccountOnlyFromInfo() throws Exception {
		JSONLogin refused = new JSONLogin("[{\"alert\":\"ERROR\",\"text\":\"Wrong username or password\"}]");
		assertFalse(refused.alertStatus());
		assertEquals("Wrong username or password", refused.getText());
		JSONLogin accepted = new JSONLogin("[{\"alert\":\"INFO\",\"timestamp\":\"120\",\"privilege\":\"writer\","
				+ "\"accountType\":\"standard\",\"status\":\"active\",\"code999\":\"C9\"}]");
		assertTrue(accepted.alertStatus());
		assertEquals("writer", accepted.getPrivilege());
		assertEquals("C9", accepted.getCode999());
		assertFalse(new JSONLogin("[{\"alert\":\"INFO\"}]").alertStatus());
	}

	@Test
	public void recordsMapTheServersKeysToTheProfile() throws Exception {
		JSONObject record = new JSONObject();
		for (String key : new String[] { "mid", "title", "firstName", "lastName", "address1", "address2", "address3", "county",
				"country", "postCode", "pps", "iceTitle", "iceFirstName", "iceLastName", "iceRelationship", "bloodType",
				"medication", "allergies", "medicalHistory", "iceCountryCode", "icePhoneNumber" }) {
			record.put(key, key);
		}
		// The phone prefix and number stay separate, the three date parts are joined day first
		// with slashes, and the string TRUE becomes a boolean donor flag.
		record.put("countryCode", "+353").put("phoneNumber", "861234567").put("sex", "Female").put("donor", "TRUE")
				.put("dobDay", "3").put("dobMonth", "7").put("dobYear", "1980");
		JSONRecords records = new JSONRecords();
		records.createUserProfileArrayList(new JSONArray().put(record).toString());
		assertTrue(records.getVerifyJSON());
		UserProfile profile = records.getUserProfileArrayList().get(0);
		assertEquals("+353", profile.getContactNumberPrefix());
		assertEquals("861234567", profile.getContactNumber());
		assertEquals("Female", profile.getGender());
		assertEquals("3/7/1980", profile.getDob());
		assertTrue(profile.isDonor());

		// The same JSONRecords object is reused, so an ERROR reply must reset getVerifyJSON to
		// false rather than keep the earlier true.
		records.createUserProfileArrayList("[{\"group\":\"records\",\"alert\":\"ERROR\",\"text\":\"refused\"}]");
		assertFalse(records.getVerifyJSON());
	}

	@Test
	public void entriesSplitIntoTheirParts() {
		// The second entry has two fields: each entry's parts are listed, then an END marker, so
		// entries of any length stay separable.
		UserProfileParser parser = new UserProfileParser("{Warfarin:5mg:Once daily:Oral}{Aspirin:75mg}", "medication");
		assertEquals(2, parser.getNumberOfEntries());
		assertEquals(Arrays.asList("Warfarin", "5mg", "Once daily", "Oral", "END", "Aspirin", "75mg", "END"), parser.getArrayList());
		Medication medication = new Medication("Aspirin:75mg");
		assertEquals("75mg", medication.getDosage());
		assertEquals(null, medication.getFrequency());
	}
}
