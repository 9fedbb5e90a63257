/*
 * First avatar-creation step: two tappable layouts act as a single choice of gender.
 * SwitchSelection highlights one of them and stores 1 or 2 in selected_gender. Next passes that
 * value to CreateAvatarRaceFragment under "gender". Back finishes the host activity.
 */
package com.evnetro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.Serializable;

public class CreateAvatarGenderFragment extends Fragment implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    LinearLayout layout_gender1;
    LinearLayout layout_gender2;
    
    /**
     * 0 means nothing chosen yet. It is reset in onCreateView, so a recreated view starts
     * unselected.
     */
    int selected_gender;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_avatar_gender, container, false);
        FontImport.setFont(getActivity(), v);

        selected_gender = 0;

        layout_gender1 = (LinearLayout)v.findViewById(R.id.layout_gender1);
        layout_gender1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchSelection(1);
            }
        });
        layout_gender2 = (LinearLayout)v.findViewById(R.id.layout_gender2);
        layout_gender2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchSelection(2);
            }
        });
        
        // Back Button
        Button button1 = (Button) v.findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        
        // Next Button
        Button button2 = (Button) v.findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next is blocked with a toast until one of the layouts has been tapped.
                if(selected_gender == 0) {
                	Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.choose_gender) , Toast.LENGTH_SHORT).show();
                } else {
                    CreateAvatarRaceFragment frag = new CreateAvatarRaceFragment();
                    Bundle args = new Bundle();
                    // The race step compares this value with the GOQConstants.PlayerGender
                    // constants to pick its images.
                    args.putInt("gender", selected_gender);
                    frag.setArguments(args);
                    GOQFragmentManager.switchFragmentPanel(getActivity(), frag);
                }
            }
        });

        return v;
    }
    
    /**
     * Clears both backgrounds, then highlights the chosen layout. An index other than 1 or 2
     * leaves both plain but is still stored.
     */
    public void SwitchSelection(int index) {
        // Clear
        layout_gender1.setBackgroundResource(R.drawable.button_white);
        layout_gender2.setBackgroundResource(R.drawable.button_white);

        // Select
        if(index == 1) {
            layout_gender1.setBackgroundResource(R.drawable.button_white_pressed);
        } else if(index == 2) {
            layout_gender2.setBackgroundResource(R.drawable.button_white_pressed);
        }

        selected_gender = index;
    }
}
