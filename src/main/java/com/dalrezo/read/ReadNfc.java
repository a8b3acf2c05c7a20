/*
 * Reads a profile from an NFC tag on a background thread: the first well-known text record is
 * taken, its body after the status byte and language code is decoded as text, and the same bytes
 * are gunzipped and deserialized into a UserProfile. The progress dialog shown by the constructor
 * is dismissed in onPostExecute, which opens RecordActivity with the profile when text came back
 * or shows a toast otherwise. userProfile is written on the worker thread and read only after
 * that.
 */
package com.dalrezo.read;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import com.dalrezo.records.RecordActivity;
import com.dalrezo.userprofile.UserProfile;
import com.dalrezo.userprofile.UserProfileV2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

public class ReadNfc extends AsyncTask<Tag, Void, String> {

	Tag myTag;
	Context context;
	ProgressDialog dialog;
	Activity activity;
	UserProfile userProfile;

	/**
	 * Shows the dialog at once, so the constructor must run on the UI thread; doInBackground reads
	 * the tag from its parameter, not from myTag.
	 */
	public ReadNfc(Context context, Tag myTag, Activity activity) {
		this.context = context;
		this.myTag = myTag;
		dialog = new ProgressDialog(context);
		this.activity = activity;
		dialog.setTitle("Reading Card");
		dialog.setMessage("Please hold the card to the reading device...");
		dialog.show();
	}

	@Override
	public String doInBackground(Tag... params) {
		try {
			Tag tag = params[0];

			// Ndef.get gives null for a tag without NDEF support, which ends the task with a null
			// result.
			Ndef ndef = Ndef.get(tag);

			if (ndef == null)	 {
				System.out.println("It a null tag");
				return null;
			}

			// Any exception from here on, such as a missing message, is caught below and also
			// yields null.
			NdefMessage ndefMessage = ndef.getCachedNdefMessage();
			System.out.println("got ndef message");
			NdefRecord[] records = ndefMessage.getRecords();
			System.out.println("After ndef records");
			for (NdefRecord ndefRecord : records) {
				System.out.println("in for loop");
				// Only the first record that is well-known and of text type is used; later records
				// are never read.
				if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN
						&& Arrays.equals(ndefRecord.getType(),
								NdefRecord.RTD_TEXT)) {
					return readText(ndefRecord);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("return null in ReadNfc::doBackgrounds");
		return null;
	}

	private String readText(NdefRecord record) {

		System.out.println("in readtext");
		byte[] payload = record.getPayload();

		/*
		 * payload[0] contains the "Status Byte Encodings" field, per the NFC
		 * Forum "Text Record Type Definition" section 3.2.1.
		 * 
		 * bit7 is the Text Encoding Field.
		 * 
		 * if (Bit_7 == 0): The text is encoded in UTF-8 if (Bit_7 == 1): The
		 * text is encoded in UTF16
		 * 
		 * Bit_6 is reserved for future use and must be set to zero.
		 * 
		 * Bits 5 to 0 are the length of the IANA language code.
		 */

		String textEncoding;

		if ((payload[0] & 0200) == 0) {
			// We Got Right Format card - UTF8
		}

		textEncoding = "UTF-8";

		// Example: a status byte of 0x02 gives a two-byte language code, so a 12-byte payload has
		// a body of nine bytes, indices 3 to 11.
		int languageCodeLength = payload[0] & 0077;

		byte[] desearlize = new byte[payload.length - languageCodeLength - 1];

		System.out.println("desearlize length is:" + desearlize.length);
		System.out.println("Payload length is:" + payload.length);
		System.arraycopy(payload, languageCodeLength + 1, desearlize, 0,
				desearlize.length);

		String tmp = null;

		try {
			/*
			 * Get the Text
			 */
			tmp = new String(payload, languageCodeLength + 1,
					payload.length - languageCodeLength - 1, textEncoding);
			System.out.println("++++Reading Content..." + tmp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		System.out.println(">>>>>---Payload to be READ:"
				+ Base64.encodeToString(desearlize, Base64.DEFAULT));

		// A bad gzip header or a refused class surfaces as IOException and returns null; a
		// ClassCastException escapes to the catch in doInBackground, which also yields null.
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(desearlize);
			GZIPInputStream gzipIn = new GZIPInputStream(bais);
			// Only a record's classes are read from a card; any other class is refused
			// before it is loaded.
			ObjectInputStream objectIn = new ObjectInputStream(gzipIn) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Every class descriptor in the stream, nested ones included, is checked by
					// exact name, so a profile holding any other serialized class fails to read.
					if (!desc.getName().equals(UserProfile.class.getName()) && !desc.getName().equals(UserProfileV2.class.getName())) {
						throw new InvalidClassException(desc.getName(), "not a record");
					}
					return super.resolveClass(desc);
				}
			};

			/*
			 * Read the data.
			 */
			userProfile = (UserProfile) objectIn.readObject();
			objectIn.close();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			System.out.println("error for ClassNotFoundException");
			return null;
		} catch (IOException e) {
			System.out.println("error for IOException");
			e.printStackTrace();
			return null;
		}

		System.out.println("before return");
		// The text serves as a success signal and for logging; the profile itself travels through
		// the userProfile field.
		return tmp;

	}

	@Override
	protected void onPostExecute(String result) {
		System.out.println("in postExcute");
		// A non-null result means readText reached its end, so userProfile has been set.
		if (result != null) {
			System.out.println("Reading Content..." + result);
			dialog.dismiss();
			/**
			 * Here we can load local activity for updating local data
			 */
			Intent intent = new Intent(context, RecordActivity.class);
			intent.putExtra("userProfile", userProfile);
			intent.putExtra("function", "reader");
			activity.startActivityForResult(intent, 1);

		} else {
			System.out.println("Reading Content...: null");

			CharSequence text = "Unsupported card!";
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(context, text, duration);
			toast.show();

			dialog.dismiss();
		}

	}

}
