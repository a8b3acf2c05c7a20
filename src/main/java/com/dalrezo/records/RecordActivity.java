/*
 * Reads the record and the mode from the intent extras and shows the plain fields at once. In
 * writer mode it sets up NFC foreground dispatch, enabled in onResume and disabled in onPause, so
 * a card tap comes back to this running instance through onNewIntent and starts WriteNfc. In any
 * other mode it posts the login, device id and mid to fetch the record's key, and nfcAdapter stays
 * null, so no dispatch is set up.
 */
package com.dalrezo.records;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.dalrezo.R;
import com.dalrezo.device.Device;
import com.dalrezo.https.DalreZoPostFields;
import com.dalrezo.main.MainActivity;
import com.dalrezo.read.RetrieveEncryptionKey;
import com.dalrezo.userprofile.UserProfile;
import com.dalrezo.write.WriteNfc;

import org.apache.http.message.BasicNameValuePair;

/**
 * Shows one record. As "reader" it fetches the record's key and shows the decrypted items; as
 * "writer" it writes the record to the next card held to it and returns result 1 with the
 * extras it was started with.
 */
public class RecordActivity extends Activity {

	UserProfile userProfile;
	String function;
	NfcAdapter nfcAdapter;
	PendingIntent nfcPendingIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		// Both extras are required: function is compared with equals, so a missing one throws here
		// or in onNewIntent.
		userProfile = (UserProfile) getIntent().getSerializableExtra("userProfile");
		function = getIntent().getStringExtra("function");
		new FormatRecordDisplayed(this, this, userProfile).FormatPlainInformation();

		if (function.equals("writer")) {
			setTitle("Hold a card to write this record");
			// Null on a device without NFC; onResume and onPause check for that.
			nfcAdapter = NfcAdapter.getDefaultAdapter(this);
			// SINGLE_TOP delivers the tag to this running activity through onNewIntent instead of
			// starting a new one.
			nfcPendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		} else {
			DalreZoPostFields postFields = new DalreZoPostFields();
			postFields.setValuePairs(new BasicNameValuePair("username", MainActivity.USERNAME));
			postFields.setValuePairs(new BasicNameValuePair("password", MainActivity.PASSWORD));
			postFields.setValuePairs(new BasicNameValuePair("deviceId", new Device(this, this).getDeviceId()));
			postFields.setValuePairs(new BasicNameValuePair("mid", userProfile.getMid()));
			new RetrieveEncryptionKey(getString(R.string.url_retrieveEncryptionKey), this, this, postFields, userProfile).execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// A tag arriving in any mode other than writer is ignored.
		if (function.equals("writer") && tag != null) {
			new WriteNfc(this, this, userProfile).execute(tag);
		}
	}
}
