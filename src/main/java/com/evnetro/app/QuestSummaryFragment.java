package com.evnetro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This Fragments shows up quest rewards and comment. There is also an option
 * to go back to main screen or select next quest.
 */
public class QuestSummaryFragment extends Fragment {

	// To hold information about quest group user was running within
	QuestGroup group;

	// To hold string append at the end of fragment
	String desc;

	// Validator of quest validator
	QuestValidator validator;
	
	// Flag indicating if querry has been executed
	boolean querry_executed = false;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// local reference to created view
		final View v = inflater.inflate(R.layout.quest_summary, container,
				false);
		FontImport.setFont(getActivity(), v);

		// get the list view and add header
		
		final ListView quests_list = (ListView) v.findViewById(R.id.quests_list);
		
		// inflate header and add it to list
		View quest_summary_header = inflater.inflate(R.layout.quest_summary_header, null);
		quests_list.addHeaderView(quest_summary_header);


		// getting text views to display information
		TextView quest_name = (TextView) v.findViewById(R.id.quest_name);
		TextView summary_txt = (TextView) quest_summary_header.findViewById(R.id.summary_txt);
		TextView milestones_txt = (TextView) quest_summary_header.findViewById(R.id.milestones_txt);
		TextView coins_txt = (TextView) quest_summary_header.findViewById(R.id.coins_txt);
		

	
		// Get passed variables 
		group = (QuestGroup) getArguments().getSerializable("group");

		// Get class type for passed group
		quest_name.setText(group.getGroupName());
		final int player_class = group.getGroupClass();
		
		// Track at QUEST:END
		AnalyticsHelper.trackEvent(getClass().getSimpleName(), "QUEST", "END", group.getGroupName());

		MarkerWarehouse markers = (MarkerWarehouse) getArguments().getSerializable("stmMarkers");
		
		if (markers!=null)
		{
			DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
			GPXHelper.saveGPX("quest_"+df.format(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis()), SpaceTimeManager.generateGPXContent(markers, "imported from Game of Quests",GOQStaticData.getPlayerNickname(),group.getGroupName()));
		}

		// appending string desc to fill text views
		desc = "";
		for (String key : getArguments().keySet()) {
				
			if (key.equals("distance")) {
				desc+= "Distance: "+DataFormatter.getFormattedDistance(getActivity(),getArguments().getInt(key))+"\n";
			}
			else if (key.equals("time")) {
				desc+= "Time: "+DataFormatter.getFormattedTime(getArguments().getLong(key))+"\n";					
			}
		}
		
		summary_txt.setText(desc);
				

		// Creating client to send request to server
		final GOQClient client = new GOQClient(QuestSummaryFragment.this);

		// Catching on request complete event
		client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
			@Override
			public void onRequestComplete(String method, String result) {
				if (method.equals("auth/GetPlayerStatistics")) {

					// append player's statistics
					getArguments().putString("statistics", result);
					
					// create quest validator
					validator = new QuestValidator();

					// Validate quests
					validator.validateQuests(getArguments());
					
					desc+=	"Total exp added: "+String.valueOf(validator.getExpToAdd())+" XP\n";

					milestones_txt.setText(String
							.valueOf(validator.getMilestonesToAdd()));
					coins_txt
							.setText(String.valueOf(validator.getCoinsToAdd()));
					
					desc+="Quests finished:";
					
					summary_txt.setText(desc);
					quests_list.setAdapter(new QuestInfoAdapter(getActivity(), validator.getCompleted_quests()));
					
					if (!querry_executed)
					{
						if (validator.getMilestonesToAdd() > 0
								|| validator.getCoinsToAdd() > 0) {

							// add currency to a client
							client.addToQueue(new GOQMethod()
									.AddSubtractCurrency(String.valueOf(validator
											.getCoinsToAdd()), String
											.valueOf(validator
													.getMilestonesToAdd())));
						}

						// add player's experiences
						client.addToQueue(new GOQMethod().AddClassExp(String
								.valueOf(player_class), String
								.valueOf(validator.getExpToAdd())));

						
						// generate and add activity feed 
						client.addToQueue(new GOQMethod().RegisterActivity(
								String.valueOf(GOQConstants.ActivityFeedCategory.QUEST_COMPLETE),
								ActivitiesFeedHelper.generateQuestCompleteFeed(
										validator.getCompleted_quests(),
										getArguments())
										.toString()));
						
						// iterates through statistics to update in server
						for (NameValuePair stat : validator
								.getStatisticsToUpdate()) {

							// AddToPlayerStatistics for stats starting with T_
							if (stat.getName().startsWith("T_"))
								client.addToQueue(new GOQMethod().AddToPlayerStatistics(stat
										.getName(), stat.getValue()));

							// EditPlayerStatistics for stats starting with R_
							else if (stat.getName().startsWith("R_"))
								client.addToQueue(new GOQMethod().EditPlayerStatistics(stat
										.getName(), stat.getValue()));
						}
						
						// save quests as completed
						for (int i=0; i< validator.getCompleted_quests().size(); i++) {
							QuestModel quest = validator.getCompleted_quests().getQuest(i);
							client.addToQueue(new GOQMethod().SaveQuest(String.valueOf(quest.getQuestID())));
						}
						
					}
					
					
					client.continueQueue();
				}

				// Getting detailed information about player's class
				else if (method.equals("auth/GetPlayerClassDetails")) {

					try {
						JSONObject result_json = new JSONObject(result);

						int lvl = result_json.getInt("LEVEL");
						int exp = result_json.getInt("EXP");
						
						// Update Top panel in main screen if player is still
						// within the same class
						
						if (StorageHelper.getSelectedClass(getActivity()) == player_class)
						{
							if (validator.getExpToAdd()>0) 
							{
								((PanelActivity) getActivity()).UpdateTopPanel(
										lvl, player_class, exp, true);
								GOQStaticData.setPlayerStats(result_json);
							}
						}

					} catch (JSONException e) {
						CustomLog.ex(e);
					}
					
					client.continueQueue();

				} else if (method.equals("auth/RegisterActivity")) {
					
					client.continueQueue();
				} 
				else if (method.equals("auth/AddToPlayerStatistics")) {
					client.continueQueue();
				}
				else if (method.equals("auth/EditPlayerStatistics")) {
					client.continueQueue();
				}
				else if (method.equals("auth/SaveQuest")) {
					client.continueQueue();
				}
				
				else if (method.equals("auth/AddSubtractCurrency")) {

					// handles data acquired from client
					
					GOQStaticData.setMilestones(GOQStaticData.getMilestones()+validator.getMilestonesToAdd());
					
					GOQStaticData.setCoins(GOQStaticData.getCoins()+validator.getCoinsToAdd());
					
					client.continueQueue();
				} else if (method.equals("auth/AddClassExp")) {
					querry_executed = true;
					// get the information about player class statistics

					client.addToQueue(new GOQMethod()
							.GetPlayerClassDetails(String.valueOf(player_class)));
					
					client.continueQueue();
				}
				
				

			}
		});

		// start process of quest validation
		// this will give flags what to add/update on server

		// get player statistics
		client.sendRequest(new GOQMethod().GetPlayerStatistics());


		// Setting up button for homt
		final Button home_btn = (Button) v.findViewById(R.id.home_btn);
		home_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				GOQFragmentManager.goHome(getActivity());
			}
		});

		// Setting up button for outfits 
		final Button comment_btn = (Button) v.findViewById(R.id.comment_btn);
		comment_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// returns to the previous fragment
				GOQFragmentManager.goBack(getActivity());
				
				// loads up outfit2 fragment
				GOQFragmentManager.switchFragmentPanel(getActivity(), new OutfitFragment2());
				
			}
		});

		
		return v;
	}

}
