/*
 * Shows one player's profile and drives a single action button whose meaning depends on the
 * relationship. The caller passes the player's JSON under "json" and a flag under "isFriend", and
 * onCreateView parses the nickname and UID into fields that every later request and the message
 * button use. For a friend, the button removes the friend and an activity feed is loaded;
 * otherwise the feed is hidden and the outbox is queried to choose between inviting and
 * cancelling. Each setActionFriend_ method relabels the same button and replaces its click
 * listener. Each request's completion callback calls the next method, so the button cycles between
 * states without rebuilding the view.
 */
package com.evnetro.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsInfoFragment extends Fragment {
	
	/**
	 * The one action button whose label and click listener the setActionFriend_ methods swap.
	 */
	Button action_friend_btn;
	/**
	 * Target UID for every request this fragment sends. It stays null if the "json" argument
	 * cannot be parsed.
	 */
	String friend_uid;
	String friend_nickname;
	JSONObject stats;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		
		View v = inflater.inflate(R.layout.friends_info, container, false);  
		FontImport.setFont(getActivity(), v);
		
		final boolean isFriend = getArguments().getBoolean("isFriend");
		TextView friend = (TextView)v.findViewById(R.id.friend);
		
		
		try {
			
			stats = new JSONObject(getArguments().getString("json"));
			friend_nickname = stats.getString("NICKNAME");
			friend.setText(friend_nickname);
			// Must be set before the requests below are built, since each of them passes
			// friend_uid.
			friend_uid = stats.getString("UID");
			
		} catch (JSONException e) {
			CustomLog.ex(e);
		}
		
		
		action_friend_btn = (Button)v.findViewById(R.id.action_friend_btn);
		
		final ListView activities_feed_list = (ListView)v.findViewById(R.id.activities_feed_list);
		
		
		if (isFriend) {
			
			setActionFriend_Remove();
			activities_feed_list.setVisibility(View.VISIBLE);
			
			GOQClient client = new GOQClient(this);
			client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
				
				@Override
				public void onRequestComplete(String method, String result) {
					
					
					// The raw response is turned into styled lines and shown in the centered list
					// item layout.
					ArrayList<Spanned> list = ActivitiesFeedHelper.prepareList(getActivity(), result);
				
					
					ArrayAdapter<Spanned> adapter = new ArrayAdapter<Spanned>(FriendsInfoFragment.this.getActivity().getApplicationContext(), R.layout.custom_list_item_centered, list);
					activities_feed_list.setAdapter(adapter);	
					
					
				}
			});			
			client.sendRequest(new GOQMethod().GetActivitiesOfFriend(friend_uid));
			
		}
		else {
			
			activities_feed_list.setVisibility(View.GONE);
			
			// Until the outbox response arrives, the button keeps its layout text and has no
			// listener set by this code.
			CheckOutboxInvitations();

		}
		

		
		Button send_message_btn = (Button)v.findViewById(R.id.send_message_btn);
		send_message_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MessengerDialog.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("uid_sender", friend_uid);
				intent.putExtra("nick_sender", friend_nickname);
				startActivity(intent);
			}
		});
		
		return v;
	}
	
	
	/**
	 * Comprueba las invitaciones enviadas del usuario a otros.
	 * Si es uno de ellos puede anular la invitación, en otro caso
	 * "Invitar amigo"
	 */
	private void CheckOutboxInvitations() {
		GOQClient client = new GOQClient(this);
		client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
			
			
			@Override
			public void onRequestComplete(String method, String result) {
				// Starts false, so an empty outbox, no match, or a parse error before a match all
				// end in the invite state. For example, with receivers "a" and "b" and friend_uid
				// "b", the second entry sets Cancel and the loop stops.
				boolean invitation_sent = false;
				try {
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						if (array.getJSONObject(i).getString("UID_RECEIVER").equals(friend_uid)) {
							invitation_sent = true;
							setActionFriend_Cancel();
							break;
						}
					}
				} catch (JSONException e) {
					CustomLog.ex(e);
				}
				if (!invitation_sent) {
					setActionFriend_Add();
				}

			}
		});
		client.sendRequest(new GOQMethod().GetOutboxInvitations());
	}
	
	
	
	/**
	 * Establece la función de invitar amigo.
	 */
	private void setActionFriend_Add() {
		action_friend_btn.setText(getString(R.string.invite_friend));
		
		action_friend_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Para llevar el registro de actividad del jugador
				AnalyticsHelper.trackEvent(this.getClass().getSimpleName(), this.getClass().getSimpleName(), "CLICK", "Invite a friend");
	
				GOQClient client = new GOQClient(FriendsInfoFragment.this);
				client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
					
					@Override
					public void onRequestComplete(String method, String result) {					
						// The response body is not inspected; any completion switches the button
						// to Cancel.
						setActionFriend_Cancel();	
					}
				});			
				client.sendRequest(new GOQMethod().SendInvitation(friend_uid));
				
			}
		});
	}
	
	
	/**
	 * Establece la función de cancelar la invitación.
	 */
	private void setActionFriend_Cancel() {
		action_friend_btn.setText(getString(R.string.cancel_invite));
		
		action_friend_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Para llevar el registro de actividad del jugador
				AnalyticsHelper.trackEvent(this.getClass().getSimpleName(), this.getClass().getSimpleName(), "CLICK", "Cancel invite");
	
				GOQClient client = new GOQClient(FriendsInfoFragment.this);
				client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
					
					@Override
					public void onRequestComplete(String method, String result) {					
						// Completion of the cancel request returns the button to the invite state.
						setActionFriend_Add();
					}
				});			
				client.sendRequest(new GOQMethod().RemoveInvitation(friend_uid));
				
			}
		});
	}
	
	
	/**
	 * Establece la función de eliminar al amigo.
	 */
	private void setActionFriend_Remove() {
		action_friend_btn.setText(getString(R.string.remove_friend));
		
		action_friend_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Para llevar el registro de actividad del jugador
				AnalyticsHelper.trackEvent(this.getClass().getSimpleName(), this.getClass().getSimpleName(), "CLICK", "Remove friend");
	
				GOQClient client = new GOQClient(FriendsInfoFragment.this);
				client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
					
					@Override
					public void onRequestComplete(String method, String result) {					
						// After removal the player is offered an invitation, but the activity feed
						// list stays visible.
						setActionFriend_Add();	
					}
				});			
				client.sendRequest(new GOQMethod().RemoveFriend(friend_uid));
				
			}
		});
	}

}
