/*
 * Runs the tag write off the UI thread and reports on it. doInBackground connects to the tag's
 * NDEF technology, writes a single-record message built by textRecord and returns whether it got
 * through. onPostExecute then either finishes the activity with its result or shows a message,
 * leaving the activity open for the next tap.
 */
package com.dalrezo.write;

import android.app.Activity;
import android.content.Context;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dalrezo.userprofile.UserProfile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Writes a record to a card as one NDEF well-known text record, the form ReadNfc reads. Once it is
 * written, the activity returns result 1 with the extras it was started with.
 */
public class WriteNfc extends AsyncTask<Tag, Void, Boolean> {

	Context context;
	Activity activity;
	UserProfile userProfile;

	public WriteNfc(Context context, Activity activity, UserProfile userProfile) {
		this.context = context;
		this.activity = activity;
		this.userProfile = userProfile;
	}

	@Override
	protected Boolean doInBackground(Tag... params) {
		try {
			// Ndef.get returns null for a tag without NDEF support; the connect call then throws
			// and the write counts as failed.
			Ndef ndef = Ndef.get(params[0]);
			ndef.connect();
			// A card too small for the message, or one that is read-only, makes this throw,
			// reported as a failed write.
			ndef.writeNdefMessage(new NdefMessage(new NdefRecord[] { textRecord(userProfile) }));
			ndef.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The payload is the status byte (UTF-8, the length of the language code), the language code,
	 * then the GZIP of the serialized record.
	 */
	public static NdefRecord textRecord(UserProfile userProfile) throws IOException {
		// Two bytes, so the status byte is 2: bit 7 clear marks UTF-8 and the low six bits hold
		// the length, giving the header 0x02, e, n.
		byte[] language = "en".getBytes("US-ASCII");
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		payload.write(language.length);
		payload.write(language);
		// The GZIP data follows the three-byte header in the same stream; closing objectOut writes
		// the GZIP trailer, so toByteArray must come after close.
		ObjectOutputStream objectOut = new ObjectOutputStream(new GZIPOutputStream(payload));
		objectOut.writeObject(userProfile);
		objectOut.close();
		return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload.toByteArray());
	}

	@Override
	protected void onPostExecute(Boolean written) {
		if (written) {
			Toast.makeText(context, "Record written to the card", Toast.LENGTH_LONG).show();
			activity.setResult(Activity.RESULT_FIRST_USER, activity.getIntent());
			activity.finish();
		} else {
			Toast.makeText(context, "Writing failed, hold the card again", Toast.LENGTH_LONG).show();
		}
	}
}
