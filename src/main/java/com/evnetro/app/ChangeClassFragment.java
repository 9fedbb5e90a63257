/*
 * Lets the player pick one of three classes, and offers buttons to reach quest selection, the
 * outfit screen, the next background, or go back. Choosing a class stores it locally, then queues
 * two requests on one client: class details first, then equipment. The details reply updates the
 * top panel and stores the stats plus the armor and weapon set indexes. The equipment reply then
 * uses those indexes to pick items for the avatar, and the screen returns once the avatar has been
 * re-rendered.
 */
package com.evnetro.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeClassFragment extends Fragment
{
	/**
	 * Set from the class-details reply and read in the equipment reply; they carry the chosen sets
	 * from the first request to the second.
	 */
	int armor_index;
	int weapon_index;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.change_class, container, false);
		
		FontImport.setFont(getActivity(), v);
		
		LinearLayout layout_change_class1 = (LinearLayout) v.findViewById(R.id.layout_change_class1);
		layout_change_class1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ChangeClass(GOQConstants.PlayerClass.WARRIOR);
			}
		});
		
		LinearLayout layout_change_class2 = (LinearLayout) v.findViewById(R.id.layout_change_class2);
		layout_change_class2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ChangeClass(GOQConstants.PlayerClass.MAGE);
			}
		});
		
		LinearLayout layout_change_class3 = (LinearLayout) v.findViewById(R.id.layout_change_class3);
		layout_change_class3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ChangeClass(GOQConstants.PlayerClass.DRUID);
			}
		});
		
		Button pick_quest = (Button) v.findViewById(R.id.pick_quest);
		pick_quest.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GOQFragmentManager.switchFragmentPanel(getActivity(), new QuestSelectFragment());
			}
		});
		
		Button change_background = (Button) v.findViewById(R.id.change_background);
		change_background.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				((PanelActivity)getActivity()).nextBackground();
			}
		});
		
		Button change_class = (Button) v.findViewById(R.id.change_class);
		change_class.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GOQFragmentManager.goBack(getActivity());
			}
		});
		
		Button outfit = (Button) v.findViewById(R.id.outfit);
		outfit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GOQFragmentManager.switchFragmentPanel(getActivity(), new OutfitFragment2());
			}
		});
		
		return v;
	}
	
	private void ChangeClass(int selected_class)
	{
		StorageHelper.setSelectedClass(getActivity(), selected_class);
		
		// The avatar object comes from GOQStaticData and is modified in place, then stored back
		// there after the equipment reply.
		final GOQAvatar avatar = GOQStaticData.getAvatar();
		avatar.setOnRenderCompleteListener(new GOQAvatar.RenderCompleteListener()
		{
			@Override
			public void onRenderComplete(Bitmap result)
			{
				if(result!=null)
					GOQStaticData.setAvatarBitmap(result);
				// Going back happens even when rendering gives null; the previously stored bitmap
				// then stays.
				GOQFragmentManager.goBack(getActivity());
			}
		});
		final GOQClient client = new GOQClient(this);
		client.addToQueue(new GOQMethod().GetPlayerClassDetails(String.valueOf(selected_class)));
		client.addToQueue(new GOQMethod().GetEquipment(String.valueOf(selected_class)));
		
		// A final copy is needed because the anonymous listener below captures it, and the
		// parameter itself is not final.
		final int selected_class2 = selected_class;
		
		client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener()
		{
			@Override
			public void onRequestComplete(String method, String result)
			{
				if(method.equals("auth/GetPlayerClassDetails"))
				{
					try
					{
						JSONObject json = new JSONObject(result);
						int lvl = json.getInt("LEVEL");
						int exp = json.getInt("EXP");
						armor_index = json.getInt("ARMOR_SET");
						weapon_index = json.getInt("WEAPON_SET");
						
						((PanelActivity)getActivity()).UpdateTopPanel(lvl, selected_class2, exp, false);
						
						GOQStaticData.setPlayerStats(json);
					}
					catch (JSONException e)
					{
						CustomLog.ex(e);
					}
					// continueQueue runs after the try, so the equipment request goes out even if
					// the details reply failed to parse. The indexes are then left from before,
					// which is 0 on a fresh fragment.
					client.continueQueue();
				}
				else if(method.equals("auth/GetEquipment"))
				{
					try
					{
						JSONArray array = new JSONArray(result);
						// Armor and weapon are reset to 0 first, so a slot with no matching item
						// does not keep the previous class's item.
						avatar.setArmor(0);
						avatar.setWeapon(0);
						
						for(int i = 0; i < array.length(); i++)
						{
							JSONObject json = array.getJSONObject(i);
							int _index = json.getInt("_index");
							// Armor is tested first, so if both set indexes are equal the matching
							// item becomes armor only. Example: with armor_index 2 and
							// weapon_index 5, items with _index 2 and 5 set armor and weapon
							// respectively.
							if(_index == armor_index)
							{
								avatar.setArmor(json.getInt("ITEM_ID"));
							}
							else if(_index == weapon_index)
							{
								avatar.setWeapon(json.getInt("ITEM_ID"));
							}
						}
						
						GOQStaticData.setAvatar(avatar);
						avatar.RenderAvatar();
					}
					catch (JSONException e)
					{
						CustomLog.ex(e);
					}
				}
			}
		});
		client.sendQueue();
	}
}
