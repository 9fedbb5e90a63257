/*
 * Shows a menu panel with two mode tiles and three navigation buttons. The tiles each open a new
 * OutfitFragment whose only argument is eq_mode, set to BACKPACK or MARKET. The quest and class
 * buttons call goBack and then switch the panel to their own fragment, while the outfit button
 * only calls goBack.
 */
package com.evnetro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class OutfitModeSelectFragment extends Fragment {
	
	LinearLayout layout_eq_mode1;
	LinearLayout layout_eq_mode2;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.outfit_mode_select, container, false);
        FontImport.setFont(getActivity(), v);
        
        layout_eq_mode1 = (LinearLayout) v.findViewById(R.id.layout_eq_mode1);
		// Backpack tile. A fresh fragment and Bundle are made on each click.
		layout_eq_mode1.setOnClickListener(new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			OutfitFragment frag = new OutfitFragment();
			Bundle args = new Bundle();
			args.putInt("eq_mode", GOQConstants.Outfit.BACKPACK);
			frag.setArguments(args);
			GOQFragmentManager.switchFragmentPanel(getActivity(), frag);
		}
		});
		
		layout_eq_mode2 = (LinearLayout) v.findViewById(R.id.layout_eq_mode2);
		// Market tile. Same steps as the backpack tile, but with MARKET as the mode.
		layout_eq_mode2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OutfitFragment frag = new OutfitFragment();
				Bundle args = new Bundle();
				args.putInt("eq_mode", GOQConstants.Outfit.MARKET);
				frag.setArguments(args);
				GOQFragmentManager.switchFragmentPanel(getActivity(), frag);
			}
		});
		
		Button pick_quest = (Button) v.findViewById(R.id.pick_quest);
		pick_quest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// goBack runs before the new panel is switched in.
				GOQFragmentManager.goBack(getActivity());
				GOQFragmentManager.switchFragmentPanel(getActivity(), new QuestClassSelectFragment());
			}
		});
		
		Button change_class = (Button) v.findViewById(R.id.change_class);
		change_class.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GOQFragmentManager.goBack(getActivity());
				GOQFragmentManager.switchFragmentPanel(getActivity(), new ChangeClassFragment());
			}
		});
		
		Button outfit = (Button) v.findViewById(R.id.outfit);
		outfit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the other two buttons, this one opens nothing new.
				GOQFragmentManager.goBack(getActivity());
			}
		});
		
		return v;
	}
}
