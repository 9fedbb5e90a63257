/*
 * Second avatar-creation step. It receives the gender, shows three race options with their names
 * and gender-specific images, and tracks one selection from 1 to 3. Tapping a layout calls
 * SwitchSelection, which updates the highlight and selected_race. Next forwards gender and race to
 * CreateAvatarSkinFragment, and Back returns through GOQFragmentManager.goBack.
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

public class CreateAvatarRaceFragment extends Fragment {
    
    LinearLayout layout_race1;
    LinearLayout layout_race2;
    LinearLayout layout_race3;
    
    /**
     * 0 means no race chosen; it is reset each time the view is created.
     */
    int selected_race;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_avatar_race, container, false);
        FontImport.setFont(getActivity(), v);
        
        selected_race = 0;
        
        // Declared final so the Next button's listener can capture it and pass it on unchanged.
        final int gender = getArguments().getInt("gender");

        ImageView image_race1 = (ImageView) v.findViewById(R.id.image_race1);
        TextView text_race1 = (TextView)v.findViewById(R.id.text_race1);
        layout_race1 = (LinearLayout)v.findViewById(R.id.layout_race1);
        layout_race1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchSelection(1);
            }
        });
        
        ImageView image_race2 = (ImageView) v.findViewById(R.id.image_race2);
        TextView text_race2 = (TextView)v.findViewById(R.id.text_race2);
        layout_race2 = (LinearLayout)v.findViewById(R.id.layout_race2);
        layout_race2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchSelection(2);
            }
        });
        
        ImageView image_race3 = (ImageView) v.findViewById(R.id.image_race3);
        TextView text_race3 = (TextView)v.findViewById(R.id.text_race3);
        layout_race3 = (LinearLayout)v.findViewById(R.id.layout_race3);
        layout_race3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchSelection(3);
            }
        });
        
        // Back Button
        Button button1 = (Button) v.findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GOQFragmentManager.goBack(getActivity());
            }
        });
        
        // Next Button
        Button button2 = (Button) v.findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next is refused with a toast until a race layout has been tapped.
                if(selected_race == 0) {
                	Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.choose_race) , Toast.LENGTH_SHORT).show();
                } else {
                    CreateAvatarSkinFragment frag = new CreateAvatarSkinFragment();
                    Bundle args = new Bundle();
                    args.putInt("gender", gender);
                    // Index 1, 2 or 3 maps to the human, elf or dwarf layout labeled below. The
                    // customize step compares race with the GOQConstants.PlayerRace constants.
                    args.putInt("race", selected_race);
                    frag.setArguments(args);
                    GOQFragmentManager.switchFragmentPanel(getActivity(), frag);
                }
            }
        });
        
        // Race names
        text_race1.setText(R.string.human);
        text_race2.setText(R.string.elf);
        text_race3.setText(R.string.dwarf);
        
        // Race images by gender
        if(gender == GOQConstants.PlayerGender.MALE) {
            image_race1.setImageResource(R.drawable.human);
            image_race2.setImageResource(R.drawable.elf);
            image_race3.setImageResource(R.drawable.dwarf);
        } else if(gender == GOQConstants.PlayerGender.FEMALE) {
            image_race1.setImageResource(R.drawable.human_f);
            image_race2.setImageResource(R.drawable.elf_f);
            image_race3.setImageResource(R.drawable.dwarf_f);
        }

        return v;
    }
    
    /**
     * Clears all three backgrounds before highlighting the chosen one, so only one ever looks
     * selected. An index outside 1 to 3 clears them all but is still stored.
     */
    public void SwitchSelection(int index) {
        // Clear
        layout_race1.setBackgroundResource(R.drawable.button_white);
        layout_race2.setBackgroundResource(R.drawable.button_white);
        layout_race3.setBackgroundResource(R.drawable.button_white);
        
        // Select
        if(index == 1) {
            layout_race1.setBackgroundResource(R.drawable.button_white_pressed);
        } else if(index == 2) {
            layout_race2.setBackgroundResource(R.drawable.button_white_pressed);
        } else if(index == 3) {
            layout_race3.setBackgroundResource(R.drawable.button_white_pressed);
        }
        
        selected_race = index;
    }
}
