/*
 * Lets the player pick one of three skin colours for a new avatar, then forwards that choice with
 * the received gender and race to the customisation step. onCreateView reads gender and race from
 * the fragment arguments, fills the three panels with race-specific pictures and labels, and wires
 * each panel to SwitchSelection. SwitchSelection highlights the tapped panel and records its index
 * in selected_skin. The Next button reads that field, so the choice made by tapping is what
 * travels on.
 */
package com.evnetro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CreateAvatarSkinFragment extends Fragment {

	/**
	 * Index of the chosen panel, 1 to 3; 0 means nothing has been picked yet and makes the Next
	 * button refuse to continue.
	 */
	int selected_skin;
	LinearLayout layout_skin1;
	LinearLayout layout_skin2;
	LinearLayout layout_skin3;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.create_avatar_skin, container, false);
		FontImport.setFont(getActivity(), v);
		
		// Reset each time the view is created, so a recreated view starts with no choice even if
		// one was made before.
		selected_skin = 0;
		
		// Kept final so the Next handler can copy them unchanged into the next fragment's
		// arguments.
		final int gender = this.getArguments().getInt("gender");
		final int race = this.getArguments().getInt("race"); 
		
		ImageView image_skin1 = (ImageView) v.findViewById(R.id.image_skin1);
		TextView text_skin1 = (TextView) v.findViewById(R.id.text_skin1);
		layout_skin1 =(LinearLayout) v.findViewById(R.id.layout_skin1);
		layout_skin1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SwitchSelection(1);
			}
		});
		
		ImageView image_skin2 = (ImageView) v.findViewById(R.id.image_skin2);
		TextView text_skin2 = (TextView) v.findViewById(R.id.text_skin2);
		layout_skin2 =(LinearLayout) v.findViewById(R.id.layout_skin2);
		layout_skin2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SwitchSelection(2);
			}
		});
		
		ImageView image_skin3 = (ImageView) v.findViewById(R.id.image_skin3);
		TextView text_skin3 = (TextView) v.findViewById(R.id.text_skin3);
		layout_skin3 =(LinearLayout) v.findViewById(R.id.layout_skin3);
		layout_skin3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SwitchSelection(3);
			}
		});
		
		// Button back
		Button button1 = (Button) v.findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GOQFragmentManager.goBack(getActivity());
			}
		});

		// Button Next
		Button button2 = (Button) v.findViewById(R.id.button2);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no choice made, only a short toast appears and the screen stays where it
				// is.
				if(selected_skin == 0) {
			    	 Toast.makeText(getActivity().getApplicationContext(),
					 getResources().getString(R.string.choose_skin_color), Toast.LENGTH_SHORT).show();
		    	}
		    	else {
		    		
		    		CreateAvatarCustomizeFragment frag = new CreateAvatarCustomizeFragment();
		    		
		    		Bundle args = new Bundle();
		    		// Keys read by CreateAvatarCustomizeFragment. The skin value is the panel
		    		// index 1 to 3, not a colour, so its meaning depends on race: index 3 is pale
		    		// for humans, green for elves and light for dwarves.
		    		args.putInt("skin", selected_skin);
		    		args.putInt("gender", gender);
		    		args.putInt("race", race);

		    		frag.setArguments(args);
		    		
		    		GOQFragmentManager.switchFragmentPanel(getActivity(), frag);
		    	}
			}
		});
		
		// Panel contents depend on race. A race value that matches none of the three branches
		// leaves the images and labels as the layout defines them.
		if(race == GOQConstants.PlayerRace.HUMAN) {
			image_skin1.setImageResource(R.drawable.skin_dark);
			text_skin1.setText(R.string.skin_dark);
			image_skin2.setImageResource(R.drawable.skin_light);
			text_skin2.setText(R.string.skin_light);
			image_skin3.setImageResource(R.drawable.skin_pale);
			text_skin3.setText(R.string.skin_pale);
		}
		else if(race == GOQConstants.PlayerRace.ELF) {
			image_skin1.setImageResource(R.drawable.skin_dark);
			text_skin1.setText(R.string.skin_dark);
			image_skin2.setImageResource(R.drawable.skin_light);
			text_skin2.setText(R.string.skin_light);
			image_skin3.setImageResource(R.drawable.skin_green);
			text_skin3.setText(R.string.skin_green);
		}
		else if(race == GOQConstants.PlayerRace.DWARF) {
			image_skin1.setImageResource(R.drawable.skin_dark);
			text_skin1.setText(R.string.skin_dark);
			image_skin2.setImageResource(R.drawable.skin_brown);
			text_skin2.setText(R.string.skin_brown);
			image_skin3.setImageResource(R.drawable.skin_light);
			text_skin3.setText(R.string.skin_light);
		}
		
		return v;
	}

	/**
	 * Clears the highlight from all three panels first, so only one can ever look pressed, then
	 * marks the tapped one. An index outside 1 to 3 leaves no panel highlighted but is still
	 * stored.
	 */
	public void  SwitchSelection(int index) {

		layout_skin1.setBackgroundResource(R.drawable.button_white);
		layout_skin2.setBackgroundResource(R.drawable.button_white);
		layout_skin3.setBackgroundResource(R.drawable.button_white);
		
		if(index == 1) layout_skin1.setBackgroundResource(R.drawable.button_white_pressed);
		else if(index == 2) layout_skin2.setBackgroundResource(R.drawable.button_white_pressed);
		else if(index == 3) layout_skin3.setBackgroundResource(R.drawable.button_white_pressed);

		selected_skin = index;
		
	}
	
}
