/*
 * Marks the quests in a group as temporarily unavailable. For each quest, it finds the matching
 * QUEST_ID entry in a JSON array. When server_timestamp minus that entry's TIMESTAMP is below the
 * category's wait time, the remaining time is stored on the quest as text. The group is changed in
 * place and also returned.
 */
package com.evnetro.app;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestFilter {

	private static final int CYCLING_QUEST_NA_TIME = 120000; //2 min
	private static final int RUNNING_QUEST_NA_TIME = 120000; //2 min
	/**
	 * 7200000 is in the same milliseconds as the constants above, which makes it 2 h.
	 */
	private static final int CHECKIN_QUEST_NA_TIME = 7200000;
	
	public static QuestGroup filterQuestGroup(QuestGroup group, String getQuestsResult, long server_timestamp) {
		
		try {
			return filter(group, getQuestsResult, server_timestamp);
		} catch (JSONException e) {
			CustomLog.ex(e);
		}
		
		// On a parse error the group is returned with whatever marks were set before the error.
		return group;
		
	}
	
	private static QuestGroup filter(QuestGroup group, String getQuestsResult, long server_timestamp) throws JSONException {
		
		JSONArray json_quests = new JSONArray(getQuestsResult);
		
		for (int i=0;i<group.size();i++) {
			QuestModel quest = group.getQuest(i);

			for (int u=0;u<json_quests.length();u++) {

				JSONObject jsonObject = json_quests.getJSONObject(u);

				if (jsonObject.getInt("QUEST_ID") == quest.getQuestID()) {
					
					long timestamp = jsonObject.getLong("TIMESTAMP");
					long difference = server_timestamp - timestamp;
					
					// A category matching none of RUNNING, CHECK-IN or CYCLING keeps 0, so it is
					// marked only when the timestamp is ahead of server time.
					int NA_time = 0;
					
					if (quest.getCategory().contains("RUNNING")) {
						NA_time = RUNNING_QUEST_NA_TIME;
					} else if (quest.getCategory().contains("CHECK-IN")) {
						NA_time = CHECKIN_QUEST_NA_TIME;
					} else if (quest.getCategory().contains("CYCLING")) {
						NA_time = CYCLING_QUEST_NA_TIME;
					}
					
					// For a CHECK-IN quest 1800000 ms after its entry, 5400000 ms remain and the
					// label is "2 h"; break stops at the first entry that blocks the quest.
					if (difference < NA_time) {
						quest.setNAforTime(formatNaTime(NA_time - difference));
						break;
					}
					
				}
			}
		}
		
		return group;
	}
	
	private static String formatNaTime(long millis) {
		
		// millis/1000 is long division, so the seconds are already whole before ceil. Under an
		// hour the time rounds up to minutes: 90000 ms gives 90 s, which gives "2 min".
		double time = millis/1000;
		String format;
	
		if (time < 3600) {
			format =  String.valueOf((int) Math.ceil(time/60)) + " min";
		} else {
			format =  String.valueOf((int)Math.ceil(time/3600)) + " h";
		}
		
		return format;
	}
}
