/*
 * Checks that the login times the app reports are kept in LocalCache, under the account followed
 * by loginArray, while the server is down, and are sent together with the new time on the next
 * start. The test stops the server right after the login is answered, waits for the cache to fill,
 * starts the server again and then restarts the app. reports filters the server log from a marker
 * onward for one doctor id and returns the text after the prefix.
 */
package com.dranefen.doctor.android.activity.maintabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.activity.login.LoginActivityTest;
import com.dranefen.doctor.android.util.LocalCache;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTimeReportTest {

	/** The login times the stand-in was sent for this doctor since the log had this many lines. */
	private static List<String> reports(String id, int since) {
		List<String> log = AppStart.server().log();
		List<String> reports = new java.util.ArrayList<String>();
		for (String line : log.subList(since, log.size())) {
			if (line.startsWith("login times of " + id + ": ")) {
				// The prefix already ends with ': ', so the first match is the prefix's own and
				// the JSON after it is returned whole.
				reports.add(line.substring(line.indexOf(": ") + 2));
			}
		}
		return reports;
	}

	@Test
	public void loginTimesAreSentAtStartAndKeptWhileTheSendFails() throws Exception {
		Activity login = AppStart.loginScreen();
		LocalCache cache = new LocalCache(BaseApplication.getInstance());
		int since = AppStart.server().log().size();
		LoginActivityTest.logIn(login, "13800000003", "123456");

		// the network goes as soon as the login is answered: the main tabs can't send the report
		assertTrue(AppStart.until(() -> shadowOf(BaseApplication.getInstance()).peekNextStartedActivity() != null, 5000));
		AppStart.server().stop();
		try {
			assertTrue(AppStart.next(3000) instanceof MainTabActivity);
			assertTrue(AppStart.until(() -> !cache.getString("13800000003loginArray").isEmpty(), 5000));
		} finally {
			// listenAgain runs in finally so that a failed assertion does not leave the server
			// down.
			AppStart.server().listenAgain();
		}
		assertEquals(0, reports("103", since).size());

		// the next start sends the kept times with the new ones
		AppStart.restart();
		assertTrue(AppStart.next(5000) instanceof MainTabActivity);
		assertTrue(AppStart.until(() -> reports("103", since).size() == 1, 5000));
		JsonArray sent = JsonParser.parseString(reports("103", since).get(0)).getAsJsonArray();
		// Two entries, the kept one plus the one for this start; the second has to carry a
		// positive PRELOGINTIME.
		assertEquals(2, sent.size());
		assertTrue(sent.get(1).getAsJsonObject().get("PRELOGINTIME").getAsLong() > 0);
		// Once the times are sent, the cached array is emptied.
		assertTrue(AppStart.until(() -> cache.getString("13800000003loginArray").isEmpty(), 3000));
	}
}
