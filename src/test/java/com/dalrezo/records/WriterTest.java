/*
 * Robolectric tests of the Writer tab. Update fetches the records a writer may write, each shown
 * as a table row with a write button that starts RecordActivity for a result. A blank card held to
 * it takes the record, and the returned result marks the row. The Reader tab then reads the same
 * card back.
 */
package com.dalrezo.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrezo.AppTestBase;
import com.dalrezo.R;
import com.dalrezo.standin.NfcCard;
import com.dalrezo.userprofile.UserProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class WriterTest extends AppTestBase {

	void update() throws InterruptedException {
		ActionBar bar = main.getActionBar();
		bar.selectTab(bar.getTabAt(2));
		Button update = view(R.id.buttonGetRecordsForWriting);
		update.performClick();
		// Update reappearing on the button marks the fetch as finished.
		waitForText(update, "Update");
	}

	static Intent held(NfcCard card) {
		return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card.tag());
	}

	@Test
	public void aWriterWritesAFetchedRecordToABlankCard() throws Exception {
		loggedIn("writer");
		update();
		assertEquals("2 records to write", ((TextView) view(R.id.textViewGetRecordsForWriting)).getText().toString());
		// The scroll view's first child is the table; in each row, index 1 holds the mid and index
		// 2 the write button.
		TableLayout records = (TableLayout) ((HorizontalScrollView) view(R.id.horizontalViewRecords)).getChildAt(0);
		TableRow row = (TableRow) records.getChildAt(0);
		TextView mid = (TextView) row.getChildAt(1);
		Button write = (Button) row.getChildAt(2);
		write.performClick();

		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		ActivityController<RecordActivity> record = Robolectric.buildActivity(RecordActivity.class, started.intent).setup();
		assertTrue(((TextView) record.get().findViewById(R.id.textViewRecord)).getText().toString().contains("Ms Aoife Byrne"));
		NfcCard card = new NfcCard(null);
		record.newIntent(held(card));
		// Writing to the held card finishes RecordActivity with result code 1.
		waitFor(() -> record.get().isFinishing());
		assertEquals(1, shadowOf(record.get()).getResultCode());

		// Robolectric does not deliver results by itself, so the result goes back to main by hand;
		// the row then reads ACTIVATED and its button is disabled.
		shadowOf(main).receiveResult(started.intent, 1, shadowOf(record.get()).getResultIntent());
		assertEquals("ACTIVATED", mid.getText().toString());
		assertFalse(write.isEnabled());

		// the card holds the record: the Reader tab reads it back
		ActionBar bar = main.getActionBar();
		bar.selectTab(bar.getTabAt(1));
		// The NfcCard object now holds the written message, so this reading proves the write.
		controller.newIntent(held(card));
		waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent read = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("reader", read.getStringExtra("function"));
		UserProfile profile = (UserProfile) read.getSerializableExtra("userProfile");
		assertEquals("M1001", profile.getMid());
		assertEquals("Aoife", profile.getFirstName());
	}

	@Test
	public void refusedCredentialsShowTheServersText() throws Exception {
		loggedIn("writer");
		// Index 1 of the users array is relied on to be the writer; demoting it after login gets
		// the next fetch refused.
		JSONObject writer = server.data.getJSONArray("users").getJSONObject(1);
		writer.put("privilege", "reader");
		update();
		assertEquals("ERROR:No records for these credentials", ((TextView) view(R.id.textViewGetRecordsForWriting)).getText().toString());
	}
}
