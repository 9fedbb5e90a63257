/*
 * Shows the player's friends as a list of nicknames fetched from the server, and routes taps to
 * other panels. onCreateView wires the row listener, then sends a GetFriends request. Its callback
 * stores the JSON array in a field and fills the list. The row listener later reads that same
 * field by position and opens FriendsInfoFragment with the chosen friend's JSON and isFriend set
 * to true.
 */
package com.evnetro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

// Lista de amigos de un jugador
public class FriendsFragment extends Fragment {
	
	/**
	 * Friends from the last GetFriends response. Row positions index into it, so it must keep the
	 * same order as the adapter's nickname list.
	 */
	JSONArray array;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		
		View v = inflater.inflate(R.layout.friends, container, false);  
		FontImport.setFont(getActivity(), v);
		final ListView friends_list = (ListView) v.findViewById(R.id.friends_list);
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				FriendsInfoFragment frag = new FriendsInfoFragment();
				Bundle args = new Bundle();
				try {
					// pos matches the array index because the list was built in array order;
					// tapping the third row, for example, sends the object at index 2.
					args.putString("json", array.getJSONObject(pos).toString());
				} catch (JSONException e) {
					CustomLog.ex(e);
				}
				args.putBoolean("isFriend", true);
				frag.setArguments(args);
				GOQFragmentManager.switchFragmentPanel(getActivity(), frag);			
			}
		};
		
		friends_list.setOnItemClickListener(listener);
		
		
		GOQClient client = new GOQClient(this);
		client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
			
			@Override
			public void onRequestComplete(String method, String result) {
				try {
					
					ArrayList<String> list = new ArrayList<String>();
					
					// The field is assigned before the loop. If a later object lacks NICKNAME, the
					// field already holds the new array while the list keeps its previous adapter.
					array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
				        list.add(array.getJSONObject(i).getString("NICKNAME"));
					}
					
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(FriendsFragment.this.getActivity(), R.layout.custom_list_item, list);
					friends_list.setAdapter(adapter);	
				} catch (JSONException e) {
					CustomLog.ex(e);
				}
			}
		});
        // The request is sent only after the listener is set, so the response always has a
        // callback to fill the list.
        client.sendRequest(new GOQMethod().GetFriends());
		
		Button search_friends_btn = (Button)v.findViewById(R.id.search_friends_btn);
		
		search_friends_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GOQFragmentManager.switchFragmentPanel(getActivity(), new FriendsAddFragment());
			}
		});
		
		
		Button invite_friend_btn = (Button)v.findViewById(R.id.invite_friend_btn);
		
		invite_friend_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GOQFragmentManager.goHome(getActivity());
			}
		});
		
		return v;
	}

}
