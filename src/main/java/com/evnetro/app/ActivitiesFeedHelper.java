/*
 * Converts between activity-feed JSON and display text. prepareList parses a JSON array of feed
 * entries into HTML-styled lines, one per entry that parses, each starting with its date and
 * followed by text chosen by CATEGORY. generateQuestCompleteFeed builds the CONTENT object for a
 * completed quest group, using the same keys that the quest-complete branch of the parser reads
 * back.
 */
package com.evnetro.app;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesFeedHelper
{
	public static ArrayList<Spanned> prepareList(Context context, String result)
	{
		ArrayList<Spanned> list = new ArrayList<Spanned>();
		try
		{
			list = prepareListInternal(context, result);
		}
		catch (JSONException e)
		{
			CustomLog.ex(e);
		}
		// On a top-level parse failure the exception is logged and an empty list is returned,
		// never null.
		return list;
	}

	private static ArrayList<Spanned> prepareListInternal(Context context, String result) throws JSONException
	{
		ArrayList<Spanned> list = new ArrayList<Spanned>();
		JSONArray array = new JSONArray(result);
		for(int i = 0; i < array.length(); i++)
		{
			// Each entry has its own try, so one malformed entry is logged and skipped while the
			// others still appear.
			try
			{
				JSONObject json = array.getJSONObject(i);
				int category = json.getInt("CATEGORY");
				// CONTENT arrives as a string holding JSON, so it is parsed a second time.
				JSONObject content = new JSONObject(json.getString("CONTENT"));
				String activity = "";
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long timestamp = json.getLong("TIMESTAMP");

				Calendar calendar = Calendar.getInstance();
				// TIMESTAMP is taken as milliseconds since the epoch and shown in the device's
				// default time zone.
				calendar.setTimeInMillis(timestamp);

				activity += dateFormat.format(calendar.getTime()) + "<br>";

				if(category == GOQConstants.ActivityFeedCategory.NEW_FRIENDSHIP)
				{
					activity += "<b>" + content.getString("NICK1") + "</b> "
							+ context.getString(R.string.and) + " <b>" + content.getString("NICK2")
							+ "</b> " + context.getString(R.string.activity_feed_1);
				}
				else if(category == GOQConstants.ActivityFeedCategory.LEVEL_UP)
				{
					activity += "<b>" + content.getString("NICKNAME") + "</b> "
							+ context.getString(R.string.has_leveled_up_to) + " <b>Level "
							+ content.getString("LEVEL_NEW") + "</b>";
				}
				else if(category == GOQConstants.ActivityFeedCategory.QUEST_COMPLETE)
				{
					GOQDBHelper goqdbHelper = new GOQDBHelper(context);
					String quest_category = content.getString("QUEST_CATEGORY");
					JSONArray completed_quests = content.getJSONArray("QUESTS");
					int q;
					// Quest categories are matched by substring in this order, so a name
					// containing both RUNNING and CYCLING is treated as running.
					if(quest_category.contains("RUNNING"))
					{
						activity += "<b>" + content.getString("NICKNAME") + "</b> "
								+ context.getString(R.string.has_run) + " <b>"
								+ DataFormatter.getFormattedDistance(context, content.getInt("DISTANCE")) + "</b> "
								+ context.getString(R.string.in) + " <b>"
								+ DataFormatter.getFormattedTime(content.getLong("TIME"))
								+ "</b><br>" + context.getString(R.string.completed_quests);
						for(int u=0; u<completed_quests.length(); u++)
						{
							q = completed_quests.getInt(u);
							// Html.fromHtml collapses the newline as whitespace; the <br> is what
							// breaks the line. Each quest ID is looked up in the local database
							// for its display name.
							activity += "\n<br>" + goqdbHelper.getQuestByID(q)
									.getString("_name");
						}
					}
					else if(quest_category.contains("CHECK-IN"))
					{
						activity += "<b>" + content.getString("NICKNAME") + "</b> "
								+ context.getString(R.string.has_checked_in) + " <b>"
								+ content.getString("PLACE_NAME") + "</b>";
					}
					else if(quest_category.contains("CYCLING"))
					{
						activity += "<b>" + content.getString("NICKNAME") + "</b> "
								+ context.getString(R.string.has_ridden) + " <b>"
								+ DataFormatter.getFormattedDistance(context, content.getInt("DISTANCE")) + "</b> "
								+ context.getString(R.string.in) + " <b>"
								+ DataFormatter.getFormattedTime(content.getLong("TIME"))
								+ "</b><br>" + context.getString(R.string.completed_quests);
						for(int u=0; u<completed_quests.length(); u++)
						{
							q = completed_quests.getInt(u);
							activity += "\n<br>" + goqdbHelper.getQuestByID(q)
									.getString("_name");
						}
					}
				}
				// Any CATEGORY or quest category not matched above still adds an entry with only
				// its date line.
				list.add(Html.fromHtml(activity));
			}
			catch (JSONException e)
			{
				CustomLog.ex(e);
			}
		}

		return list;
	}
	
	public static JSONObject generateQuestCompleteFeed(QuestGroup questGroup, Bundle args)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject = generateQuestCompleteFeedInternal(questGroup, args);
		}
		catch (JSONException e)
		{
			CustomLog.ex(e);
		}
		return jsonObject;
	}

	private static JSONObject generateQuestCompleteFeedInternal(QuestGroup questGroup, Bundle args) throws JSONException
	{
		JSONArray completed_quests = new JSONArray();
		for(int i = 0; i < questGroup.size(); i++)
		{
			completed_quests.put(questGroup.getQuest(i).getQuestID());
		}

		JSONObject content = new JSONObject();
		content.put("NICKNAME", GOQStaticData.getPlayerNickname());
		content.put("QUEST_CATEGORY", questGroup.getGroupName());
		content.put("QUESTS", completed_quests);

		// RUNNING and CYCLING groups carry the distance and time from args, and CHECK-IN groups
		// carry the place. Any other group name gets only the nickname, category and quest IDs.
		if(questGroup.getGroupName().contains("RUNNING") || questGroup.getGroupName().contains("CYCLING"))
		{
			content.put("DISTANCE", args.getInt("distance"));
			content.put("TIME", args.getLong("time"));
		}
		else if(questGroup.getGroupName().contains("CHECK-IN"))
		{
			content.put("PLACE", args.getString("place"));
			// The place name is URL-encoded with the one-argument URLEncoder.encode, which uses
			// the platform default charset.
			content.put("PLACE_NAME", URLEncoder.encode(args.getString("place_name")));
		}
		return content;
	}
}
