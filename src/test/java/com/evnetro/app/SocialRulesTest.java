/*
 * Checks the message, notification and feed rules one piece at a time, without logging in or going
 * through the panel. The first test builds quest-complete contents, places them with other entries
 * in a JSON feed array and compares the rows that ActivitiesFeedHelper.prepareList renders. The
 * second drives GOQNotificationManager with two notifications from one sender and follows their
 * ids, lookups and shown texts through an edit and a cancel. The third opens a MessengerDialog
 * straight from an intent and presses send with blank and non-blank text.
 */
package com.evnetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

/** The rules under messages, notifications, invitations and the feed: feed texts and quest-complete content, notification bookkeeping, blank messages. */
public class SocialRulesTest extends AppTest {

	/**
	 * Builds a QuestGroup whose quests carry only an _id, parsed from JSON by Gson. The quest
	 * names that feed rows show later come from the installed data through these ids.
	 */
	private static QuestGroup group(String name, int... ids) {
		QuestGroup group = new QuestGroup(name, 1);
		for (int id : ids) {
			group.addQuest(new Gson().fromJson("{\"_id\":" + id + "}", QuestModel.class));
		}
		return group;
	}

	/**
	 * Wraps content as one raw feed entry. CONTENT is stored as a string, not a nested object, and
	 * every entry gets the same TIMESTAMP of 1000.
	 */
	private static JSONObject entry(int category, Object content) throws Exception {
		return new JSONObject().put("CATEGORY", category).put("CONTENT", content.toString()).put("TIMESTAMP", 1000);
	}

	/** A feed row without its first line (the date). */
	private static String body(Spanned row) {
		String text = row.toString();
		// With no newline, indexOf gives -1, so the substring starts at 0 and the whole text is
		// returned.
		return text.substring(text.indexOf('\n') + 1);
	}

	@Test
	public void feedTextsPerCategoryAndTheQuestCompleteContent() throws Exception {
		installData();
		GOQDBHelper.setCheckSqlite(0);
		GOQStaticData.setPlayerNickname("Rowan");
		Bundle run = new Bundle();
		run.putInt("distance", 1500);
		run.putLong("time", 600000);
		// The run bundle supplies DISTANCE and TIME, and the group supplies the category and the
		// quest ids in the order they were added.
		JSONObject running = ActivitiesFeedHelper.generateQuestCompleteFeed(group("RUNNING", 1, 4), run);
		assertEquals("{\"NICKNAME\":\"Rowan\",\"QUEST_CATEGORY\":\"RUNNING\",\"QUESTS\":[1,4],\"DISTANCE\":1500,\"TIME\":600000}", running.toString());
		Bundle place = new Bundle();
		place.putString("place", "library");
		place.putString("place_name", "Central Library");
		JSONObject checkIn = ActivitiesFeedHelper.generateQuestCompleteFeed(group("CHECK-IN", 21), place);
		// In the stored content the place name has its space turned into '+'.
		assertEquals("{\"NICKNAME\":\"Rowan\",\"QUEST_CATEGORY\":\"CHECK-IN\",\"QUESTS\":[21],\"PLACE\":\"library\",\"PLACE_NAME\":\"Central+Library\"}", checkIn.toString());

		// Six entries are built, but the last one, a category-2 entry with empty content, gives no
		// row, so five rows are expected. The check-in copy carries the name with a plain space.
		JSONArray feed = new JSONArray()
				.put(entry(1, new JSONObject().put("NICK1", "Elara").put("NICK2", "Rowan")))
				.put(entry(2, new JSONObject().put("NICKNAME", "Elara").put("LEVEL_NEW", "3")))
				.put(entry(3, running))
				.put(entry(3, new JSONObject(checkIn.toString()).put("PLACE_NAME", "Central Library")))
				.put(entry(3, new JSONObject().put("NICKNAME", "Borin").put("QUEST_CATEGORY", "CYCLING")
						.put("QUESTS", new JSONArray().put(31)).put("DISTANCE", 800).put("TIME", 3661000)))
				.put(entry(2, new JSONObject()));
		ArrayList<Spanned> rows = ActivitiesFeedHelper.prepareList(context(), feed.toString());
		assertEquals(5, rows.size());
		assertEquals("Elara and Rowan are now friends.", body(rows.get(0)));
		assertEquals("Elara has leveled up to Level 3", body(rows.get(1)));
		// The row shows 1500 m as "1.5 km" and 600000 ms (600 s) as "00:10:00". The quest names
		// follow on their own lines.
		assertEquals("Rowan has run 1.5 km in 00:10:00\nCompleted quests: \nFirst Steps \nThree Runs", body(rows.get(2)));
		assertEquals("Rowan has checked in at Central Library", body(rows.get(3)));
		// Under a kilometre the distance stays in metres. 3661000 ms is 3661 s, which is 1 h 1 min
		// 1 s and shows as "01:01:01".
		assertEquals("Borin has ridden 800 m in 01:01:01\nCompleted quests: \nFirst Ride", body(rows.get(4)));
		// A string that is not a JSON array yields an empty list rather than an exception.
		assertTrue(ActivitiesFeedHelper.prepareList(context(), "3001").isEmpty());
	}

	@Test
	public void notificationsAreKeptOnePerSenderAndTypeUnderTheirIds() {
		// init must come first so that the manager has a context to post through.
		GOQNotificationManager.init(context());
		ShadowNotificationManager shown = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
		GOQNotification message = new GOQNotification(context(), GOQNotification.MESSAGE, MessengerDialog.class);
		message.setUidSender("2");
		message.setMessage("Elara: Hi");
		GOQNotificationManager.notifyNew(message);
		GOQNotification invitation = new GOQNotification(context(), GOQNotification.INVITATION, InvServiceDialog.class);
		invitation.setUidSender("2");
		invitation.setMessage("Elara wants to be your friend.");
		GOQNotificationManager.notifyNew(invitation);
		// Ids are handed out in sequence, so a second notification gets the next id even when the
		// sender is the same.
		assertEquals(message.getId() + 1, invitation.getId());
		assertSame(message, GOQNotificationManager.getNotificationBySenderUid("2", GOQNotification.MESSAGE));
		assertSame(invitation, GOQNotificationManager.getNotificationBySenderUid("2", GOQNotification.INVITATION));
		assertNull(GOQNotificationManager.getNotificationBySenderUid("3", GOQNotification.MESSAGE));

		message.setMessage("Elara: Still there?");
		// An edit reposts under the same id. The count therefore stays at two, and the shown
		// notification takes the new text instead of a third one appearing.
		GOQNotificationManager.notifyEdit(message);
		assertEquals(2, GOQNotificationManager.getNotificationsCount());
		assertEquals(2, shown.size());
		assertEquals("Elara: Still there?", shadowOf(shown.getNotification(message.getId())).getContentText());

		// Cancelling removes the notification from the system's shown list and from the manager's
		// lookups. The other notification from the same sender stays findable by its id.
		GOQNotificationManager.cancel(message.getId());
		assertEquals(1, shown.size());
		assertNull(GOQNotificationManager.getNotificationBySenderUid("2", GOQNotification.MESSAGE));
		assertSame(invitation, GOQNotificationManager.getNotificationById(invitation.getId()));
	}

	@Test
	public void messengerSendsOnlyTextWithSomethingBesidesSpaces() {
		// The extras name the conversation partner, which the dialog needs in order to start.
		Intent intent = new Intent(context(), MessengerDialog.class).putExtra("uid_sender", "2").putExtra("nick_sender", "Elara");
		MessengerDialog dialog = Robolectric.buildActivity(MessengerDialog.class, intent).setup().get();
		EditText message = (EditText) dialog.findViewById(R.id.message_txt);
		View sending = dialog.findViewById(R.id.sending_bar);
		// An empty text and a spaces-only text are both refused: the field keeps its text and the
		// sending bar stays hidden.
		for (String blank : new String[] { "", "   " }) {
			message.setText(blank);
			dialog.findViewById(R.id.send_btn).performClick();
			assertEquals(blank, message.getText().toString());
			assertFalse(sending.getVisibility() == View.VISIBLE);
		}
		// Text with something besides spaces is sent, even with spaces around it. The field is
		// cleared and the sending bar appears.
		message.setText("  hi ");
		dialog.findViewById(R.id.send_btn).performClick();
		assertEquals("", message.getText().toString());
		assertTrue(sending.getVisibility() == View.VISIBLE);
	}
}
