/*
 * Shows one outfit item from its fragment arguments and gives it a single action button whose
 * meaning depends on eq_mode. In backpack mode it asks the server which index the class holds in
 * the weapon or armour slot to label the button equip or unequip; each click then sends a set
 * request and updates the shared avatar. In market mode it shows the cost and the milestone
 * balance, confirms with a dialog, then queues a subtract request followed by an add request.
 * After a purchase the fragment switches itself to backpack mode with the returned index, so the
 * same button equips next. The listeners share and change the fields isEquipped, _index and
 * eq_mode.
 */
package com.evnetro.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class OutfitInfoFragment extends Fragment {
	
	/**
	 * Index sent in set requests. It is read from the arguments only in backpack mode, and is
	 * replaced by the AddItem reply after a purchase.
	 */
	String _index;
	/**
	 * Not final, because a purchase changes it from MARKET to BACKPACK, and the click listener
	 * reads it again on each click.
	 */
	int eq_mode;
	JSONObject selected_item;
	String selected_item_id;
	/**
	 * Set by the status reply and flipped by each set reply. It decides whether the next click
	 * sends _index or "0".
	 */
	boolean isEquipped = false;
	/**
	 * cost and desc stay null if parsing stops before their keys. Each key is read in turn, and
	 * the first missing key ends the block.
	 */
	String cost = null;
	String desc = null;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.outfit_info, container, false);
        FontImport.setFont(getActivity(), v);

        String image_path = getArguments().getString("image");
        eq_mode = getArguments().getInt("eq_mode");
        if(eq_mode == GOQConstants.Outfit.BACKPACK)
        	_index = getArguments().getString("_index");
        final int class_int = getArguments().getInt("class");
        final int eq_type_int = getArguments().getInt("eqtype");
        String name = null;
        selected_item_id = null;
        try {
			selected_item = new JSONObject(getArguments().getString("selected_item"));
			selected_item_id = selected_item.getString("_id");
			name = selected_item.getString("_name");
			desc = selected_item.getString("_description");
			cost = selected_item.getString("_cost");
		} catch (JSONException e) {
			CustomLog.ex(e);
		}
		
		ImageView item_image = (ImageView) v.findViewById(R.id.item_image);
		item_image.setImageBitmap(BitmapFactory.decodeFile(image_path));
		
		TextView item_name = (TextView) v.findViewById(R.id.item_name);
		item_name.setText(name);
		
		final TextView item_desc = (TextView) v.findViewById(R.id.item_desc);
		String desc_str = desc;
		if(eq_mode == GOQConstants.Outfit.MARKET) {
			// Example: with cost "120" and 300 milestones, the text ends "Cost: 120 MS\nYou have
			// 300 MS".
			desc_str += "\n\nCost: " + cost + " MS\nYou have " + String.valueOf(GOQStaticData.getMilestones()) + " MS";
		}
		item_desc.setText(desc_str);
		
		final Button action_item_btn = (Button) v.findViewById(R.id.action_item_btn);
		if(eq_mode == GOQConstants.Outfit.BACKPACK) {
			// The status request is asynchronous. Until it replies, isEquipped stays false and the
			// button keeps its layout text.
			GOQClient isEquipped_client = new GOQClient(OutfitInfoFragment.this);
			
			isEquipped_client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
				
				@Override
				public void onRequestComplete(String method, String result) {
					// Counts as equipped only when the reply equals this item's index and is not
					// "0". For example, with _index "5", a reply of "5" gives unequip, while "3"
					// or "0" gives equip.
					if(!result.equals(_index) || result.equals("0")) {
						isEquipped = false;
						action_item_btn.setText(getString(R.string.equip));
					}
					else {
						isEquipped = true;
						action_item_btn.setText(getString(R.string.unequip));
					}
				}
			});
			
			// Equipment types other than weapon or armour send no status request.
			if(eq_type_int == GOQConstants.Outfit.WEAPON)
				isEquipped_client.sendRequest(new GOQMethod().GetClassWeapon(String.valueOf(class_int)));
			
			else if(eq_type_int == GOQConstants.Outfit.ARMOUR)
				isEquipped_client.sendRequest(new GOQMethod().GetClassArmour(String.valueOf(class_int)));
		}
		else if(eq_mode == GOQConstants.Outfit.MARKET) {
			action_item_btn.setText(getString(R.string.buy));
		}
		
		action_item_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(eq_mode == GOQConstants.Outfit.BACKPACK) {
					
					// The listener goes on the shared avatar before the request, so a render
					// started in the reply stores both the avatar and its bitmap back into the
					// static data.
					final GOQAvatar avatar = GOQStaticData.getAvatar();
					avatar.setOnRenderCompleteListener(new GOQAvatar.RenderCompleteListener() {
						
						@Override
						public void onRenderComplete(Bitmap result) {
							GOQStaticData.setAvatar(avatar);
							GOQStaticData.setAvatarBitmap(result);
						}
					});
					
					GOQClient action_client = new GOQClient(OutfitInfoFragment.this);
					action_client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
						
						@Override
						public void onRequestComplete(String method, String result) {
							// Flips the prior state whatever the reply text says.
							if(isEquipped) {
								isEquipped = false;
								action_item_btn.setText(getString(R.string.equip));
							}
							else {
								isEquipped = true;
								action_item_btn.setText(getString(R.string.unequip));
							}
							
							// Unequipping leaves the slot empty (item 0)
							if(eq_type_int == GOQConstants.Outfit.WEAPON)
								avatar.setWeapon(isEquipped ? Integer.parseInt(selected_item_id) : 0);
							else if(eq_type_int == GOQConstants.Outfit.ARMOUR)
								avatar.setArmor(isEquipped ? Integer.parseInt(selected_item_id) : 0);
							
							// The avatar model always changes, but it is rendered only when this
							// class is the one currently selected.
							if(StorageHelper.getSelectedClass(getActivity()) == class_int)
								avatar.RenderAvatar();
						}
					});
					
					// The item keeps its own index, so it can be equipped again after this
					String index = _index;
					// An equipped item sends "0" to empty the slot; otherwise it sends its own
					// index.
					if(isEquipped) {
						index = "0";
					}
					
					if(eq_type_int == GOQConstants.Outfit.WEAPON)
						action_client.sendRequest(new GOQMethod().SetClassWeapon(String.valueOf(class_int), index));
					else if(eq_type_int == GOQConstants.Outfit.ARMOUR)
						action_client.sendRequest(new GOQMethod().SetClassArmour(String.valueOf(class_int), index));
				}
				else if(eq_mode == GOQConstants.Outfit.MARKET) {
			        
					// Equal funds are enough. With 100 milestones and cost "100", the dialog
					// opens.
					if(GOQStaticData.getMilestones() >= Integer.parseInt(cost)) {
						
						final GOQDialog dialog = new GOQDialog(getActivity());
						dialog.setTitle(getString(R.string.buy));
						dialog.setMessage(getString(R.string.buy_message));
						dialog.setLeftButton(getString(R.string.no), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.setRightButton(getString(R.string.yes), new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								final GOQClient action_client = new GOQClient(OutfitInfoFragment.this);
								
								// Order matters: the listener calls continueQueue only after the
								// SubtractMilestones reply, so AddItem follows it.
								action_client.addToQueue(new GOQMethod().SubtractMilestones(cost));
								action_client.addToQueue(new GOQMethod().AddItem(String.valueOf(class_int), selected_item_id, "1", ""));
								
								action_client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
									
									@Override
									public void onRequestComplete(String method, String result) {
										if(method.equals("auth/SubtractMilestones")) {
											// The local balance is cut by the cost rather than
											// read back from the server, and the description is
											// rebuilt with the new figure.
											GOQStaticData.setMilestones(GOQStaticData.getMilestones() - Integer.parseInt(cost));
											item_desc.setText(desc + "\n\nCost: " + cost + " MS\nYou have " + String.valueOf(GOQStaticData.getMilestones()) + " MS");
											action_client.continueQueue();
										}
										else if(method.equals("auth/AddItem")) {
											// The bought item now acts as an unequipped backpack
											// item, and the AddItem reply becomes its index for
											// later set requests.
											eq_mode = GOQConstants.Outfit.BACKPACK;
											isEquipped = false;
											action_item_btn.setText(getString(R.string.equip));
											_index = result;
										}
									}
								});
								action_client.sendQueue();
								// The dialog closes at once; it does not wait for the queued
								// replies.
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					else {
						Toast.makeText(getActivity(), getString(R.string.not_enough_currency), Toast.LENGTH_SHORT).show();
					}					
				}
			}
		});
		
		Button home_btn = (Button) v.findViewById(R.id.home_btn);
    	home_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GOQFragmentManager.goHome(getActivity());
			}
		});
		
		return v;
	}
	
}
