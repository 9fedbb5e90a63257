/*
 * Builds the player search screen. The search button sends the typed text as a LookForFriends
 * request through a GOQClient. The reply, a JSON array of player objects, is kept in array and
 * turned into a list of their NICKNAME values. Tapping a row takes the object at the same index,
 * serialises it into FriendsInfoFragment's arguments with isFriend false, and switches the panel
 * to it.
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
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Finds players by nickname. A tapped player opens FriendsInfoFragment, which offers an
 * invitation.
 */
public class FriendsAddFragment extends Fragment {

	/**
	 * Last search result; list row i is entry i.
	 */
	JSONArray array;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.friends_add, container, false);
		FontImport.setFont(getActivity(), v);

		final EditText search_txt = (EditText) v.findViewById(R.id.search_txt);
		final ListView players_list = (ListView) v.findViewById(R.id.players_list);

		players_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				FriendsInfoFragment frag = new FriendsInfoFragment();
				Bundle args = new Bundle();
				try {
					// The row position indexes array directly, which matches because the list rows
					// are built in order from the same reply. On a JSONException the error is
					// logged and the fragment still opens, without a json argument.
					args.putString("json", array.getJSONObject(pos).toString());
				} catch (JSONException e) {
					CustomLog.ex(e);
				}
				args.putBoolean("isFriend", false);
				frag.setArguments(args);
				GOQFragmentManager.switchFragmentPanel(getActivity(), frag);
			}
		});

		final GOQClient client = new GOQClient(this);
		client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
			@Override
			public void onRequestComplete(String method, String result) {
				ArrayList<String> list = new ArrayList<String>();
				try {
					// array is replaced by each reply, so a tap always reads the latest search.
					array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						list.add(array.getJSONObject(i).getString("NICKNAME"));
					}
				} catch (JSONException e) {
					CustomLog.ex(e);
				}
				// A new adapter is set on every reply, so an empty array, or a parse failure
				// before the first row, leaves the list empty.
				players_list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.custom_list_item, list));
			}
		});

		Button search_btn = (Button) v.findViewById(R.id.search_btn);
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				client.sendRequest(new GOQMethod().LookForFriends(String.valueOf(search_txt.getText())));
			}
		});

		return v;
	}
}
