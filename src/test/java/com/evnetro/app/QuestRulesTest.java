/*
 * Checks the quest rules apart from the screens. QuestValidator is given a Bundle with a
 * QuestGroup, the stored statistics as JSON, the session's distance and time, and optionally a
 * MarkerWarehouse. The test then reads back the statistics to send, the completed quests and the
 * summed rewards. The helpers at the bottom build that Bundle, so each rule test states only the
 * class, distance, time and stored statistics. The other tests cover QuestFilter's cooldown
 * labels, SpaceTimeManager's best-window records and GPX output, QuestCollection's grouping, and
 * LocationHelper's fix handling against Robolectric's shadow LocationManager.
 */
package com.evnetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the quest screens rest on: validation, cooldowns, space-time records, GPX, grouping, GPS. */
@RunWith(RobolectricTestRunner.class)
public class QuestRulesTest {

	/**
	 * Stored statistics with every run and bike counter and record at zero, so a record quest
	 * finds no earlier record.
	 */
	static final String NONE = "{T_SESSIONS_RUN:0,T_DIST_RUN:0,R_LONGEST_DIST_RUN:0,R_1KM_RUN:0,R_12MIN_RUN:0,"
			+ "T_SESSIONS_BIKE:0,R_LONGEST_DIST_BIKE:0,R_10KM_BIKE:0}";
	/**
	 * One minute in milliseconds, the unit of the validator's time argument and of the T_TIME
	 * statistics: a 60000 ms session is sent as T_TIME_RUN=60000.
	 */
	static final long MIN = 60000;

	@Test
	public void validatorOnceAndSessionCountQuests() {
		// each session adds the class totals; a quest that counts adds its rewards
		QuestModel cooling = q("RUN_ONCE", "{DIST:10}", "", true);
		cooling.setNAforTime("2 min"); // under cooldown: never counts
		// Class 1 is running and the distance is 150 m. DIST:150 counts because 150 reaches it,
		// and DIST:151 misses by one metre. The cooling quest is skipped. The non-repeatable
		// record quest counts because NONE holds no record, and it adds R_LONGEST_DIST_RUN=150
		// after the three session totals.
		QuestValidator v = validate(1, 150, MIN, NONE, null, q("RUN_ONCE", "{DIST:150}", "", true), cooling,
				q("RUN_ONCE", "{DIST:151}", "", true), q("RUN_RECORD_DIST", "{}", "", false));
		assertEquals("T_SESSIONS_RUN=1 T_DIST_RUN=150 T_TIME_RUN=60000 R_LONGEST_DIST_RUN=150", names(v.getStatisticsToUpdate(), 0));
		assertEquals(2, v.getCompleted_quests().size());
		// Two counted quests at exp 10, milestones 2 and coins 3 each give 20, 4 and 6.
		assertEquals(20, v.getExpToAdd());
		assertEquals(4, v.getMilestonesToAdd());
		assertEquals(6, v.getCoinsToAdd());
		// Class 3 is cycling: the same three totals appear under the BIKE names, and with no
		// quests nothing follows them.
		assertEquals("T_SESSIONS_BIKE=1 T_DIST_BIKE=100 T_TIME_BIKE=60000", names(validate(3, 100, MIN, NONE, null).getStatisticsToUpdate(), 0));
		QuestModel ride = q("RIDE_ONCE", "{DIST:100}", "", true);
		// An empty string means the quest counted and sent nothing past the session totals; null
		// means it did not count.
		assertEquals("", check(3, ride, 100, NONE));
		assertNull(check(3, ride, 99, NONE));
		// x runs: this session must be the x-th
		QuestModel runs = q("RUN_MAKE_X_RUNS", "{RUNS:3}", "", false), rides = q("RIDE_MAKE_X_RIDES", "{RUNS:3}", "", false);
		// Two stored runs plus this one make the third, so RUNS:3 counts; with three stored this
		// would be the fourth and it fails.
		assertEquals("", check(1, runs, 0, "{T_SESSIONS_RUN:2}"));
		assertNull(check(1, runs, 0, "{T_SESSIONS_RUN:3}"));
		assertEquals("", check(3, rides, 0, "{T_SESSIONS_BIKE:2}"));
		assertNull(check(3, rides, 0, "{T_SESSIONS_BIKE:1}"));
		// distance over runs: the total is reached on an x-th run
		QuestModel steady = q("RUN_DIST_IN_RUNS", "{DIST:300,RUNS:2}", "", true);
		// The stored 200 m plus this 100 m reach DIST:300 on the second run; a third run, or 299 m
		// in total, both miss.
		assertEquals("", check(1, steady, 100, "{T_DIST_RUN:200,T_SESSIONS_RUN:1}"));
		assertNull(check(1, steady, 100, "{T_DIST_RUN:200,T_SESSIONS_RUN:2}"));
		assertNull(check(1, steady, 99, "{T_DIST_RUN:200,T_SESSIONS_RUN:1}"));
	}

	@Test
	public void validatorRecordAndCheckInQuests() {
		// record distance: the first one only without a record, the repeatable one only over one
		String old = "{R_LONGEST_DIST_RUN:120,R_LONGEST_DIST_BIKE:150}";
		QuestModel longest = q("RUN_RECORD_DIST", "{}", "", true), longestRide = q("RIDE_RECORD_DIST", "{}", "", true);
		// With no stored record the repeatable record quest does not count.
		assertNull(check(1, longest, 150, NONE));
		// Over the stored 120 m it counts and sends the new distance as the record.
		assertEquals("R_LONGEST_DIST_RUN=150", check(1, longest, 150, old));
		// The non-repeatable record quest fails once a record exists.
		assertNull(check(1, q("RUN_RECORD_DIST", "{}", "", false), 150, old));
		assertEquals("R_LONGEST_DIST_BIKE=151", check(3, longestRide, 151, old));
		// Equalling the stored 150 m is no record: the distance must be strictly longer.
		assertNull(check(3, longestRide, 150, old));

		// 100 m every 30 s: 300 m take 90 s, 2 min give 400 m
		MarkerWarehouse m = new MarkerWarehouse();
		for (int i = 0; i <= 10; i++) {
			// Marker arguments are the distance from the previous fix, latitude, longitude,
			// elevation and time in ms; the first fix carries no distance.
			m.add(new SpaceTimeManager.Marker(i == 0 ? 0 : 100, 50, 19, 0, i * 30000L));
		}
		String records = "{R_1KM_RUN:100000,R_12MIN_RUN:300,R_10KM_BIKE:80000}";
		QuestModel km = q("RUN_RECORD_DISTinTIME", "{DIST:300}", "R_1KM_RUN", true);
		QuestModel cooper = q("RUN_RECORD_TIME", "{TIME:120}", "R_12MIN_RUN", true);
		// The best 300 m on these markers is any three 30 s legs, 90000 ms. With no stored record
		// the non-repeatable quest counts and sends that time under the statistic named in the
		// quest's stats field.
		assertEquals("R_1KM_RUN=90000", check(1, q("RUN_RECORD_DISTinTIME", "{DIST:300}", "R_1KM_RUN", false), 1000, 5 * MIN, NONE, m));
		// The repeatable quest counts because 90000 ms beats the stored 100000 ms; a lower time is
		// the better record.
		assertEquals("R_1KM_RUN=90000", check(1, km, 1000, 5 * MIN, records, m));
		// A 299 m session cannot hold a 300 m stretch, so the quest fails whatever the markers
		// say.
		assertNull(check(1, km, 299, 5 * MIN, records, m));
		// 90000 ms is slower than the stored 80000 ms bike record.
		assertNull(check(3, q("RIDE_RECORD_DISTinTIME", "{DIST:300}", "R_10KM_BIKE", true), 1000, 5 * MIN, records, m));
		assertEquals("R_10KM_BIKE=90000", check(3, q("RIDE_RECORD_DISTinTIME", "{DIST:300}", "R_10KM_BIKE", false), 1000, 5 * MIN, NONE, m));
		// TIME:120 spans four legs, 400 m, which beats the stored 300 m.
		assertEquals("R_12MIN_RUN=400", check(1, cooper, 1000, 5 * MIN, records, m));
		// A 119 s session is shorter than the 120 s window, so no distance record is taken.
		assertNull(check(1, cooper, 1000, 2 * MIN - 1000, records, m));
		assertNull(check(1, q("RUN_RECORD_TIME", "{TIME:120}", "R_12MIN_RUN", false), 1000, 5 * MIN, records, m));

		// Check-in quests read the place and the checked_in flag from the Bundle instead of
		// distance and time. Class 2 sends no session totals, so the check-in statistic is the
		// whole list.
		for (boolean checkedIn : new boolean[] { true, false }) {
			Bundle args = args(2, "{}", null, q("CHECK_IN", "{PLACE:'movie_theater'}", "", true));
			args.putString("place", "movie_theater");
			args.putBoolean("checked_in", checkedIn);
			QuestValidator v = new QuestValidator();
			v.validateQuests(args);
			assertEquals(checkedIn ? "T_CHECKIN_MOVIE_THEATER=1" : "", names(v.getStatisticsToUpdate(), 0));
			assertEquals(checkedIn ? 1 : 0, v.getCompleted_quests().size());
		}
	}

	@Test
	public void filterMarksQuestsInTheirCategorysCooldown() {
		long now = 100000000L;
		String[] categories = { "RUNNING", "RUNNING", "CYCLING", "CHECK-IN", "CHECK-IN", "RUNNING" };
		// Quest i was saved savedAgo[i] ms before now. Quest 5 has no entry, and the entry for
		// quest 7 matches no quest in the group.
		long[] savedAgo = { 30000, 120000, 60000, 1800000, 7140000 };
		// Quest 0, run 30 s ago, still shows 2 min, while quest 1, run 120 s ago, shows none.
		// Quest 3, checked in 30 min ago, shows 2 h, and quest 4, at 119 min, shows 1 min. A null
		// label means the quest is available.
		String[] left = { "2 min", null, "1 min", "2 h", "1 min", null };
		QuestGroup group = new QuestGroup("MIXED", 1);
		StringBuilder saved = new StringBuilder("[{QUEST_ID:7,TIMESTAMP:" + now + "}");
		for (int i = 0; i < categories.length; i++) {
			group.addQuest(new Gson().fromJson("{_id:" + i + ",_cata:'" + categories[i] + "'}", QuestModel.class));
			if (i < savedAgo.length) {
				saved.append(",{QUEST_ID:" + i + ",TIMESTAMP:" + (now - savedAgo[i]) + "}");
			}
		}
		// The saved list is JSON and now is passed in, so the labels do not depend on the wall
		// clock.
		QuestFilter.filterQuestGroup(group, saved + "]", now);
		for (int i = 0; i < left.length; i++) {
			assertEquals("quest " + i, left[i], group.getQuest(i).getNAforTime());
		}
	}

	@Test
	public void spaceTimeRecordsStayInsideOneBoxAndGpxHasOneSegmentPerBox() {
		MarkerWarehouse m = new MarkerWarehouse();
		// An empty warehouse has no window to measure, so both records return -1.
		assertEquals(-1, SpaceTimeManager.getBestDistanceForFixedTime(m, 20000));
		assertEquals(-1, SpaceTimeManager.getBestTimeForFixedDistance(m, 100));
		int[] dists = { 0, 50, 50, 100 };
		for (int i = 0; i < dists.length; i++) {
			// Four fixes 10 s apart, carrying 0, 50, 50 and 100 m.
			m.add(new SpaceTimeManager.Marker(dists[i], 50 + i, 19, 200, i * 10000L));
		}
		// a pause opens a new box, and the first fix after it (across the pause) adds no distance
		m.pause();
		m.resume();
		for (int i = 0; i < 3; i++) {
			// After the pause come fixes at 100, 110 and 120 s; the 500 m on the first is the jump
			// across the pause.
			m.add(new SpaceTimeManager.Marker(i == 0 ? 500 : 60, 60, 19, 200, 100000 + i * 10000L));
		}
		// In the first box the best 20 s is 50 + 100 = 150 m, between 10 and 30 s. The second box
		// holds 120 m. A window that joined the boxes and counted the 500 m jump would beat both.
		assertEquals(150, SpaceTimeManager.getBestDistanceForFixedTime(m, 20000));
		// The last leg of the first box covers 100 m in 10 s, against 20 s for 120 m in the second
		// box.
		assertEquals(10000, SpaceTimeManager.getBestTimeForFixedDistance(m, 100));

		TimeZone zone = TimeZone.getDefault();
		// A default zone other than UTC shows whether the GPX times depend on it; the finally
		// block restores the zone for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
		try {
			String gpx = SpaceTimeManager.generateGPXContent(m, "Run & fun", "Rowan", "RUNNING");
			// Counting the opening tags gives one track segment per box.
			assertEquals(2, gpx.split("<trkseg>").length - 1);
			// times are UTC, as their Z says
			assertTrue(gpx, gpx.contains("<trkpt lat=\"51.0\" lon=\"19.0\"><ele>200.0</ele><time>1970-01-01T00:00:10Z</time></trkpt>"));
			// The ampersand in the track name is escaped for XML.
			assertTrue(gpx.contains("<name>Run &amp; fun</name>") && gpx.contains("<name>Rowan</name>") && gpx.contains("<type>RUNNING</type>"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void collectionGroupsByCategoryWithEachCheckInApart() {
		QuestCollection c = new QuestCollection();
		String[] categories = { "RUNNING", "CHECK-IN", "RUNNING", "CHECK-IN", "CYCLING" };
		for (int i = 0; i < categories.length; i++) {
			// Class IDs 1 to 5 follow the list order, so a group's class shows which quest set it.
			c.addQuestToGroup(new Gson().fromJson("{_id:" + i + ",_classID:" + (i + 1) + ",_cata:'" + categories[i] + "'}", QuestModel.class));
		}
		// The two running quests share one group, each check-in quest gets its own, and cycling
		// makes the fourth.
		assertEquals(4, c.size());
		assertEquals(2, c.getQuestGroup(0).getQuest(1).getQuestID());
		// The RUNNING group keeps class 1 from its first quest, not 3 from its second.
		assertEquals(1, c.getQuestGroup(0).getGroupClass());
		assertEquals(3, c.getQuestGroup(2).getQuest(0).getQuestID());
		assertEquals(1, c.getQuestGroup(2).size());
		assertEquals("CYCLING", c.getQuestGroup(3).getGroupName());
		// Groups keep the order in which their categories first appear, so CYCLING, seen last, is
		// at index 3.
		assertEquals(5, c.getQuestGroup(3).getGroupClass());
	}

	@Test
	public void locationHelperDropsInaccurateFixesAndPassesFixesOnlyWhileRunning() {
		// A started activity gives the helper a context whose LocationManager is Robolectric's
		// shadow.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		final List<String> heard = new ArrayList<String>();
		LocationHelper helper = new LocationHelper(activity);
		helper.setLocationHelperListener(new LocationHelper.LocationHelperListener() {
			public void onLocationChanged(Location l) { heard.add("fix " + l.getLatitude()); }
			public void onTimerTick() { heard.add("tick"); }
			public void onGpsEnabled() {}
			public void onGpsDisabled() { heard.add("disabled"); }
			public void onGpsSignalLost() { heard.add("lost"); }
		});
		helper.requestLocationUpdates(LocationHelper.PROVIDER_GPS, false);
		QuestTest.clock(6); // no fix yet: no signal to lose
		// A fix with 50.5 m accuracy is dropped and the helper keeps waiting; the next, at 50 m,
		// is accepted, so the limit includes 50.
		QuestTest.fix(lm, 50.0, 19.0, 50.5f);
		assertEquals(LocationHelper.WAITING, helper.getGpsStatus());
		QuestTest.fix(lm, 50.001, 19.0, 50);
		assertEquals(LocationHelper.UPDATING, helper.getGpsStatus());
		QuestTest.fix(lm, 50.002, 19.0, 5); // not running: held back
		helper.resumeUpdates();
		QuestTest.fix(lm, 50.003, 19.0, 5);
		// Two seconds while running give two ticks; the two seconds after the pause give none.
		QuestTest.clock(2);
		helper.pauseUpdates();
		QuestTest.clock(2);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		AppTest.idle();
		// The first accepted fix is passed on even before resume, but 50.002 is not. The six
		// silent seconds before any fix raised no signal-lost.
		assertEquals("[fix 50.001, fix 50.003, tick, tick, disabled]", heard.toString());
		assertEquals(LocationHelper.DISABLED, helper.getGpsStatus());
		helper.removeUpdates();

		// autostart: the first fix starts the run
		LocationHelper auto = new LocationHelper(activity);
		// With autostart on, the helper is not running until a fix arrives.
		auto.requestLocationUpdates(LocationHelper.PROVIDER_GPS, true);
		// GPS is enabled again because the first half of the test left the provider off.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertFalse(auto.isServiceRunning());
		QuestTest.fix(lm, 50.01, 19.0, 5);
		assertTrue(auto.isServiceRunning());
	}

	// helpers

	private static int nextId = 1;

	/** A quest as the app reads it from the database (rewards: exp 10, MS 2, coins 3). */
	static QuestModel q(String type, String params, String stats, boolean repeatable) {
		// Gson fills the model's underscore fields directly, and _repeatable is written as a
		// string. nextId gives each quest built during the run a distinct id.
		return new Gson().fromJson("{_id:" + nextId++ + ",_type:'" + type + "',_params:\"" + params + "\",_stats:'" + stats
				+ "',_repeatable:'" + repeatable + "',_exp:10,_mstone:2,_coins:3}", QuestModel.class);
	}

	static Bundle args(int classId, String statistics, MarkerWarehouse markers, QuestModel... quests) {
		// The group's class ID decides the statistic names: in the tests above, 1 gives the RUN
		// names and 3 the BIKE names.
		QuestGroup group = new QuestGroup("GROUP", classId);
		for (QuestModel q : quests) {
			group.addQuest(q);
		}
		Bundle args = new Bundle();
		// These are the keys the validator reads; markers may be null when no quest needs them.
		args.putSerializable("group", group);
		args.putString("statistics", statistics);
		args.putSerializable("stmMarkers", markers);
		return args;
	}

	static QuestValidator validate(int classId, int distance, long time, String statistics, MarkerWarehouse markers, QuestModel... quests) {
		Bundle args = args(classId, statistics, markers, quests);
		args.putInt("distance", distance);
		args.putLong("time", time);
		QuestValidator v = new QuestValidator();
		v.validateQuests(args);
		return v;
	}

	/** null when the quest does not count, else the statistics it sends beyond the session totals. */
	static String check(int classId, QuestModel quest, int distance, String statistics) {
		// Uses a one-minute session with no markers.
		return check(classId, quest, distance, MIN, statistics, null);
	}

	static String check(int classId, QuestModel quest, int distance, long time, String statistics, MarkerWarehouse markers) {
		QuestValidator v = validate(classId, distance, time, statistics, markers, quest);
		// Skips the first three entries, the session count, distance and time totals, so only what
		// the quest itself sends is left.
		return v.getCompleted_quests().size() == 0 ? null : names(v.getStatisticsToUpdate(), 3);
	}

	static String names(List<NameValuePair> stats, int from) {
		StringBuilder out = new StringBuilder();
		// With from set to 0 every entry is kept; entries join as name=value with single spaces,
		// so an empty list gives an empty string.
		for (NameValuePair p : stats.subList(from, stats.size())) {
			out.append(out.length() > 0 ? " " : "").append(p.getName()).append('=').append(p.getValue());
		}
		return out.toString();
	}
}
