/*
 * Robolectric tests of reading a card. A card is prepared as the Writer tab leaves it and held to
 * MainActivity on the Reader tab as an ACTION_TAG_DISCOVERED intent. The RecordActivity it starts
 * for a result is then built from that intent. Plain fields show at once, while the encrypted
 * items appear only after a key fetched from the server decrypts them. Other tests cover a longer
 * language tag, a refused key, a blank card and the AES round trip.
 */
package com.dalrezo.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import com.dalrezo.AppTestBase;
import com.dalrezo.R;
import com.dalrezo.encryption.AESCryptoTool;
import com.dalrezo.json.JSONRecords;
import com.dalrezo.records.RecordActivity;
import com.dalrezo.standin.NfcCard;
import com.dalrezo.userprofile.UserProfileV2;
import com.dalrezo.write.WriteNfc;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ReaderTest extends AppTestBase {

	/** A card as the Writer tab leaves it: the server's first record, its sensitive items encrypted. */
	NfcCard cardWithRecord() throws Exception {
		Map<String, String> writer = new HashMap<String, String>();
		writer.put("username", "writer");
		writer.put("password", "writer-pass");
		JSONRecords records = new JSONRecords();
		records.createUserProfileArrayList(server.answer("/getRecords.php", writer, null, true));
		return new NfcCard(new NdefMessage(new NdefRecord[] { WriteNfc.textRecord(records.getUserProfileArrayList().get(0)) }));
	}

	/** Logs in as a reader, opens the Reader tab and holds the card to the phone. */
	void hold(NfcCard card) throws Exception {
		loggedIn("reader");
		ActionBar bar = main.getActionBar();
		bar.selectTab(bar.getTabAt(1));
		controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card.tag()));
	}

	RecordActivity openedRecord() throws Exception {
		// Robolectric records started activities without launching them, so the test waits for the
		// request and builds RecordActivity itself.
		waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("reader", intent.getStringExtra("function"));
		return Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
	}

	@Test
	public void aReaderSeesTheCardsRecordDecrypted() throws Exception {
		hold(cardWithRecord());
		RecordActivity record = openedRecord();
		assertTrue(((TextView) record.findViewById(R.id.textViewRecord)).getText().toString().contains("Ms Aoife Byrne"));
		TextView decrypted = record.findViewById(R.id.textViewRecordEncrypted);
		// The encrypted view fills only after the key request returns, so it is empty at first.
		waitFor(() -> decrypted.getText().length() > 0);
		String shown = decrypted.getText().toString();
		assertTrue(shown, shown.contains("Onset: 2001, Diagnosis: Penicillin, Treatment: Avoid penicillins, Notes: Rash and swelling"));
		// An entry with only onset and diagnosis still appears.
		assertTrue(shown, shown.contains("Onset: 2010, Diagnosis: Peanuts"));
		assertTrue(shown, shown.contains("Name: Metformin, Dosage: 500mg, Frequency: Twice daily, Administration: Oral"));
		assertTrue(shown, shown.contains("Onset: 2015, Diagnosis: Type 2 diabetes"));
	}

	@Test
	public void aRecordWithARegionTaggedLanguageIsRead() throws Exception {
		// A text record's payload opens with a status byte whose low bits give the language tag
		// length. Skipping three bytes drops the status and a two-letter tag; writing 5 and then
		// en-IE puts a five-letter tag in their place.
		byte[] payload = cardWithRecord().message.getRecords()[0].getPayload();
		ByteArrayOutputStream tagged = new ByteArrayOutputStream();
		tagged.write(5);
		tagged.write("en-IE".getBytes("US-ASCII"));
		tagged.write(payload, 3, payload.length - 3);
		hold(new NfcCard(new NdefMessage(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], tagged.toByteArray()))));
		assertTrue(((TextView) openedRecord().findViewById(R.id.textViewRecord)).getText().toString().contains("Ms Aoife Byrne"));
	}

	@Test
	public void aRefusedKeyAndAnUnsupportedCardAreReported() throws Exception {
		NfcCard card = cardWithRecord();
		// With the record gone from the server's data the key request is refused, though the card
		// still holds the record.
		server.data.getJSONArray("records").remove(0);
		hold(card);
		RecordActivity record = openedRecord();
		waitFor(() -> "No Encryption Key Retrieved".equals(ShadowToast.getTextOfLatestToast()));
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.contains("Key refused") && message.contains("Your 999 Emergency Code:RD-4711"));
		// Without a key the encrypted items stay blank instead of showing ciphertext.
		assertEquals("", ((TextView) record.findViewById(R.id.textViewRecordEncrypted)).getText().toString());

		// A blank card holds no NDEF message, which the app reports as unsupported.
		controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, new NfcCard(null).tag()));
		waitFor(() -> "Unsupported card!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sensitiveItemsOpenOnlyWithTheirKey() throws Exception {
		String encrypted = AESCryptoTool.encrypt("k3y-M1001-5e2a", "{1990:Latex:Gloves:Rash}");
		assertNotEquals("{1990:Latex:Gloves:Rash}", encrypted);
		assertEquals("{1990:Latex:Gloves:Rash}", AESCryptoTool.decrypt("k3y-M1001-5e2a", encrypted));
		try {
			// A different key throws AEADBadTagException, so a wrong key fails outright instead of
			// yielding garbage text.
			AESCryptoTool.decrypt("k3y-M1002-9c4f", encrypted);
			fail("decrypted with another record's key");
		} catch (javax.crypto.AEADBadTagException expected) {
		}
		UserProfileV2 profile = new UserProfileV2();
		profile.setGpName("Dr Kelly");
		profile.encryptSelectedItems("k3y-M1001-5e2a");
		assertNotEquals("Dr Kelly", profile.getGpName());
		profile.decryptSelectedItems("k3y-M1001-5e2a");
		assertEquals("Dr Kelly", profile.getGpName());
	}
}
