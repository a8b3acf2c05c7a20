package com.dalrezo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalrezo.AppTestBase;
import com.dalrezo.R;
import com.dalrezo.main.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * Joins the tab labels in order with spaces, so a privilege's whole tab set compares as one
	 * string; trim drops the last space.
	 */
	String tabs() {
		ActionBar bar = main.getActionBar();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < bar.getTabCount(); i++) {
			names.append(bar.getTabAt(i).getText()).append(" ");
		}
		return names.toString().trim();
	}

	@Test
	public void anAdminLogsInToTabsAGreetingAndTheSessionTimer() throws Exception {
		loggedIn("admin");
		assertEquals("Home Reader Writer Admin", tabs());
		assertEquals(View.INVISIBLE, view(R.id.loginTable).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.homeTabGreetingTable).getVisibility());
		assertTrue(text(R.id.textViewHomeTabGreeting).endsWith("Logged in as:\nadmin"));
		assertEquals(View.VISIBLE, view(R.id.logoutTable).getVisibility());

		// Idling the main looper runs the timer's posted updates; two seconds in, it reads
		// 00:14:57, counting down from about a quarter hour.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Active Session: 00:14:57", text(R.id.loginTimerTextView));
		// At 892 seconds in all, a few seconds before the quarter hour, the label switches to the
		// expiring wording.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(890));
		assertTrue(text(R.id.loginTimerTextView).startsWith("Session Expiring Soon: "));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(text(R.id.loginTimerTextView).startsWith("Session Expired: "));
	}

	@Test
	public void eachTabShowsItsOwnTable() throws Exception {
		loggedIn("admin");
		ActionBar bar = main.getActionBar();
		// Tab indexes run Home, Reader, Writer, Admin; choosing Reader shows only its table and
		// sets ACTIVATE_READER, which the Writer tab clears.
		bar.selectTab(bar.getTabAt(1));
		assertEquals(View.VISIBLE, view(R.id.readerTable).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.homeTabGreetingTable).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.getRecordsForWritingTable).getVisibility());
		assertTrue(MainActivity.ACTIVATE_READER);

		bar.selectTab(bar.getTabAt(2));
		assertEquals(View.VISIBLE, view(R.id.getRecordsForWritingTable).getVisibility());
		assertEquals("Update", text(R.id.buttonGetRecordsForWriting));
		assertEquals(View.INVISIBLE, view(R.id.readerTable).getVisibility());
		assertEquals(false, MainActivity.ACTIVATE_READER);

		bar.selectTab(bar.getTabAt(0));
		assertEquals(View.VISIBLE, view(R.id.homeTabGreetingTable).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.getRecordsForWritingTable).getVisibility());
	}

	@Test
	public void readersAndWritersGetTheirOwnTabs() throws Exception {
		loggedIn("reader");
		assertEquals("Home Reader", tabs());
		loggedIn("writer");
		assertEquals("Home Reader Writer", tabs());
	}

	@Test
	public void emptyWrongAndBlockedLoginsAreRefused() throws Exception {
		verified();
		login("", "secret");
		// Both empty-field prompts appear in the username label, the password one included.
		assertEquals("Please provide a username...", text(R.id.username_label));
		login("reader", "");
		assertEquals("Please provide a password...", text(R.id.username_label));

		// A wrong password shows the server's alert and text joined by a colon and leaves LOGGEDIN
		// false; the wait covers the asynchronous reply.
		login("reader", "wrong-pass");
		waitFor(() -> text(R.id.signInText).equals("We have a problem..."));
		assertEquals("ERROR:Wrong username or password", text(R.id.username_label));
		assertEquals(false, MainActivity.LOGGEDIN);

		login("blocked", "blocked-pass");
		waitFor(() -> main.isFinishing());
		assertEquals("Your account has been blocked", ShadowToast.getTextOfLatestToast());
	}
}
