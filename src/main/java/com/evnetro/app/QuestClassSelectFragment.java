/*
 * Quest menu panel. Each of the three class panels opens QuestSelectFragment, passing the matching
 * GOQConstants.PlayerClass value under "class". Three buttons leave this panel through goBack; two
 * of them then open the change-class panel or the outfit-mode panel. All of the logic sits in
 * onCreateView, and the fields only keep the views found there.
 */
package com.evnetro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class QuestClassSelectFragment extends Fragment {

	int selected_quest_class;
	
	LinearLayout layout_quest_class1;
	LinearLayout layout_quest_class2;
	LinearLayout layout_quest_class3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.quest_class_select, container, false);

		FontImport.setFont(getActivity(), v);
		
		layout_quest_class1 = (LinearLayout) v.findViewById(R.id.layout_quest_class1);
		// The three panel listeners differ only in the class constant they pass.
		layout_quest_class1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QuestSelectFragment frag = new QuestSelectFragment();
            	Bundle args = new Bundle();
				// The chosen class travels as an int under the "class" key.
				args.putInt("class", GOQConstants.PlayerClass.WARRIOR);
				frag.setArguments(args);
				
                // Switches panels without calling goBack, unlike the three buttons below.
                GOQFragmentManager.switchFragmentPanel(getActivity(), frag);
			}
		});
		
		layout_quest_class2 = (LinearLayout) v.findViewById(R.id.layout_quest_class2);
		layout_quest_class2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QuestSelectFragment frag = new QuestSelectFragment();
            	Bundle args = new Bundle();
				args.putInt("class", GOQConstants.PlayerClass.MAGE);
				frag.setArguments(args);
				
                GOQFragmentManager.switchFragmentPanel(getActivity(), frag);
			}
		});
		
		layout_quest_class3 = (LinearLayout) v.findViewById(R.id.layout_quest_class3);
		layout_quest_class3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QuestSelectFragment frag = new QuestSelectFragment();
            	Bundle args = new Bundle();
				args.putInt("class", GOQConstants.PlayerClass.DRUID);
				frag.setArguments(args);
				
                GOQFragmentManager.switchFragmentPanel(getActivity(), frag);
			}
		});
		
		Button pick_quest = (Button) v.findViewById(R.id.pick_quest);
		pick_quest.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to the previous panel without opening another one.
				GOQFragmentManager.goBack(getActivity());
			}
		});
		
		Button change_class = (Button) v.findViewById(R.id.change_class);
		change_class.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GOQFragmentManager.goBack(getActivity());
				// The new panel is opened after goBack, the same order the outfit button uses.
				GOQFragmentManager.switchFragmentPanel(getActivity(), new ChangeClassFragment());
			}
		});
		
		Button outfit = (Button) v.findViewById(R.id.outfit);
		outfit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GOQFragmentManager.goBack(getActivity());
				GOQFragmentManager.switchFragmentPanel(getActivity(), new OutfitModeSelectFragment());
			}
		});
		
		return v;
	}

}
