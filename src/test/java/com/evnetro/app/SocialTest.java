/*
 * Runs the social screens end to end against the server. Player objects make calls as other
 * accounts, and logIn opens the panel as the player whose uid is 1. Helpers open menu entries,
 * wait for lists to get an adapter and read rows as text. Other helpers read the shown
 * notifications through Robolectric's notification shadow and turn a notification into the intent
 * its tap would start. Each test first sets up server state through Player calls, then drives the
 * app and checks both the UI and the server's replies.
 */
package com.evnetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Friends, finding players, messages, notifications, invitations, activities feed. */
public class SocialTest extends AppTest {

	/** Taps a side menu entry and returns the screen it opened. */
	static <T extends Fragment> T openFromMenu(PanelActivity panel, int pos, Class<T> type) {
		// The side menu's positions are fixed, for example 1 is the feed, 5 friends and 6
		// messages. The cast fails if the tap opened a different screen.
		tapRow(panel.side_panel_list, pos);
		return type.cast(panelFragment(panel));
	}

	/**
	 * Waits only until an adapter is set, not until it has rows. A list whose adapter was set
	 * earlier therefore counts as filled at once.
	 */
	static ListView filledList(final View root, int id) throws Exception {
		final ListView list = (ListView) root.findViewById(id);
		waitFor("the list", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		return list;
	}

	static String row(ListView list, int pos) {
		// Builds the row's view afresh from the adapter and reads all of its text, trimmed at both
		// ends.
		return screenText(list.getAdapter().getView(pos, null, list)).trim();
	}

	@Test
	public void friendScreenShowsActivitiesRemovesAndOpensMessenger() throws Exception {
		Player elara = new Player("Elara", "moonlight3");
		// The invitation goes from uid 1 to uid 2, and uid 2 accepts it from uid 1, so the two are
		// friends before the login.
		new Player("Rowan", "oakleaf7").call("auth/SendInvitation", "UID_FRIEND", "2");
		elara.call("auth/AcceptInvitation", "UID_FRIEND", "1");
		final PanelActivity panel = logIn("Rowan", "oakleaf7");

		FriendsFragment friends = openFromMenu(panel, 5, FriendsFragment.class);
		ListView list = filledList(friends.getView(), R.id.friends_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Elara", row(list, 0));

		tapRow(list, 0);
		final FriendsInfoFragment info = (FriendsInfoFragment) panelFragment(panel);
		ListView feed = filledList(info.getView(), R.id.activities_feed_list);
		assertEquals(1, feed.getAdapter().getCount());
		// The single row is the friendship entry, with the nicknames in the order the server
		// stored them.
		assertTrue(row(feed, 0).endsWith("Rowan and Elara are now friends."));

		click(info.getView(), R.id.send_message_btn);
		// The messenger opens as an activity whose extras carry the friend's uid and nickname.
		Intent messenger = shadowOf(panel).getNextStartedActivity();
		assertEquals(MessengerDialog.class.getName(), messenger.getComponent().getClassName());
		assertEquals("2", messenger.getStringExtra("uid_sender"));
		assertEquals("Elara", messenger.getStringExtra("nick_sender"));

		assertEquals(panel.getString(R.string.remove_friend), text(info.getView(), R.id.action_friend_btn));
		// Removal goes to the server, so the button's label turns to "invite" only once the reply
		// arrives. Afterwards the friend's own list on the server is empty as well.
		click(info.getView(), R.id.action_friend_btn);
		waitFor("the invite offer", new Callable<Boolean>() {
			public Boolean call() {
				return text(info.getView(), R.id.action_friend_btn).equals(panel.getString(R.string.invite_friend));
			}
		});
		assertEquals("[]", elara.call("auth/GetFriends"));
	}

	@Test
	public void findPlayersByNicknameThenInviteAndCancel() throws Exception {
		final PanelActivity panel = logIn("Rowan", "oakleaf7");
		FriendsFragment friends = openFromMenu(panel, 5, FriendsFragment.class);
		click(friends.getView(), R.id.search_friends_btn);
		final FriendsAddFragment search = (FriendsAddFragment) panelFragment(panel);

		((EditText) search.getView().findViewById(R.id.search_txt)).setText("zz");
		click(search.getView(), R.id.search_btn);
		// A search with no match still sets an adapter, only an empty one.
		ListView list = filledList(search.getView(), R.id.players_list);
		assertEquals(0, list.getAdapter().getCount());

		list.setAdapter(null); // to see the next reply arrive
		((EditText) search.getView().findViewById(R.id.search_txt)).setText("a");
		click(search.getView(), R.id.search_btn);
		list = filledList(search.getView(), R.id.players_list);
		// The logged-in player's own nickname also contains "a", yet only the two other players
		// are listed.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Elara", row(list, 0));
		assertEquals("Nova", row(list, 1));

		tapRow(list, 1);
		final FriendsInfoFragment info = (FriendsInfoFragment) panelFragment(panel);
		assertEquals("Nova", text(info.getView(), R.id.friend));
		final View button = info.getView().findViewById(R.id.action_friend_btn);
		Player nova = new Player("Nova", "starfall9");
		// The label goes invite, then cancel, then invite again. Each click waits for the server
		// reply that changes the label.
		int[] labels = { R.string.invite_friend, R.string.cancel_invite, R.string.invite_friend };
		for (int i = 0; i < labels.length; i++) {
			final String wanted = panel.getString(labels[i]);
			waitFor(wanted, new Callable<Boolean>() {
				public Boolean call() {
					return ((TextView) button).getText().toString().equals(wanted);
				}
			});
			// The target's inbox holds the invitation only while the button offers to cancel it,
			// that is, only at step 1.
			assertEquals(i == 1, nova.call("auth/GetInboxInvitations").contains("Rowan"));
			// After the third label no click follows, so the loop ends with no invitation pending.
			if (i < 2) {
				button.performClick();
			}
		}
	}

	@Test
	public void conversationsOpenTheMessengerWhichShowsMarksReadAndSends() throws Exception {
		Player elara = new Player("Elara", "moonlight3");
		elara.call("auth/SendMessage", "NICKNAME_SENDER", "Elara", "UID_RECEIVER", "1", "MESSAGE", "Hi Rowan");
		elara.call("auth/SendMessage", "NICKNAME_SENDER", "Elara", "UID_RECEIVER", "1", "MESSAGE", "How are you?");
		new Player("Borin", "hammer42").call("auth/SendMessage", "NICKNAME_SENDER", "Borin", "UID_RECEIVER", "1", "MESSAGE", "Ale?");
		PanelActivity panel = logIn("Rowan", "oakleaf7");

		MessagesFragment messages = openFromMenu(panel, 6, MessagesFragment.class);
		ListView list = filledList(messages.getView(), R.id.messages_list);
		// Two messages from the same sender make one conversation, so three messages give two
		// rows. The conversation with the latest message comes first.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(row(list, 0).startsWith("Borin"));
		// The expected date is formatted from the server's own timestamp in the local time zone,
		// so the check does not depend on the clock of the test.
		long sent = new JSONArray(elara.call("auth/GetConversations")).getJSONObject(0).getLong("TIMESTAMP");
		assertEquals("Elara\n" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sent)) + "\nHow are you?", row(list, 1));

		tapRow(list, 1);
		// The intent the tap started is run here as a dialog of its own, since Robolectric does
		// not start it.
		MessengerDialog dialog = Robolectric.buildActivity(MessengerDialog.class, shadowOf(panel).getNextStartedActivity()).setup().get();
		assertEquals("Messenger - Elara", text(dialog.getWindow().getDecorView(), R.id.title));
		final ListView conversation = (ListView) dialog.findViewById(R.id.conversation_list);
		waitFor("the conversation", new Callable<Boolean>() {
			public Boolean call() {
				return conversation.getAdapter().getCount() == 2;
			}
		});
		assertTrue(row(conversation, 0).endsWith("Hi Rowan"));
		assertTrue(row(conversation, 1).endsWith("How are you?"));
		ImageView status = (ImageView) dialog.findViewById(R.id.imageViewStatus);
		// The status icon is checked by the resource it was created from.
		assertEquals(R.drawable.online, shadowOf(status.getDrawable()).getCreatedFromResId());
		final Player rowan = new Player("Rowan", "oakleaf7");
		waitFor("the conversation marked read", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONArray incoming = new JSONArray(rowan.call("auth/GetNewIncomingMessages", "INDEX", "0"));
				String read = "";
				for (int i = 0; i < incoming.length(); i++) {
					read += incoming.getJSONObject(i).getString("STATUS");
				}
				// STATUS values are joined in the order the server returns them, so the string
				// also checks which messages were marked read.
				return read.equals("110"); // Elara's two read, Borin's not
			}
		});

		((EditText) dialog.findViewById(R.id.message_txt)).setText("Fine & you?");
		// The text includes an '&', and the last assertion checks that it reaches the other
		// player's copy of the conversation unchanged.
		click(dialog.getWindow().getDecorView(), R.id.send_btn);
		waitFor("the sent message", new Callable<Boolean>() {
			public Boolean call() {
				return conversation.getAdapter().getCount() == 3;
			}
		});
		assertTrue(row(conversation, 2).startsWith("Rowan"));
		assertTrue(row(conversation, 2).endsWith("Fine & you?"));
		assertTrue(elara.call("auth/GetConversation", "UID_FRIEND", "1").contains("Fine & you?"));
	}

	static ShadowNotificationManager notifications(Context c) {
		return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The content texts of the shown notifications, sorted. */
	static String shown(Context c) {
		TreeSet<String> texts = new TreeSet<String>();
		// A TreeSet sorts the texts and drops duplicates, so the result does not depend on the
		// order in which notifications were posted.
		for (Notification n : notifications(c).getAllNotifications()) {
			texts.add(String.valueOf(shadowOf(n).getContentText()));
		}
		return texts.toString();
	}

	/** What tapping the notification whose text starts so would open. */
	static Intent tap(Context c, String start) {
		for (Notification n : notifications(c).getAllNotifications()) {
			if (String.valueOf(shadowOf(n).getContentText()).startsWith(start)) {
				// The saved intent of the notification's PendingIntent is what a tap would start.
				// Only the first notification whose text matches is used.
				return shadowOf(n.contentIntent).getSavedIntent();
			}
		}
		// Fails with the texts that are shown, so a wrong expectation can be seen at once.
		throw new AssertionError("no notification " + start + " in " + shown(c));
	}

	/** Runs the GOQService the panel started. */
	static void runService(PanelActivity panel) {
		// Only create() is called, and the test depends on that alone to start the service's work.
		Robolectric.buildService(GOQService.class, shadowOf(panel).getNextStartedService()).create();
	}

	static void waitForShown(final Context c, final String texts) throws Exception {
		waitFor(texts, new Callable<Boolean>() {
			public Boolean call() {
				return shown(c).equals(texts);
			}
		});
	}

	@Test
	public void newsGiveOneNotificationPerSenderWhichOpensItsDialog() throws Exception {
		Player elara = new Player("Elara", "moonlight3");
		elara.call("auth/SendMessage", "NICKNAME_SENDER", "Elara", "UID_RECEIVER", "1", "MESSAGE", "Hello");
		new Player("Borin", "hammer42").call("auth/SendInvitation", "UID_FRIEND", "1");
		final PanelActivity panel = logIn("Rowan", "oakleaf7");
		// A messenger open for uid 4 at the time that player writes is meant to keep that message
		// from becoming a notification.
		Intent toNova = new Intent(panel, MessengerDialog.class).putExtra("uid_sender", "4").putExtra("nick_sender", "Nova");
		ActivityController<MessengerDialog> nova = Robolectric.buildActivity(MessengerDialog.class, toNova).setup();
		new Player("Nova", "starfall9").call("auth/SendMessage", "NICKNAME_SENDER", "Nova", "UID_RECEIVER", "1", "MESSAGE", "Psst");
		runService(panel);
		waitFor("the news", new Callable<Boolean>() {
			public Boolean call() {
				// Only two notifications appear: the invitation and the message from uid 2, while
				// the message from uid 4 gives none.
				return StorageHelper.getLastMessageIndex(panel) == 2 && notifications(panel).size() == 2;
			}
		});
		assertEquals("[Borin wants to be your friend., Elara: Hello]", shown(panel));

		Thread.sleep(5);
		elara.call("auth/SendMessage", "NICKNAME_SENDER", "Elara", "UID_RECEIVER", "1", "MESSAGE", "Still there?");
		// Advances the main looper's clock by five seconds so that tasks posted to it with a delay
		// run now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The newer message replaces the older text under the same sender rather than adding a
		// notification.
		waitForShown(panel, "[Borin wants to be your friend., Elara: Still there?]");
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The listener is fired by hand with SUCCESS so that the text queued for speech is spoken.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Arrays.asList("You've got a new message!"), shadowOf(tts).getSpokenTextList());

		MessengerDialog messenger = Robolectric.buildActivity(MessengerDialog.class, tap(panel, "Elara")).setup().get();
		assertEquals("Messenger - Elara", text(messenger.getWindow().getDecorView(), R.id.title));
		// the Nova dialog it replaced goes only now, and leaves Elara's conversation open
		assertTrue(nova.get().isFinishing());
		nova.destroy();
		// The static state now names uid 2 and the dialog counts as visible, even after the dialog
		// for uid 4 was destroyed.
		assertEquals("2", MessengerDialog.getUidSender());
		assertTrue(MessengerDialog.isVisible());
		InvServiceDialog invitation = Robolectric.buildActivity(InvServiceDialog.class, tap(panel, "Borin")).setup().get();
		assertEquals("Borin wants to be your friend.", text(invitation.getWindow().getDecorView(), R.id.message));
		// Once both dialogs are opened from their notifications, no notification is left shown.
		assertEquals(0, notifications(panel).size());
	}

	@Test
	public void invitationDialogAcceptsOrRejectsThenCloses() throws Exception {
		Player elara = new Player("Elara", "moonlight3");
		elara.call("auth/SendInvitation", "UID_FRIEND", "1");
		Player borin = new Player("Borin", "hammer42");
		borin.call("auth/SendInvitation", "UID_FRIEND", "1");
		PanelActivity panel = logIn("Rowan", "oakleaf7");
		runService(panel);
		waitForShown(panel, "[Borin wants to be your friend., Elara wants to be your friend.]");

		final InvServiceDialog accept = Robolectric.buildActivity(InvServiceDialog.class, tap(panel, "Elara")).setup().get();
		// The right button accepts. The left button, below, rejects.
		click(accept.getWindow().getDecorView(), R.id.right_btn);
		final InvServiceDialog reject = Robolectric.buildActivity(InvServiceDialog.class, tap(panel, "Borin")).setup().get();
		click(reject.getWindow().getDecorView(), R.id.left_btn);
		waitFor("both dialogs to close", new Callable<Boolean>() {
			public Boolean call() {
				return accept.isFinishing() && reject.isFinishing();
			}
		});
		assertTrue(elara.call("auth/GetFriends").contains("Rowan"));
		// Rejecting leaves the sender with no outgoing invitation and no friend.
		assertEquals("[]", borin.call("auth/GetOutboxInvitations"));
		assertEquals("[]", borin.call("auth/GetFriends"));
		// The friends list, opened afterwards, holds only the accepted sender.
		ListView friends = filledList(openFromMenu(panel, 5, FriendsFragment.class).getView(), R.id.friends_list);
		assertEquals(1, friends.getAdapter().getCount());
		assertEquals("Elara", row(friends, 0));
	}

	@Test
	public void activitiesFeedShowsOwnAndFriendsActivitiesNewestFirst() throws Exception {
		Player elara = new Player("Elara", "moonlight3");
		elara.call("auth/SendInvitation", "UID_FRIEND", "1");
		Player rowan = new Player("Rowan", "oakleaf7");
		rowan.call("auth/AcceptInvitation", "UID_FRIEND", "2");
		// 160 class experience gives level 2 in the feed. The same gain for uid 3, who is not a
		// friend, does not appear.
		elara.call("auth/AddClassExp", "CLASS_ID", "2", "EXP", "160");
		elara.call("auth/RegisterActivity", "CATEGORY", "3", "CONTENT",
				"{\"NICKNAME\":\"Elara\",\"QUEST_CATEGORY\":\"CHECK-IN\",\"QUESTS\":[21],\"PLACE\":\"library\",\"PLACE_NAME\":\"Central+Library\"}");
		new Player("Borin", "hammer42").call("auth/AddClassExp", "CLASS_ID", "3", "EXP", "160");
		rowan.call("auth/RegisterActivity", "CATEGORY", "3", "CONTENT",
				"{\"NICKNAME\":\"Rowan\",\"QUEST_CATEGORY\":\"RUNNING\",\"QUESTS\":[1,4],\"DISTANCE\":1500,\"TIME\":600000}");
		PanelActivity panel = logIn("Rowan", "oakleaf7");

		ListView feed = filledList(openFromMenu(panel, 1, ActivitiesFeedFragment.class).getView(), R.id.activities_feed_list);
		// Four rows, newest first: the logged-in player's run, then the friend's check-in,
		// level-up and the friendship.
		assertEquals(4, feed.getAdapter().getCount());
		assertTrue(row(feed, 0).endsWith("Rowan has run 1.5 km in 00:10:00\nCompleted quests: \nFirst Steps \nThree Runs"));
		assertTrue(row(feed, 1).endsWith("Elara has checked in at Central Library"));
		assertTrue(row(feed, 2).endsWith("Elara has leveled up to Level 2"));
		assertTrue(row(feed, 3).endsWith("Elara and Rowan are now friends."));
	}
}
