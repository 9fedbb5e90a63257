/*
 * Final avatar-creation step. It renders an avatar from the gender, race and skin chosen earlier
 * and lets the user pick hair, hair color, ears, face, facial hair and body through a column of
 * SpinnerCustomView rows. Each row's listener writes its choice into the shared GOQAvatar and
 * re-renders. The render listener then puts the resulting bitmap into the image view. Finish
 * queues SetAppearance and FirstLoginUpdate on one GOQClient, sends the second only after the
 * first completes, and opens PanelActivity when the last reply arrives.
 */
package com.evnetro.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class CreateAvatarCustomizeFragment extends Fragment {

    /**
     * The rows are fields so the reset button can reach them. view_f_hair stays null when the
     * facial hair row is not built.
     */
    SpinnerCustomView view_hair;
    SpinnerCustomView view_hair_color;
    SpinnerCustomView view_ears;
    SpinnerCustomView view_face;
    SpinnerCustomView view_f_hair;
    SpinnerCustomView view_body;

    boolean isZoomed = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_avatar_customize,
                container, false);
        FontImport.setFont(getActivity(), v);

        // Values come from the previous step's arguments; a missing key reads as 0.
        int gender = getArguments().getInt("gender");
        int race = getArguments().getInt("race");
        int skin = getArguments().getInt("skin");

        final GOQAvatar avatar = new GOQAvatar(getActivity());

        final ImageView player_image = (ImageView) v.findViewById(R.id.player_image);
        // Clears the image until the first render completes.
        player_image.setImageBitmap(null);
        player_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the portrait flips the avatar's zoom state and redraws it.
                avatar.toggleRenderZoomed();
                avatar.RenderAvatar();
            }
        });

        // These are applied before the first RenderAvatar call and before the option lists are
        // generated.
        avatar.setSkin(skin);
        avatar.setGender(gender);
        avatar.setRace(race);

        avatar.setOnRenderCompleteListener(new GOQAvatar.RenderCompleteListener() {
            @Override
            public void onRenderComplete(Bitmap result) {
                player_image.setImageBitmap(result);
            }
        });
        avatar.RenderAvatar();

        // Positional result: indices 0 to 5 are hair, hair color, ears, face, facial hair and
        // body, each cast unchecked to ArrayList<String>.
        Object[] avatarArrays = avatar.generateAvatarArrays();

        LinearLayout customize_views = (LinearLayout) v.findViewById(R.id.customize_views);

        ArrayList<String> hair_array = (ArrayList<String>) avatarArrays[0];
        view_hair = new SpinnerCustomView(getActivity(), hair_array);
        view_hair.setOnSelectedItemChangedListener(new SpinnerCustomView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(int pos) {
                // Spinner positions are 0-based while avatar values are 1-based, so position 0
                // sets hair 1. The same offset applies to every row below.
                avatar.setHair(pos+1);
                avatar.RenderAvatar();
            }
        });
        customize_views.addView(view_hair);
        // With one option or none there is nothing to choose, so the row is hidden. It is still
        // added to the layout and still reset by button1.
        if(hair_array.size() <= 1) {
            view_hair.setVisibility(View.GONE);
        }

        ArrayList<String> hair_color_array = (ArrayList<String>) avatarArrays[1];
        view_hair_color = new SpinnerCustomView(getActivity(), hair_color_array);
        view_hair_color.setOnSelectedItemChangedListener(new SpinnerCustomView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(int pos) {
                avatar.setHairColor(pos+1);
                avatar.RenderAvatar();
            }
        });
        customize_views.addView(view_hair_color);
        if(hair_color_array.size() <= 1) {
            view_hair_color.setVisibility(View.GONE);
        }

        ArrayList<String> ears_array = (ArrayList<String>) avatarArrays[2];
        view_ears = new SpinnerCustomView(getActivity(), ears_array);
        view_ears.setOnSelectedItemChangedListener(new SpinnerCustomView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(int pos) {
                avatar.setEars(pos+1);
                avatar.RenderAvatar();
            }
        });
        customize_views.addView(view_ears);
        if(ears_array.size() <= 1) {
            view_ears.setVisibility(View.GONE);
        }

        ArrayList<String> face_array = (ArrayList<String>) avatarArrays[3];
        view_face = new SpinnerCustomView(getActivity(), face_array);
        view_face.setOnSelectedItemChangedListener(new SpinnerCustomView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(int pos) {
                avatar.setFace(pos+1);
                avatar.RenderAvatar();
            }
        });
        customize_views.addView(view_face);
        if(face_array.size() <= 1) {
            view_face.setVisibility(View.GONE);
        }

        // Facial hair only for male humans and dwarfs
        if((race == GOQConstants.PlayerRace.HUMAN || race == GOQConstants.PlayerRace.DWARF) && gender == GOQConstants.PlayerGender.MALE) {
            // Index 4 is read only for this race and gender combination. Otherwise view_f_hair
            // stays null, and the avatar keeps whatever facial hair value it already holds.
            ArrayList<String> f_hair_array = (ArrayList<String>) avatarArrays[4];
            view_f_hair = new SpinnerCustomView(getActivity(), f_hair_array);
            view_f_hair.setOnSelectedItemChangedListener(new SpinnerCustomView.OnSelectedItemChangedListener() {
                @Override
                public void onSelectedItemChanged(int pos) {
                    avatar.setFacialHair(pos+1);
                    avatar.RenderAvatar();
                }
            });
            customize_views.addView(view_f_hair);
            if(f_hair_array.size() <= 1) {
                view_f_hair.setVisibility(View.GONE);
            }
        }

        ArrayList<String> body_array = (ArrayList<String>) avatarArrays[5];
        view_body = new SpinnerCustomView(getActivity(), body_array);
        view_body.setOnSelectedItemChangedListener(new SpinnerCustomView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(int pos) {
                avatar.setBody(pos+1);
                avatar.RenderAvatar();
            }
        });
        customize_views.addView(view_body);
        if(body_array.size() <= 1) {
            view_body.setVisibility(View.GONE);
        }

        // Reset Button
        Button button1 = (Button) v.findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves every row back to its first option. The null check covers the facial hair
                // row, which exists only for some avatars.
                view_hair.setSelection(0);
                view_hair_color.setSelection(0);
                view_ears.setSelection(0);
                view_face.setSelection(0);
                view_body.setSelection(0);
                if(view_f_hair != null) {
                    view_f_hair.setSelection(0);
                }
            }
        });

        // Finish Button
        Button button2 = (Button) v.findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                final GOQClient client = new GOQClient(CreateAvatarCustomizeFragment.this);
                // Every attribute is sent as a string, in this order: body, face, ears, race,
                // gender, hair, hair color, facial hair, skin.
                client.addToQueue(new GOQMethod().SetAppearance(String.valueOf(avatar.getBody()), String.valueOf(avatar.getFace()), String.valueOf(avatar.getEars()),
                        String.valueOf(avatar.getRace()), String.valueOf(avatar.getGender()), String.valueOf(avatar.getHair()), String.valueOf(avatar.getHairColor()),
                        String.valueOf(avatar.getFacialHair()), String.valueOf(avatar.getSkin())));
                
                // First Login Update
                client.addToQueue(new GOQMethod().FirstLoginUpdate());
                
                // sendQueue starts with SetAppearance. Its reply calls continueQueue to send
                // FirstLoginUpdate, so the two requests run strictly one after the other.
                client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
                    @Override
                    public void onRequestComplete(String method, String result) {
                        if(method.equals("auth/SetAppearance")) {
                            // Send Next Request (First Login Update)
                            client.continueQueue();
                        } else if(method.equals("auth/FirstLoginUpdate")) {
                            // Start The Panel Activity
                            Intent intent = new Intent(getActivity(), PanelActivity.class);
                            // The creation activity is finished before PanelActivity starts, and
                            // the default transition is replaced with a fade.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            getActivity().finish();
                            startActivity(intent);
                            getActivity().overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
                        }
                    }
                });
                
                client.sendQueue();
            }
        });

        return v;
    }
}
