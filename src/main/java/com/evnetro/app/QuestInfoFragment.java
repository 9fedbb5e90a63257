/*
 * Shows the quests of the group passed in the "group" argument and lets the user start them. On
 * creation it queues two server calls, the server timestamp and then the quest list, and filters
 * the group against both before filling the list. The accept button stays hidden until that
 * filtered group has at least one quest. Pressing it chooses a tracking screen from the group
 * name, checks that GPS is on, and hands the filtered group to that screen; with GPS off it offers
 * a dialog that opens the location settings.
 */
package com.evnetro.app;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class QuestInfoFragment extends Fragment {

	QuestGroup group;
	long server_timestamp = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
		View v = inflater.inflate(R.layout.quest_info, container, false);
		
		FontImport.setFont(getActivity(), v);
		
		TextView quest_name = (TextView)v.findViewById(R.id.quest_name);
		
		group = (QuestGroup)getArguments().getSerializable("group");
		
		// A CHECK-IN group is titled with its first quest's name, so that group is expected to
		// hold at least one quest.
		if (!group.getGroupName().equals("CHECK-IN")) {
			quest_name.setText(group.getGroupName());
		} else {
			quest_name.setText(group.getQuest(0).getName());
		}
		
		final ListView quest_list = (ListView)v.findViewById(R.id.quests_list);
		
		final Button accept_quest = (Button)v.findViewById(R.id.accept_quest);
		accept_quest.setVisibility(View.GONE);
				
		//-- Get quests from the server ---------------------------------------
        final GOQClient client = new GOQClient(this);
        // The timestamp request is queued first because the quest filter needs it. The queue only
        // moves on when the listener calls continueQueue after storing the timestamp.
        client.addToQueue(new GOQMethod().GetServerTimestamp());
        client.addToQueue(new GOQMethod().GetQuests());
        client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
			@Override
			public void onRequestComplete(String method, String result) {
				if (method.equals("GetServerTimestamp")) {
					//-- Store server timestamp ---------------------------------------------------
					server_timestamp = Long.parseLong(result);
					
					client.continueQueue();
				} else if (method.equals("auth/GetQuests")) {
					// The filtered group replaces the field, so the click handler below passes on
					// the filtered group, not the argument.
					group = QuestFilter.filterQuestGroup(group, result, server_timestamp);
					
					quest_list.setAdapter(new QuestInfoAdapter(getActivity(), group));
					
					// An empty result leaves the list empty and the accept button hidden.
					if (group.size() > 0) {
						accept_quest.setVisibility(View.VISIBLE);
					}
				}
			}
        });
        
        client.sendQueue();
		
        accept_quest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment frag = null;
				// Names are matched by substring, and CYCLING uses the same tracking screen as
				// RUNNING. Any other name leaves frag null, which shows a toast, but only once GPS
				// is on.
				if (group.getGroupName().contains("RUNNING")) {
					frag = new QuestRunningFragment2();
				} else if (group.getGroupName().contains("CYCLING")) {
					frag = new QuestRunningFragment2(); // Reuse fragment
				} else if (group.getGroupName().contains("CHECK-IN")) {
					frag = new QuestCheckInFragment2();
				}
				
				// Check for GPS availability
		        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		        // GPS is checked before the fragment choice, so every group, CHECK-IN included,
		        // needs GPS enabled to go on.
		        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
		        	if (frag != null) {
		    			// Send analytics
		    			AnalyticsHelper.trackEvent(getClass().getSimpleName(), "QUEST", "BEGIN", group.getGroupName());
		    			
		    			Bundle b = new Bundle();
		    			b.putSerializable("group", group);
		    			frag.setArguments(b);
		    			
		    			GOQFragmentManager.switchFragmentPanel(getActivity(), frag);
		    		} else {
		    			Toast.makeText(getActivity(), "Not supported yet", Toast.LENGTH_SHORT).show();
		    		}
				} else {
					// Display error message to the user
					final GOQDialog dialog = new GOQDialog(getActivity());
					dialog.setTitle(getString(R.string.gps_disabled_title));
					dialog.setMessage(getString(R.string.gps_disabled_message));
					dialog.setLeftButton(getString(R.string.no), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setRightButton(getString(R.string.yes), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Redirect user to the location settings screen
					        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					});
					dialog.show();
				}
			}
		});
        
		return v;
	}
}
