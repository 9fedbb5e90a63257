/*
 * Covers the start screen, the client answering requests that are in flight together, and the
 * start against a server that does not answer. The first test waits until the check screen's data
 * version matches the server's. The second sends two requests from one GOQClient and checks that
 * each completion names its own method. The third points the app at a closed port and checks the
 * dialog it offers and what its reconnect button starts.
 */
package com.evnetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The start, and the server unreachable. */
public class StartTest extends AppTest {

	@Test
	public void startShowsCheckDataWhichAsksForTheDataList() throws Exception {
		final MainActivity main = startMain().get();
		assertTrue(mainFragment(main) instanceof CheckDataFragment);
		// the getFiles reply sets the data version the check compares against
		waitFor("the data list", new Callable<Boolean>() {
			public Boolean call() {
				// data_version is read straight from the fragment and compared with the version
				// the server reports.
				return ((CheckDataFragment) mainFragment(main)).data_version == server.dataVersion();
			}
		});
	}

	@Test
	public void requestsInFlightTogetherEachAnswerUnderTheirOwnMethod() throws Exception {
		MainActivity main = startMain().get();
		// The client is separate from the one the activity uses, so only these two requests reach
		// its listener.
		GOQClient client = new GOQClient(main);
		final List<String> answered = new ArrayList<String>();
		client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
			public void onRequestComplete(String method, String response) {
				answered.add(method);
			}
		});
		// Both requests are sent before either answer is handled.
		client.sendRequest(new GOQMethod().GetToken());
		client.sendRequest(new GOQMethod().IsNewsletterSubscribed("rowan@example.com"));
		AccountTest.settle();
		// Answers may complete in either order, so the method names are sorted before the
		// comparison. The second name keeps its lower-case first letter.
		Collections.sort(answered);
		assertEquals("[GetToken, isNewsletterSubscribed]", answered.toString());
	}

	@Test
	public void unreachableServerOffersExitAndReconnect() throws Exception {
		// Port 0 lets the system pick a free port. Closing the socket at once leaves that port
		// with nothing listening.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		// Must be set before startMain so that the app connects to the closed port.
		System.setProperty("goq.appserver", "http://127.0.0.1:" + port);

		MainActivity main = startMain().get();
		Dialog d = waitForDialog();
		assertEquals(main.getString(R.string.error_server_not_responding), text(d, R.id.message));
		assertEquals(main.getString(R.string.exit), text(d, R.id.left_btn));
		assertEquals(main.getString(R.string.reconnect), text(d, R.id.right_btn));

		d.findViewById(R.id.right_btn).performClick();
		// Reconnect starts a new MainActivity and finishes the current one.
		Intent restart = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
