/*
 * Drives the app end to end under Robolectric. Each test logs a player in through the shared
 * AppTest base and walks the panel's fragments from quest list to quest info, then to the running
 * or check-in screen, then to the summary. It asserts on views, dialogs, toasts and speech along
 * the way. GPS fixes are fed through the shadow LocationManager by fix, and time moves by clock,
 * which runs the main looper's delayed tasks. Some steps also sleep for real, because the app
 * measures parts of a session in wall-clock time. Server-side effects are read back with call,
 * which sends a GOQMethod through the app's own GOQClient and waits for the reply.
 */
package com.evnetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Quest list, quest info, running and cycling, check-in, summary. */
public class QuestTest extends AppTest {

	@Test
	public void questListShowsTheClassGroupsAndOpensOne() throws Exception {
		// Class 2 is selected before logging in; its list holds three groups.
		StorageHelper.setSelectedClass(context(), 2);
		PanelActivity panel = logIn("Elara", "moonlight3");
		ListView list = openList(panel);
		// each check-in quest is its own group, titled by its quest
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Visit a Library", ((TextView) row(list, 0)).getText().toString());
		assertEquals("Night at the Movies", ((TextView) row(list, 2)).getText().toString());
		// Row 1 opens its own info screen, titled with the quest's name.
		assertEquals("Visit a Museum", text(openInfo(panel, list, 1), R.id.quest_name));
	}

	@Test
	public void questInfoListsRewardsAndAcceptNeedsGps() throws Exception {
		PanelActivity panel = logIn("Rowan", "oakleaf7");
		ListView list = openList(panel);
		assertEquals(1, list.getAdapter().getCount());
		View info = openInfo(panel, list, 0);
		assertEquals("RUNNING", text(info, R.id.quest_name));
		ListView quests = (ListView) info.findViewById(R.id.quests_list);
		// The RUNNING group holds 14 quests, one row each.
		assertEquals(14, quests.getAdapter().getCount());
		View first = row(quests, 0);
		assertEquals("First Steps", text(first, R.id.itemRow1));
		assertEquals("Run at least 10 metres.", text(first, R.id.itemRow2));
		assertEquals("5", text(first, R.id.milestones_txt));
		assertEquals("10", text(first, R.id.coins_txt));
		assertEquals("50 XP", text(first, R.id.textViewExp));
		// This quest is not under cooldown, so it has no N/A label.
		assertEquals(View.GONE, first.findViewById(R.id.textViewNA).getVisibility());

		// GPS off: the location settings are offered instead
		LocationManager lm = lm(panel);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click(info, R.id.accept_quest);
		// Accepting with GPS off shows a dialog instead of the running screen; its right button
		// starts the system location settings.
		Dialog d = latestDialog();
		assertEquals(panel.getString(R.string.gps_disabled_title), text(d, R.id.title));
		d.findViewById(R.id.right_btn).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(panel).getNextStartedActivity().getAction());
		// The info screen stays, so the quest can be accepted once GPS is on.
		assertTrue(panelFragment(panel) instanceof QuestInfoFragment);

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		click(info, R.id.accept_quest);
		assertTrue(panelFragment(panel) instanceof QuestRunningFragment2);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes, for the layout
	public void runningCountsFixesUnderTheLimitWhileStartedAndFinishes() throws Exception {
		PanelActivity panel = logIn("Rowan", "oakleaf7");
		QuestRunningFragment2 run = (QuestRunningFragment2) accept(panel, 0);
		View v = run.getView();
		View banner = v.findViewById(R.id.layoutGpsStatus);
		LocationManager lm = lm(panel);

		// Run under native graphics, so the check uses real text sizes to see whether the layout
		// cuts off the start button.
		assertWhollyShown(v, R.id.start_image);
		click(v, R.id.start_image);
		// Pressing start before any fix only shows this toast.
		assertEquals("Waiting for GPS signal...", ShadowToast.getTextOfLatestToast());
		fix(lm, LAT - 0.001, LNG, 80); // worse than 50 m: dropped
		assertEquals(View.VISIBLE, banner.getVisibility());
		// A fix with 5 m accuracy is kept: the banner hides and the player marker moves to it.
		fix(lm, LAT, LNG, 5);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(LAT, run.player_marker.getPosition().latitude, 1e-9);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The shadow engine does not initialize on its own; firing onInit with SUCCESS lets the
		// found message reach the spoken list.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertTrue(shadowOf(tts).getSpokenTextList().contains("GPS signal, found"));

		click(v, R.id.start_image); // start
		// Three looper seconds while started make the duration read 3.
		clock(3);
		assertEquals("3", text(v, R.id.duration_s_txt));

		Thread.sleep(5100); // the app measures the silence in real time
		// After more than 5 s of real time without a fix, one looper tick runs the check: the
		// banner shows signal lost and the speed drops to 0.
		clock(1);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(panel.getString(R.string.signal_lost), text(v, R.id.textViewGpsStatus));
		assertEquals("0", text(v, R.id.speed_txt));
		assertTrue(shadowOf(tts).getSpokenTextList().contains("GPS signal, lost"));

		fix(lm, LAT + 0.0002, LNG, 5); // 22 m in about 5 s
		assertEquals(View.GONE, banner.getVisibility());
		// 0.0002 degrees of latitude is about 22.2 m, shown rounded to whole metres.
		assertEquals("22", text(v, R.id.distance_txt));
		assertEquals("m", text(v, R.id.distance_unit));
		Thread.sleep(1800);
		fix(lm, LAT + 0.0005, LNG, 5); // 33 m in 1.8 s: 66 km/h, over the running limit
		// The over-limit leg is not added to the distance but is still drawn: the speed shows it,
		// the polyline gets its third point and the marker moves.
		assertEquals("22", text(v, R.id.distance_txt));
		int kmh = Integer.parseInt(text(v, R.id.speed_txt));
		assertTrue("speed " + kmh, kmh > 25 && kmh <= 67);
		assertEquals(3, run.polyline.getPoints().size());
		assertEquals(LAT + 0.0005, run.player_marker.getPosition().latitude, 1e-9);

		click(v, R.id.start_image); // pause
		clock(2);
		// Three started seconds plus the one from the signal-lost tick give 4; the two seconds
		// after the pause add nothing.
		assertEquals("4", text(v, R.id.duration_s_txt));

		click(v, R.id.back_btn);
		assertEquals(panel.getString(R.string.quest_back_title), text(latestDialog(), R.id.title));
		// The left button cancels leaving, so the running screen stays.
		latestDialog().findViewById(R.id.left_btn).performClick();
		idle();
		assertTrue(panelFragment(panel) instanceof QuestRunningFragment2);

		String desc = text(finish(panel, v), R.id.summary_txt);
		assertTrue(desc, desc.contains("Distance: 22 m") && desc.contains("Time: 00:00:04"));
		// the fix over the limit sets no best speed: 22 m in about 5 s is 16 km/h
		long best = panelFragment(panel).getArguments().getLong("best_speed");
		assertTrue("best " + best, best > 10 && best < 25);
		// the summary's track survives being saved while the app is in the background
		Parcel.obtain().writeBundle(panelFragment(panel).getArguments());
	}

	@Test
	public void rideSummaryValidatesSendsAndPutsTheQuestsUnderCooldown() throws Exception {
		// Class 3 makes this a cycling session. With sound off, no TTS instance should be created.
		StorageHelper.setSelectedClass(context(), 3);
		StorageHelper.setSoundEnabled(context(), false);
		final PanelActivity panel = logIn("Borin", "hammer42");
		// A stored 10 m record lets the repeatable Beat Your Longest Ride count, since a
		// repeatable record quest needs a record to beat.
		call(new GOQMethod().EditPlayerStatistics("R_LONGEST_DIST_BIKE", "10"));
		QuestRunningFragment2 ride = (QuestRunningFragment2) accept(panel, 0);
		View v = ride.getView();
		LocationManager lm = lm(panel);
		fix(lm, LAT, LNG, 5);
		click(v, R.id.start_image);
		clock(3);
		for (int leg = 1; leg <= 2; leg++) {
			Thread.sleep(1200);
			fix(lm, LAT + 0.00015 * leg, LNG, 5); // 16.68 m in 1.2 s: 50 km/h, under the cycling limit
		}
		// Each leg is about 16.68 m. Rounding each leg would show 34, but summing gives 33.36,
		// shown as 33.
		assertEquals("33", text(v, R.id.distance_txt)); // the fractions add up
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance()); // sound off: silent

		View summary = finish(panel, v);
		// First Ride and Beat Your Longest Ride: 170 exp, level 2 (from 150 to 225)
		waitFor("the top bar's new level", () -> "Level 2".equals(text(panel.getWindow().getDecorView(), R.id.level)));
		String desc = text(summary, R.id.summary_txt);
		assertTrue(desc, desc.contains("Distance: 33 m") && desc.contains("Time: 00:00:03"));
		assertTrue(desc, desc.contains("Total exp added: 170 XP"));
		assertEquals("17", text(summary, R.id.milestones_txt));
		assertEquals("40", text(summary, R.id.coins_txt));
		ListView done = (ListView) summary.findViewById(R.id.quests_list);
		assertEquals(3, done.getAdapter().getCount()); // the header and two quests
		assertEquals("Beat Your Longest Ride", text(row(done, 2), R.id.itemRow1));
		clock(2);
		// Progress within level 2 as a percentage: (170 − 150) × 100 / 75 = 26 in integer
		// arithmetic.
		assertEquals((170 - 150) * 100 / 75, ((ProgressBar) panel.findViewById(R.id.exp_progressBar)).getProgress());

		// The track is written as one GPX file in this folder of external storage.
		File[] gpx = new File(Environment.getExternalStorageDirectory(), "Game of Quests").listFiles();
		assertEquals(1, gpx.length);
		String track = new String(Files.readAllBytes(gpx[0].toPath()), "UTF-8");
		// The last fix, LAT + 0.0003, is in the file, with the coordinates printed as Java
		// doubles.
		assertTrue(track, track.contains("<trkpt lat=\"" + (LAT + 0.0003) + "\" lon=\"" + LNG + "\">"));
		assertTrue(track.contains("<type>CYCLING</type>"));

		JSONObject stats = new JSONObject(call(new GOQMethod().GetPlayerStatistics()));
		assertEquals(1, stats.getInt("T_SESSIONS_BIKE"));
		assertEquals(33, stats.getInt("T_DIST_BIKE"));
		// Time is stored in milliseconds, so 3 s becomes 3000.
		assertEquals(3000, stats.getInt("T_TIME_BIKE"));
		assertEquals(33, stats.getInt("R_LONGEST_DIST_BIKE")); // set, not added
		JSONObject me = new JSONObject(call(new GOQMethod().GetPlayerDetails()));
		assertEquals(17, me.getInt("MILESTONES"));
		assertEquals(40, me.getInt("COINS"));
		JSONArray feed = new JSONArray(call(new GOQMethod().GetActivitiesFeed("0")));
		// The feed entry carries the quest IDs inside an escaped JSON string, hence the
		// backslashes.
		assertTrue(feed.toString(), feed.toString().contains("\\\"QUESTS\\\":[31,37]"));

		// the finished quests are now under cooldown
		click(summary, R.id.home_btn);
		ListView quests = (ListView) openInfo(panel, openList(panel), 0).findViewById(R.id.quests_list);
		// Rows 0 and 6 now carry the N/A label; row 1, which was not finished, does not.
		assertEquals("N/A for 2 min", text(row(quests, 0), R.id.textViewNA));
		assertEquals(View.VISIBLE, row(quests, 6).findViewById(R.id.textViewNA).getVisibility());
		assertEquals(View.GONE, row(quests, 1).findViewById(R.id.textViewNA).getVisibility());
	}

	@Test
	public void checkInFindsTheNearestPlaceAndSucceedsWithin50m() throws Exception {
		// Class 2 holds the check-in groups; group 0 is the library.
		StorageHelper.setSelectedClass(context(), 2);
		PanelActivity panel = logIn("Elara", "moonlight3");
		LocationManager lm = lm(panel);
		// far from every library: three empty searches, then the error dialog
		final QuestCheckInFragment2 lost = (QuestCheckInFragment2) accept(panel, 0);
		for (int i = 0; i < 3; i++) {
			// Each fix is about 1.1 km further north near latitude 10, far from any library, and
			// starts a search. Waiting until the client is idle keeps the three searches apart.
			fix(lm, 10 + i * 0.01, LNG, 5);
			waitFor("the search", () -> !lost.places_client.isBusy());
		}
		// After the third empty search the too-far error dialog is shown.
		assertEquals(panel.getString(R.string.error_too_far_from_target), text(latestDialog(), R.id.message));
		latestDialog().findViewById(R.id.right_btn).performClick();
		click(lost.getView(), R.id.back_btn);
		// Leaving asks for confirmation; the right button confirms and the info screen returns.
		latestDialog().findViewById(R.id.right_btn).performClick();
		idle();
		assertTrue(panelFragment(panel) instanceof QuestInfoFragment);

		// Two check-ins are stored on the server before accepting again, and the screen should
		// show them.
		call(new GOQMethod().AddToPlayerStatistics("T_CHECKIN_LIBRARY", "2"));
		click(panelFragment(panel).getView(), R.id.accept_quest);
		final QuestCheckInFragment2 checkIn = (QuestCheckInFragment2) panelFragment(panel);
		final View v = checkIn.getView();
		waitFor("the earlier check-ins", () -> "2".equals(text(v, R.id.checked_in_here_txt)));
		fix(lm, LAT, LNG, 5);
		waitFor("the place", () -> checkIn.place_marker != null);
		assertEquals("Central Library", checkIn.place_marker.getTitle());
		float[] far = new float[1];
		Location.distanceBetween(LAT, LNG, 50.0660, 19.9420, far);
		// The shown distance is the rounded distanceBetween result from the player to the place.
		assertEquals(String.valueOf(Math.round(far[0])), text(v, R.id.distance_txt));
		click(v, R.id.check_in);
		// The start point is more than 50 m from the library.
		assertEquals("You are too far! >50m", ShadowToast.getTextOfLatestToast());

		fix(lm, 50.0662, 19.9420, 5); // 22 m from the library
		assertEquals("22", text(v, R.id.distance_txt));
		click(v, R.id.check_in);
		assertEquals("Checked-in!", ShadowToast.getTextOfLatestToast());

		final View summary = finish(panel, v);
		assertEquals("CHECK-IN", text(summary, R.id.quest_name));
		// The summary text fills in after the screen opens, so the test waits for the XP line.
		waitFor("the validation", () -> text(summary, R.id.summary_txt).contains("Total exp added: 80 XP"));
		assertEquals("Visit a Library", text(row((ListView) summary.findViewById(R.id.quests_list), 1), R.id.itemRow1));
		// The 2 stored check-ins plus this one make 3.
		waitFor("the check-in statistic", () -> new JSONObject(call(new GOQMethod().GetPlayerStatistics())).getInt("T_CHECKIN_LIBRARY") == 3);
	}

	// helpers

	static final double LAT = 50.0647, LNG = 19.9450;

	/** Opens the quest list, the group at i, and accepts it (GPS on). */
	private static android.support.v4.app.Fragment accept(PanelActivity panel, int i) throws Exception {
		click(openInfo(panel, openList(panel), i), R.id.accept_quest);
		return panelFragment(panel);
	}

	/** One GPS fix with the given accuracy (metres). */
	static void fix(LocationManager lm, double lat, double lng, float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(accuracy);
		// Both wall-clock time and Robolectric's elapsed time stamp the fix, so code that measures
		// either one sees it as current.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
		// simulateLocation hands the fix to the listeners; idle then runs whatever they posted on
		// the main looper.
		idle();
	}

	/** Calls the game server as the logged-in player, through the app's own client. */
	static String call(GOQMethod method) throws Exception {
		// A one-slot array, because the lambda cannot assign a local; null means no reply yet.
		final String[] result = new String[1];
		GOQClient client = new GOQClient(RuntimeEnvironment.getApplication());
		client.setOnRequestCompleteListener((m, r) -> result[0] = r);
		client.sendRequest(method);
		// Blocks until the listener stores the reply; the method name labels the wait.
		waitFor(method.getMethod(), () -> result[0] != null);
		return result[0];
	}

	static void clock(int seconds) {
		// Runs every main-looper task due within the given seconds, advancing Robolectric's clock,
		// not the real one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static ListView openList(PanelActivity panel) {
		// Clicks pick quest on the panel's current fragment, then reads the list from the fragment
		// shown after the click.
		click(panelFragment(panel).getView(), R.id.pick_quest);
		return (ListView) panelFragment(panel).getView().findViewById(R.id.quests_list);
	}

	/** Taps a quest group and waits until its info screen offers Accept. */
	private static View openInfo(PanelActivity panel, ListView list, int i) throws Exception {
		tapRow(list, i);
		final View info = panelFragment(panel).getView();
		// The info screen fills in after the tap, and Accept becomes visible only then.
		waitFor("the quest info", () -> info.findViewById(R.id.accept_quest).getVisibility() == View.VISIBLE);
		return info;
	}

	/** Finish, confirmed: the summary's view. */
	private static View finish(PanelActivity panel, View quest) {
		click(quest, R.id.finish_btn);
		// Checks that the dialog is the finish one before pressing its right button.
		assertEquals(panel.getString(R.string.quest_finish_title), text(latestDialog(), R.id.title));
		latestDialog().findViewById(R.id.right_btn).performClick();
		idle();
		// Returns the view of the fragment now in the panel, the summary.
		return panelFragment(panel).getView();
	}

	private static LocationManager lm(PanelActivity panel) {
		return (LocationManager) panel.getSystemService(Context.LOCATION_SERVICE);
	}

	private static View row(ListView list, int i) {
		// Builds a fresh row from the adapter with no recycled view, so rows that are off screen
		// can be read too.
		return list.getAdapter().getView(i, null, list);
	}
}
