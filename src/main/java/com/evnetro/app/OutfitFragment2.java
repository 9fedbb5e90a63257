/*
 * Shows the outfit of the selected class in one of two modes. Backpack mode is built from server
 * calls, and market mode is built from the local item database. Both modes refill the same weapon
 * and armour lists, pass them to the two OutfitListView rows, recolour the two tab buttons and
 * show a placeholder layout when both rows are empty. Tapping an item opens OutfitInfoDialog with
 * the current mode; when the dialog reports a change, loadLayout reloads the active mode and the
 * currency counters are reread from GOQStaticData.
 */
package com.evnetro.app;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutfitFragment2 extends Fragment {
	/**
	 * Class whose items are listed; -1 means not chosen yet, and onCreateView then takes it from
	 * StorageHelper.
	 */
	int class_int = -1;
	GOQClient client;
	ArrayList<OutfitItem> weapons;
	ArrayList<OutfitItem> armours;
	
	OutfitListView scrollViewArmours;
	OutfitListView scrollViewWeapons;
	Button btnBackpack;
	Button btnMarket;
	
	int eq_mode = -1; //0-backpack, 1-market
	
	/**
	 * Server-side indexes of the weapon and armour equipped for the class, set by displayBackpack
	 * and compared with each backpack entry's index to mark it equipped.
	 */
	int weapon_index = 0;
	int armour_index = 0;
	
	LinearLayout layoutNoItems;
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.outfit2, container, false);
        
    	FontImport.setFont(getActivity(), v);
        
	    // Defaults are applied only while both fields are still -1. If the view is rebuilt on the
	    // same fragment instance, the last class and mode are kept.
	    if(class_int == -1 && eq_mode == -1) {
	    	class_int = StorageHelper.getSelectedClass(getActivity());
	    	eq_mode = GOQConstants.Outfit.BACKPACK;
	    }
	    
	    // Declared final so the dialog listeners below can refresh the counters after an equip or
	    // a buy.
	    final TextView milestones_txt = (TextView)v.findViewById(R.id.milestones_txt);
	    milestones_txt.setText(String.valueOf(GOQStaticData.getMilestones()));
	    
	    final TextView coins_txt = (TextView)v.findViewById(R.id.coins_txt);
	    coins_txt.setText(String.valueOf(GOQStaticData.getCoins()));
	    
	    // The display methods clear and refill these lists in place, and the click listeners index
	    // them by row position, so list order must match row order.
	    weapons = new ArrayList<OutfitItem>();
	    armours = new ArrayList<OutfitItem>();
	    
	    layoutNoItems = (LinearLayout)v.findViewById(R.id.layoutNoItems);
	    
		//scrollViewWeapons
	    scrollViewWeapons = (OutfitListView)v.findViewById(R.id.scrollViewWeapons);
	    scrollViewWeapons.setOnOutfitItemClickListener(new OutfitListView.OnOutfitItemClickListener() {
			@Override
			public void onOutfitItemClicked(int pos) {
				AnalyticsHelper.trackEvent(OutfitFragment2.this.getClass().getSimpleName(), OutfitFragment2.this.getClass().getSimpleName(), "CLICK", "Weapon ID:"+String.valueOf(weapons.get(pos).getItemID()));
				// The dialog gets the current mode, so the same item offers equip or unequip in
				// the backpack and buy in the market.
				OutfitInfoDialog dialog = new OutfitInfoDialog(getActivity(), weapons.get(pos), eq_mode);
				dialog.setOnItemStateChangedListener(new OutfitInfoDialog.OnItemStateChangedListener() {
					@Override
					public void onItemStateChanged() {
						// Reloads whichever mode the fragment is in: an equip refetches the
						// backpack from the server, and a buy rereads the market.
						loadLayout();
						milestones_txt.setText(String.valueOf(GOQStaticData.getMilestones()));
						coins_txt.setText(String.valueOf(GOQStaticData.getCoins()));
					}
				});
            	dialog.show();
			}
	    });
	    
		//scrollViewArmours
	    scrollViewArmours = (OutfitListView)v.findViewById(R.id.scrollViewArmours);
	    scrollViewArmours.setOnOutfitItemClickListener(new OutfitListView.OnOutfitItemClickListener() {
			@Override
			public void onOutfitItemClicked(int pos) {
				AnalyticsHelper.trackEvent(OutfitFragment2.this.getClass().getSimpleName(), OutfitFragment2.this.getClass().getSimpleName(), "CLICK", "Armour ID:"+String.valueOf(armours.get(pos).getItemID()));
				OutfitInfoDialog dialog = new OutfitInfoDialog(getActivity(), armours.get(pos), eq_mode);
				dialog.setOnItemStateChangedListener(new OutfitInfoDialog.OnItemStateChangedListener() {
					@Override
					public void onItemStateChanged() {
						loadLayout();
						milestones_txt.setText(String.valueOf(GOQStaticData.getMilestones()));
						coins_txt.setText(String.valueOf(GOQStaticData.getCoins()));
					}
				});
            	dialog.show();
			}
	    });
	    
	    //buttons
	    btnBackpack = (Button)v.findViewById(R.id.btnBackpack);
	    btnBackpack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayBackpack();
			}
		});
	    
	    btnMarket = (Button)v.findViewById(R.id.btnMarket);
	    btnMarket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayMarket();
			}
		});
	    
	    //buttons currencies
        RelativeLayout btnCurrencies = (RelativeLayout)v.findViewById(R.id.btnCurrencies);
        btnCurrencies.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
	       		GOQFragmentManager.switchFragmentPanel(getActivity(), new MilestonesFragment());
			}
        });
        
        Button btnGetMilestones = (Button)v.findViewById(R.id.btnGetMilestones);
        btnGetMilestones.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
	       		GOQFragmentManager.goHome(getActivity());
			}
        });
        
	    // The first fill runs only after every view and listener is bound, because both display
	    // methods touch the tab buttons, the rows and layoutNoItems.
	    loadLayout();
	    
	    return v;
	}

	/**
	 * If eq_mode matches neither constant, nothing is reloaded.
	 */
	private void loadLayout() {
		if(eq_mode == GOQConstants.Outfit.BACKPACK) {
			displayBackpack();
		}
		else if(eq_mode == GOQConstants.Outfit.MARKET) {
			displayMarket();
		}
	}
	
	private void selectMarket() {
		btnBackpack.setBackgroundResource(R.drawable.button_white);
		btnBackpack.setTextColor(Color.BLACK);
		btnMarket.setBackgroundResource(R.drawable.button_blue);
		btnMarket.setTextColor(Color.WHITE);
	}
	
	private void selectBackpack() {
		btnBackpack.setBackgroundResource(R.drawable.button_blue);
		btnBackpack.setTextColor(Color.WHITE);
		btnMarket.setBackgroundResource(R.drawable.button_white);
		btnMarket.setTextColor(Color.BLACK);
	}
			
	/**
	 * Reads every item of the class from GOQDBHelper synchronously and converts each JSON object
	 * to an OutfitItem with Gson. Items whose category is neither weapon nor armour are dropped,
	 * and a malformed entry is logged and skipped.
	 */
	private void displayMarket() {
		GOQDBHelper db = new GOQDBHelper(getActivity());
		JSONArray items = db.getItems(class_int);

		weapons.clear();
		armours.clear();
		
		for(int i=0;i<items.length();i++) {
			try {
				OutfitItem item = new Gson().fromJson(items.getJSONObject(i).toString(), OutfitItem.class);
				
				if(item.getCategory() == GOQConstants.Outfit.WEAPON) {
		    		// A weapon preview depends only on the item ID: item 12 maps to <external
		    		// files dir>/textures/previews/item_12.jpg.
		    		item.setImagePath(getActivity().getExternalFilesDir(null)+"/textures/previews/item_"+String.valueOf(item.getItemID())+".jpg");
					weapons.add(item);
				}
				else if(item.getCategory() == GOQConstants.Outfit.ARMOUR) {
		    		// An armour preview also depends on the current avatar, so it sits in a
		    		// "<race>_<gender>" subfolder.
		    		item.setImagePath(getActivity().getExternalFilesDir(null)+"/textures/previews/"+GOQStaticData.getAvatar().getRace()+"_"+GOQStaticData.getAvatar().getGender()+"/item_"+String.valueOf(item.getItemID())+".jpg");
					armours.add(item);
				}
			}
			catch(JSONException e) {CustomLog.ex(e);}
		}
		
		// The mode is set before setData so both rows render in market mode.
		eq_mode = GOQConstants.Outfit.MARKET;
		scrollViewWeapons.setData(getActivity(), eq_mode, weapons);
		scrollViewArmours.setData(getActivity(), eq_mode, armours);
		selectMarket();

    	// The placeholder appears only when both rows are empty; if either row has items, both
    	// rows are shown.
    	if(scrollViewWeapons.size() == 0 && scrollViewArmours.size() == 0) {
    		scrollViewWeapons.hide();
    		scrollViewArmours.hide();
    		layoutNoItems.setVisibility(View.VISIBLE);
    	}
    	else {
    		scrollViewWeapons.show();
    		scrollViewArmours.show();
    		layoutNoItems.setVisibility(View.GONE);
    	}
	}	
	
	/**
	 * Queues three requests in order: equipped weapon index, equipped armour index, then owned
	 * equipment. The callbacks for the first two store the index and call continueQueue, so both
	 * indexes are set before the equipment reply is matched against them. The lists and rows
	 * change only inside the equipment callback, so the previous contents stay on screen until
	 * then.
	 */
	private void displayBackpack() {
		final GOQClient client = new GOQClient(this);
		client.addToQueue(new GOQMethod().GetClassWeapon(String.valueOf(class_int)));
		client.addToQueue(new GOQMethod().GetClassArmour(String.valueOf(class_int)));
		client.addToQueue(new GOQMethod().GetEquipment(String.valueOf(class_int)));
			
		client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
			
			@Override
			public void onRequestComplete(String method, String result) {
            	if(method.equals("auth/GetClassWeapon")) {
            		weapon_index = Integer.parseInt(result);
            		client.continueQueue();
            	}
            	else if(method.equals("auth/GetClassArmour")) {
            		armour_index = Integer.parseInt(result);
            		client.continueQueue();
            	}
            	else if(method.equals("auth/GetEquipment")) {
            		JSONArray outfit_data;
            		
    				// A reply that is not a JSON array is logged and treated as empty, which leads
    				// to the placeholder.
    				try {outfit_data = new JSONArray(result);}
    				catch(JSONException e) {
    					outfit_data = new JSONArray();
    					CustomLog.ex(e);
    				}

    				weapons.clear();
    				armours.clear();
    				
    				GOQDBHelper db = new GOQDBHelper(getActivity());
    				
    				for(int i=0;i<outfit_data.length();i++) {
    					try {
    						JSONObject obj = outfit_data.getJSONObject(i);
    						int item_id = obj.getInt("ITEM_ID");
            				// Each entry carries only ITEM_ID and _index; the rest of the item
            				// comes from the local database row for that ID. The entry's own
            				// _index is what marks it as equipped. For example, with weapon_index
            				// 3, only the weapon entry whose _index is 3 is flagged, even if other
            				// entries share its ITEM_ID.
            				OutfitItem item = new Gson().fromJson(db.getItemByID(item_id).toString(), OutfitItem.class);
            				item.setItemIndex(obj.getInt("_index"));
            				
    						if(item.getCategory() == GOQConstants.Outfit.WEAPON) {
    							if(item.getItemIndex() == weapon_index) {
    								item.setEquipped(true);
    							}
    			    		    	item.setImagePath(getActivity().getExternalFilesDir(null)+"/textures/previews/item_"+String.valueOf(item_id)+".jpg");
            					weapons.add(item);
    						}
    						else if(item.getCategory() == GOQConstants.Outfit.ARMOUR) {
    							if(item.getItemIndex() == armour_index) {
    								item.setEquipped(true);
    							}
    			    		    	item.setImagePath(getActivity().getExternalFilesDir(null)+"/textures/previews/"+GOQStaticData.getAvatar().getRace()+"_"+GOQStaticData.getAvatar().getGender()+"/item_"+String.valueOf(item_id)+".jpg");
            					armours.add(item);
    						}
    					}
    					catch(JSONException e) {CustomLog.ex(e);}
    				}

    				// Backpack mode is set only here, after the equipment reply has been
    				// processed.
    				eq_mode = GOQConstants.Outfit.BACKPACK;
    				scrollViewWeapons.setData(getActivity(), eq_mode, weapons);
    				scrollViewArmours.setData(getActivity(), eq_mode, armours);
    				selectBackpack();
    				
                	if(scrollViewWeapons.size() == 0 && scrollViewArmours.size() == 0) {
                		scrollViewWeapons.hide();
                		scrollViewArmours.hide();
                		layoutNoItems.setVisibility(View.VISIBLE);
                	}
                	else {
                		scrollViewWeapons.show();
                		scrollViewArmours.show();
                		layoutNoItems.setVisibility(View.GONE);
                	}
        		}
			}
		});
		client.sendQueue();			
	}	
}
