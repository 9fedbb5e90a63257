package com.evnetro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * Fragment showing groups of quests with information about status and option
 * to start quest
 */
public class QuestSelectFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// local reference to created view
		final View v = inflater.inflate(R.layout.quest_select, container,
				false);
		FontImport.setFont(getActivity(), v);

		// get selected class for getting its quests
		int player_class = StorageHelper.getSelectedClass(getActivity());

		// Creating structure for group of quests
		
		final QuestCollection quest_col = new QuestCollection();

		// set up of quests list

		final ListView quests_list = (ListView) v.findViewById(R.id.quests_list);

		// Defining OnItemClickListner for a group of quests
		quests_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long id) {

				// load quest info fragment
				QuestInfoFragment frag = new QuestInfoFragment();
				Bundle args = new Bundle();
				args.putSerializable("group", quest_col.getQuestGroup(pos));
				frag.setArguments(args);
				GOQFragmentManager.switchFragmentPanel(getActivity(), frag);
			}
		});

		// check db and get quests list within selected class
		GOQDBHelper dbhelper = new GOQDBHelper(getActivity());

		JSONArray quests_array = dbhelper.getQuests(String
				.valueOf(player_class));

		try {
			// processing the array of quests
			for (int i = 0; i < quests_array.length(); i++) {
				
				// create a quest model
				QuestModel quest = new Gson().fromJson(
						quests_array.getJSONObject(i).toString(),
						QuestModel.class);
				
				// add quest to quest group
				quest_col.addQuestToGroup(quest);
			}

			// Binding data

			
			quests_list.setAdapter(new QuestSelectAdapter(getActivity(),
					quest_col));

		} catch (JSONException e) {
			CustomLog.ex(e);
		}

		// Setting up button to pick a quest
		final Button pick_quest = (Button) v.findViewById(R.id.pick_quest);
		pick_quest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// goes back to the previous fragment
				GOQFragmentManager.goBack(getActivity());
			}
		});

		// Setting up button to cange background
		final Button change_background = (Button) v
				.findViewById(R.id.change_background);
		change_background.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((PanelActivity) getActivity()).nextBackground();

			}
		});

		// Setting up button to change class
		final Button change_class = (Button) v.findViewById(R.id.change_class);
		change_class.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// loads up class select fragment
				GOQFragmentManager.switchFragmentPanel(getActivity(), new ChangeClassFragment());
			}
		});

		// Setting up button to change outfit
		final Button outfit = (Button) v.findViewById(R.id.outfit);
		outfit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// loads up outfit fragment
				GOQFragmentManager.switchFragmentPanel(getActivity(), new OutfitFragment2());
			}
		});

		return v;
	}
}
