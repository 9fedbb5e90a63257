/*
 * Main panel screen: shows the player's nickname and avatar from GOQStaticData, opens quest, class
 * and outfit screens in the panel area, cycles the PanelActivity background, and starts GOQService
 * when its isRunning flag is false. Tapping the avatar toggles a fullscreen mode that slides the
 * activity's top bar and the four buttons off screen and back. The buttons are kept in fields
 * because toggleFullscreen animates them after onCreateView, and the fragment must be hosted by
 * PanelActivity, since both the background button and the toggle cast the activity to it.
 */
package com.evnetro.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class MainWindowFragment extends Fragment {

    private Button change_background, change_class, outfit, pick_quest;
    /**
     * False means the bar and buttons are on screen; toggleFullscreen flips it after starting the
     * animations, and isAvatarFullscreen reports it.
     */
    private boolean isFullscreen = false;


    public MainWindowFragment(){

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.main_window, container, false);
        FontImport.setFont(getActivity(), v);

        pick_quest = (Button) v.findViewById(R.id.pick_quest);
        pick_quest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GOQFragmentManager.switchFragmentPanel(getActivity(), new QuestSelectFragment());
            }
        });

        change_class = (Button) v.findViewById(R.id.change_class);
        change_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GOQFragmentManager.switchFragmentPanel(getActivity(), new ChangeClassFragment());
            }
        });

        change_background = (Button) v.findViewById(R.id.change_background);
        change_background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                ((PanelActivity)getActivity()).nextBackground();
			}
		});

        outfit = (Button)v.findViewById(R.id.outfit);
        outfit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GOQFragmentManager.switchFragmentPanel(getActivity(), new OutfitFragment2());
            }
        });

        TextView player_name = (TextView)v.findViewById(R.id.player_name);
        player_name.setText(GOQStaticData.getPlayerNickname());

        ImageView player_image = (ImageView) v.findViewById(R.id.player_image);
        player_image.setImageBitmap(GOQStaticData.getAvatarBitmap());
        player_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the avatar tap, passing this class's simple name as both of the first two
                // arguments, before toggling.
                AnalyticsHelper.trackEvent(MainWindowFragment.this.getClass().getSimpleName(), MainWindowFragment.this.getClass().getSimpleName(), "CLICK", "Avatar click");
                toggleFullscreen();
            }
        });

        // Checked on every view creation, so the service is started only when its static flag
        // reports it is not running.
        if (!GOQService.isRunning) {
            getActivity().startService(new Intent(getActivity(), GOQService.class));
        }

        return v;
	}

    /**
     * Hiding sends pick_quest and change_background left, change_class and outfit right and the
     * top bar up; showing brings each view back from the opposite side.
     */
    public void toggleFullscreen() {
        CustomTransition customTransition = new CustomTransition();
        View top_bar = ((PanelActivity)getActivity()).getTopBar();
        if (isFullscreen) {
            customTransition.animateView(top_bar, CustomTransition.SLIDE_IN_DOWN, true);
            customTransition.animateView(pick_quest, CustomTransition.SLIDE_IN_RIGHT, true);
            customTransition.animateView(change_class, CustomTransition.SLIDE_IN_LEFT, true);
            customTransition.animateView(change_background, CustomTransition.SLIDE_IN_RIGHT, true);
            customTransition.animateView(outfit, CustomTransition.SLIDE_IN_LEFT, true);
            isFullscreen = false;
        } else {
            customTransition.animateView(top_bar, CustomTransition.SLIDE_OUT_UP, false);
            customTransition.animateView(pick_quest, CustomTransition.SLIDE_OUT_LEFT, false);
            customTransition.animateView(change_class, CustomTransition.SLIDE_OUT_RIGHT, false);
            customTransition.animateView(change_background, CustomTransition.SLIDE_OUT_LEFT, false);
            customTransition.animateView(outfit, CustomTransition.SLIDE_OUT_RIGHT, false);
            isFullscreen = true;
        }
    }

    public boolean isAvatarFullscreen() {
        return isFullscreen;
    }
}
