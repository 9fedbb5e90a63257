package com.evnetro.app;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestValidator {

	private ArrayList<NameValuePair> statisticsToUpdate = new ArrayList<NameValuePair>();

	private int expToAdd = 0;

	private int milestonesToAdd = 0;

	private int coinsToAdd = 0;

	private QuestGroup completed_quests;

	public void validateQuests(Bundle args) {



		// get the group that was started by user
		QuestGroup group = (QuestGroup) args.getSerializable("group");

		// add increment statistics for running and biking
		if (group.getGroupClass() == GOQConstants.PlayerClass.WARRIOR) {

			addStatisticsToUpdate("T_SESSIONS_RUN", "1");
			addStatisticsToUpdate("T_DIST_RUN",
					String.valueOf(args.getInt("distance")));
			addStatisticsToUpdate("T_TIME_RUN",
					String.valueOf(args.getLong("time")));

		} else if (group.getGroupClass() == GOQConstants.PlayerClass.DRUID) {

			addStatisticsToUpdate("T_SESSIONS_BIKE", "1");
			addStatisticsToUpdate("T_DIST_BIKE",
					String.valueOf(args.getInt("distance")));
			addStatisticsToUpdate("T_TIME_BIKE",
					String.valueOf(args.getLong("time")));
		}

		// create a new quest group for completed quests
		completed_quests = new QuestGroup(group.getGroupName(),
				group.getGroupClass());

		// processing the quests from quest group
		for (int i = 0; i < group.size(); i++) {

			// get the quests from group
			QuestModel quest = group.getQuest(i);

			// validating quest
			try {
				if (validateQuest(quest, args)) {
					expToAdd += quest.getExp();
					milestonesToAdd += quest.getMilestones();
					coinsToAdd += quest.getCoins();
					completed_quests.addQuest(quest);
				}
			} catch (JSONException e) {
				CustomLog.ex(e);
			}
		}

	}

	public ArrayList<NameValuePair> getStatisticsToUpdate() {
		return statisticsToUpdate;
	}

	public int getExpToAdd() {
		return expToAdd;
	}

	public int getMilestonesToAdd() {
		return milestonesToAdd;
	}

	public int getCoinsToAdd() {
		return coinsToAdd;
	}

	public QuestGroup getCompleted_quests() {
		return completed_quests;
	}

	// adding statistics to update
	private void addStatisticsToUpdate(String key, String value) {
		statisticsToUpdate.add(new BasicNameValuePair(key, value));
	}

	// function validating successful quest completion
	private boolean validateQuest(QuestModel quest, Bundle args)
			throws JSONException {

		// quests with NAforTime set are never validated
		if (quest.getNAforTime() != null) 
			return false;

		// Get information about subcategory
		String subcategory = quest.getSubCategory();
		JSONObject params = null;

		// get player statistics
		JSONObject statistics = new JSONObject(args.getString("statistics"));

		// get parameters from quest, skipped for CHECK_IN quest
		if (!subcategory.equals("CHECK_IN")) {
			params = new JSONObject(quest.getParams());
		}

		// CHECK_IN quest details
		if (subcategory.equals("CHECK_IN")) {

			// validated only if user checked in
			if (args.getBoolean("checked_in")) {

				// add check-in statistics for the place
				addStatisticsToUpdate("T_CHECKIN_"
						+ args.getString("place").toUpperCase(Locale.US), "1");

				return true;
			}
		}

		// RUN_ONCE quest details
		else if (subcategory.equals("RUN_ONCE")) {

			// Criterias from quest definition
			int DIST = params.getInt("DIST");

			// User data from session
			int distance = args.getInt("distance");

			// Check validation
			if (distance >= DIST)
				return true;
		}

		// RUN_DIST_IN_RUNS quest details
		else if (subcategory.equals("RUN_DIST_IN_RUNS")) {

			// calculate distance run including current session
			int total_distance = statistics.getInt("T_DIST_RUN")
					+ args.getInt("distance");

			// increment total sessions run
			int total_sessions = statistics.getInt("T_SESSIONS_RUN") + 1;

			// distance and runs from quest definition
			int DIST = params.getInt("DIST");
			int RUNS = params.getInt("RUNS");

			// validate if total distance run is reached at the specified
			// amount of runs
			if (total_distance >= DIST && total_sessions > 0
					&& total_sessions % RUNS == 0)
				return true;

		}

		// RUN_MAKE_X_RUNS quest details
		else if (subcategory.equals("RUN_MAKE_X_RUNS")) {

			// increment total sessions run
			int total_sessions = statistics.getInt("T_SESSIONS_RUN") + 1;

			// RUNS parameter from quest definition
			int RUNS = params.getInt("RUNS");

			// Check if specified amount of sessions was reached
			if (total_sessions == RUNS)
				return true;

		}

		// RUN_RECORD_DIST quest details
		else if (subcategory.equals("RUN_RECORD_DIST")) {

			// get record from statistics
			int record_longest_dist_run = statistics
					.getInt("R_LONGEST_DIST_RUN");

			// get distance from user session
			int distance = args.getInt("distance");

			// break a record if distance is longer
			if (distance > record_longest_dist_run) {

				if (quest.isRepeatable()) {

					// if quest is not first quest then max distance has to be
					// greater than 0
					if (record_longest_dist_run > 0) {
						addStatisticsToUpdate("R_LONGEST_DIST_RUN",
								String.valueOf(distance));
						return true;
					}

				} else // if not repeatable - then never has to be run before
				if (record_longest_dist_run == 0) {

					addStatisticsToUpdate("R_LONGEST_DIST_RUN",
							String.valueOf(distance));
					return true;
				}

			}

		}

		// RUN_RECORD_DISTinTIME quest details
		else if (subcategory.equals("RUN_RECORD_DISTinTIME")) {

			// get the record based on subcategory defined statistic name
			int stat_value = statistics.getInt(quest.getStats());

			// get markers from user session and calculate best time for fixed
			// distance
			MarkerWarehouse stmMarkers = (MarkerWarehouse) args
					.getSerializable("stmMarkers");
			long DIST = params.getLong("DIST");
			long record = SpaceTimeManager.getBestTimeForFixedDistance(
					stmMarkers, DIST);

			// check if current distance reaches the fixed distance
			if (args.getInt("distance") >= DIST) {

				// if more than once - compare with record
				if (quest.isRepeatable()) {

					// best time has to beat the stored record
					if (stat_value > 0 && record < stat_value) {

						// add modified statistic
						addStatisticsToUpdate(quest.getStats(),
								String.valueOf(record));
						return true;
					}

				} else
				// if not repeatable - then never has to be run before
				if (stat_value == 0) {

					// add statistic
					addStatisticsToUpdate(quest.getStats(),
							String.valueOf(record));
					return true;
				}
			}

		}

		// RUN_RECORD_TIME quest details
		else if (subcategory.equals("RUN_RECORD_TIME")) {

			// get the record based on subcategory defined statistic name
			int stat_value = statistics.getInt(quest.getStats());

			MarkerWarehouse stmMarkers = (MarkerWarehouse) args
					.getSerializable("stmMarkers");
			long TIME = params.getLong("TIME") * 1000;

			long record = SpaceTimeManager.getBestDistanceForFixedTime(
					stmMarkers, TIME);

			// check if current time reaches the fixed time
			if (args.getLong("time") >= TIME) {

				// if more than once - compare with record
				if (quest.isRepeatable()) {

					// best distance has to beat the stored record
					if (stat_value > 0 && record > stat_value) {

						// add modified statistic
						addStatisticsToUpdate(quest.getStats(),
								String.valueOf(record));
						return true;
					}

				} else
					// if not repeatable - then never has to be run before
					if (stat_value == 0) {

					// add statistic
					addStatisticsToUpdate(quest.getStats(),
							String.valueOf(record));
					return true;
				}
			}

		}

		// RIDE_ONCE quest details
		else if (subcategory.equals("RIDE_ONCE")) {

			// Criterias from quest definition
			int DIST = params.getInt("DIST");

			// User data from session
			int distance = args.getInt("distance");

			// Check validation
			if (distance >= DIST)
				return true;

		}

		// RIDE_MAKE_X_RIDES quest details
		else if (subcategory.equals("RIDE_MAKE_X_RIDES")) {

			// increment total sessions run
			int total_sessions = statistics.getInt("T_SESSIONS_BIKE") + 1;

			// RUNS parameter from quest definition
			int RUNS = params.getInt("RUNS");

			// Check if specified amount of sessions was reached
			if (total_sessions == RUNS)
				return true;

		}

		// RIDE_RECORD_DIST quest details
		else if (subcategory.equals("RIDE_RECORD_DIST")) {

			// get record from statistics
			int record_longest_dist_bike = statistics
					.getInt("R_LONGEST_DIST_BIKE");

			// get distance from user session
			int distance = args.getInt("distance");

			// break a record if distance is longer
			if (distance > record_longest_dist_bike) {

				if (quest.isRepeatable()) {

					// if quest is not first quest then max distance has to be
					// greater than 0
					if (record_longest_dist_bike > 0) {
						addStatisticsToUpdate("R_LONGEST_DIST_BIKE",
								String.valueOf(distance));
						return true;
					}

				} else // if not repeatable - then never has to be run before
				if (record_longest_dist_bike == 0) {

					addStatisticsToUpdate("R_LONGEST_DIST_BIKE",
							String.valueOf(distance));
					return true;
				}

			}

		}

		// RIDE_RECORD_DISTinTIME quest details
		else if (subcategory.equals("RIDE_RECORD_DISTinTIME")) {

			// get the record based on subcategory defined statistic name
			int stat_value = statistics.getInt(quest.getStats());

			// get markers from user session and calculate best time for fixed
			// distance
			MarkerWarehouse stmMarkers = (MarkerWarehouse) args
					.getSerializable("stmMarkers");
			long DIST = params.getLong("DIST");
			long record = SpaceTimeManager.getBestTimeForFixedDistance(
					stmMarkers, DIST);

			// check if current distance reaches the fixed distance
			if (args.getInt("distance") >= DIST) {

				// if more than once - compare with record
				if (quest.isRepeatable()) {

					// best time has to beat the stored record
					if (stat_value > 0 && record < stat_value) {

						// add modified statistic
						addStatisticsToUpdate(quest.getStats(),
								String.valueOf(record));
						return true;
					}

				} else
				// if not repeatable - then never has to be run before
				if (stat_value == 0) {

					// add statistic
					addStatisticsToUpdate(quest.getStats(),
							String.valueOf(record));
					return true;
				}
			}

		}

		// if not validated by any subcategory
		return false;
	}

}
