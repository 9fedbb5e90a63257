/*
 * Shows one OutfitItem in a dialog with a single action button whose job depends on the mode it
 * was given. In backpack mode the button toggles whether the item is equipped; in market mode it
 * buys the item after a yes/no confirmation. Both actions go through GOQClient. The item, the
 * button label, the preview row, the cached currencies and the avatar change only in the request
 * callbacks, which then call the optional OnItemStateChangedListener. A completed buy switches the
 * dialog to backpack mode, so the same button can equip the new item.
 */
package com.evnetro.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class OutfitInfoDialog extends Dialog {

	OutfitItem item;
	int eq_mode;
	OnItemStateChangedListener listener;
	Context context;
	/**
	 * Item ID and server index sent with the next equip request; both become 0 when the item is
	 * being unequipped.
	 */
	int selected_item_id;
	int _index;
	
	public OutfitInfoDialog(Context context, OutfitItem item, int eq_mode) {
        super(context, R.style.dialog_style);
        this.context = context;    
        this.item = item;
        this.eq_mode = eq_mode;
	}
	
	/**
	 * May stay unset; both callbacks check for null before calling it.
	 */
	public void setOnItemStateChangedListener(OnItemStateChangedListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().getAttributes().windowAnimations = R.style.dialog_style;
	    setContentView(R.layout.outfit_info2);
	    
	    setCancelable(true);
	    setCanceledOnTouchOutside(true);
	    
	    FontImport.setFont(context, findViewById(android.R.id.content)); 
	    
	    selected_item_id = item.getItemID();
	    _index = item.getItemIndex();
	    
	    final OutfitListView scrollViewItem = (OutfitListView)findViewById(R.id.scrollViewItem);
	    scrollViewItem.setData(context, eq_mode, item);
	    
	    TextView item_name = (TextView)findViewById(R.id.item_name);
	    item_name.setText(item.getName());
	    
	    TextView textViewDesc = (TextView)findViewById(R.id.textViewDesc);
	    textViewDesc.setText(item.getDescription());
	    
	    final Button action_item_btn = (Button)findViewById(R.id.action_item_btn);
	    // In backpack mode the label reflects the equipped flag; in market mode it reads Buy. Any
	    // other mode keeps the layout's text.
	    if(eq_mode == GOQConstants.Outfit.BACKPACK) {
	    	if(item.isEquipped()) {
	    		action_item_btn.setText(context.getString(R.string.unequip));
	    	}
	    	else {
	    		action_item_btn.setText(context.getString(R.string.equip));
	    	}
	    }
	    else if(eq_mode == GOQConstants.Outfit.MARKET) {
	    	action_item_btn.setText(context.getString(R.string.buy));
	    }
	    
	    action_item_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	        	if(eq_mode == GOQConstants.Outfit.BACKPACK) {
	        		
			    	// The shared avatar is re-rendered from the new slot, then stored back with
			    	// its bitmap once the render completes.
			    	final GOQAvatar avatar = GOQStaticData.getAvatar();
			    	avatar.setOnRenderCompleteListener(new GOQAvatar.RenderCompleteListener() {

						@Override
						public void onRenderComplete(Bitmap result) {
							GOQStaticData.setAvatar(avatar);
							GOQStaticData.setAvatarBitmap(result);
						}
			    	});
			    	
			    	final GOQClient action_client = new GOQClient(context);					
		    		
					action_client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
						
						@Override
						public void onRequestComplete(String method, String result) {
							// The toggle runs on any completed request; the result string is not
							// read.
							if(item.isEquipped()) {
								item.setEquipped(false);
								action_item_btn.setText(context.getString(R.string.equip));
							}
							else {
								item.setEquipped(true);
								action_item_btn.setText(context.getString(R.string.unequip));
							}
							
							if(item.getCategory() == GOQConstants.Outfit.WEAPON) {
								avatar.setWeapon(selected_item_id);
							}
							else if(item.getCategory() == GOQConstants.Outfit.ARMOUR) {
								avatar.setArmor(selected_item_id);
							}
							
							scrollViewItem.setData(context, eq_mode, item);
							
							if(listener != null) {
								listener.onItemStateChanged();
							}
							
							AnalyticsHelper.trackEvent("OutfitInfoDialog", "OUTFIT", "EQUIP", "ID:"+String.valueOf(_index));
							
							// The avatar is re-rendered only when the item's class is the class
							// currently selected in storage.
							if(StorageHelper.getSelectedClass(context) == item.getClassID()) {
								avatar.RenderAvatar();
							}
						}
					});
		    		
					//set new item 
		    		if(item.isEquipped()) {
		    			selected_item_id = 0;
		    			_index = 0;
		    		}
		    		else {
		    			selected_item_id = item.getItemID();
		    			_index = item.getItemIndex();
		    		}
		    					
					//send
					if(item.getCategory() == GOQConstants.Outfit.WEAPON) {
						action_client.sendRequest(new GOQMethod().SetClassWeapon(String.valueOf(item.getClassID()), String.valueOf(_index)));
					}
					else if(item.getCategory() == GOQConstants.Outfit.ARMOUR) {
						action_client.sendRequest(new GOQMethod().SetClassArmour(String.valueOf(item.getClassID()), String.valueOf(_index)));
					}
	        	}
	        	else if(eq_mode == GOQConstants.Outfit.MARKET) {
	        		boolean canAfford = false;
		        	// If the item has a milestone price above 0, only milestones are checked;
		        	// otherwise coins are checked. An item priced 5 milestones and 100 coins is
		        	// checked against milestones alone.
		        	if(item.getMilestones() > 0) {
		        		if(GOQStaticData.getMilestones() >= item.getMilestones()) {
		        			canAfford = true;
		        		}
		        	}
		        	else {
			        	if(GOQStaticData.getCoins() >= item.getCoins()) {
		        			canAfford = true;
			        	}
		        	}
	        		
		        	if(canAfford) {
		        		GOQDialog dialog = new GOQDialog(OutfitInfoDialog.this.context);
		                dialog.setTitle(OutfitInfoDialog.this.context.getString(R.string.buy));
		                dialog.setMessage(OutfitInfoDialog.this.context.getString(R.string.buy_message));
		                dialog.setLeftButton(OutfitInfoDialog.this.context.getString(R.string.no), new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
			                    dialog.dismiss();
							}
						});
		                dialog.setRightButton(OutfitInfoDialog.this.context.getString(R.string.yes), new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {		        		
				        		// Each positive price is sent as a negative delta, so an item
				        		// costing 100 coins and 0 milestones sends -100 and 0.
				        		int substractCoins = 0;
				        		if(item.getCoins() > 0) substractCoins = -item.getCoins();
				        		
				        		int substractMilestones = 0;
				        		if(item.getMilestones() > 0) substractMilestones = -item.getMilestones();
				        		
				        		final GOQClient action_client = new GOQClient(context);
		        	        	action_client.addToQueue(new GOQMethod().AddSubtractCurrency(String.valueOf(substractCoins), String.valueOf(substractMilestones)));
		        	        	// selected_item_id still holds the item's ID here, because market
		        	        	// mode never changes it after onCreate.
		        	        	action_client.addToQueue(new GOQMethod().AddItem(String.valueOf(item.getClassID()), String.valueOf(selected_item_id), "1", ""));
		        	        	
		        				action_client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
		        					
		        					@Override
		        					public void onRequestComplete(String method, String result) {
		        						if(method.equals("auth/AddSubtractCurrency")) {
		        							// Cached balances drop only after the currency call
		        							// returns; the queue then moves on to AddItem.
		        							GOQStaticData.setCoins(GOQStaticData.getCoins()-item.getCoins());
		        							GOQStaticData.setMilestones(GOQStaticData.getMilestones()-item.getMilestones());
		        							
		        							action_client.continueQueue();
		        						}
		        						else if(method.equals("auth/AddItem")) {
			        						// The AddItem result is parsed as the new backpack
			        						// index and stored on the item, so a later equip sends
			        						// that index.
			        						_index = Integer.parseInt(result);
		        						
			        						// The dialog moves to backpack mode, so the button now
			        						// equips the bought item; the listener lets the opener
			        						// reload.
			        						eq_mode = GOQConstants.Outfit.BACKPACK;
			        						item.setEquipped(false);
			        						item.setItemIndex(_index);
			        						action_item_btn.setText(context.getString(R.string.equip));
			        						scrollViewItem.setData(context, eq_mode, item);
			        						
			        						AnalyticsHelper.trackEvent("OutfitInfoDialog", "OUTFIT", "BUY", "ID:"+String.valueOf(_index));
			        						
									    	if(listener != null) {
									    		listener.onItemStateChanged();
									    	}
		        						}
		        							
		        					}
		        				});
		        				action_client.sendQueue();
		        				
			                    // The confirmation closes right away, before the requests finish,
			                    // while this dialog stays open to receive the update.
			                    dialog.dismiss();
							}
						});
		                dialog.show();
		        	}
		        	else {
		            	Toast.makeText(OutfitInfoDialog.this.context, context.getString(R.string.not_enough_currency), Toast.LENGTH_SHORT).show();
		        	}

	        	}
			}
	    });

	    
	    //buttons
	    Button btnBack = (Button)findViewById(R.id.btnBack);
	    btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OutfitInfoDialog.this.dismiss();
			}
	    });
	}
	
	public interface OnItemStateChangedListener {
		public void onItemStateChanged();
	}
}
