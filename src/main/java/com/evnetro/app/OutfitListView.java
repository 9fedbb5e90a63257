/*
 * Builds a horizontal strip of outfit item rows inside the scroll view's first child, which must
 * be a LinearLayout. setData first works out image size limits from the display width, then
 * rebuilds every row. Each row shows the item image, scaled up or down when needed, and a label
 * that depends on the mode: a price in market mode, or equipped styling in backpack mode. Tapping
 * a row reports its position to the registered listener.
 */
package com.evnetro.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class OutfitListView extends HorizontalScrollView {
	
	/**
	 * Holds the last list given to populateList, so size() needs setData to have run first.
	 */
	ArrayList<OutfitItem> data;
	/**
	 * Set to half and a third of the display width. For a 1080 px display that is 540 and 360.
	 */
	int imageMaxWidth = 0;
	int imageMinWidth = 0;
	
	OnOutfitItemClickListener listener;
	
	public OutfitListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnOutfitItemClickListener(OnOutfitItemClickListener listener) {
		this.listener = listener;
	}
	
	public void setData(Context context, int eq_mode, ArrayList<OutfitItem> data) {
		// determine screen size
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    imageMaxWidth = display.getWidth() / 2; // deprecated
	    imageMinWidth = display.getWidth() / 3;
	    
		populateList(context, eq_mode, data);
	}
		
	/**
	 * Wraps the single item in a one-element list, so the strip shows just that row.
	 */
	public void setData(Context context, int eq_mode,OutfitItem item) {
		// determine screen size
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    imageMaxWidth = display.getWidth() / 2; // deprecated
	    imageMinWidth = display.getWidth() / 3;
	    
		ArrayList<OutfitItem> data = new ArrayList<OutfitItem>();
		data.add(item);
		populateList(context, eq_mode, data);
	}
	
	public int size(){
		return data.size();
	}
	
	public void hide() {
		this.setVisibility(View.GONE);
	}
	
	public void show() {
		this.setVisibility(View.VISIBLE);
	}
	
	private void populateList(Context context,final int eq_mode, ArrayList<OutfitItem> data) {
		this.data = data;
		LinearLayout linearLayout = (LinearLayout)this.getChildAt(0);
		// Drops the previous rows, so each setData call replaces the strip rather than adding to
		// it.
		linearLayout.removeAllViewsInLayout();
		
		LayoutInflater lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int index = 0; index < data.size(); index++) {
			// Copied into a final local so each row's listener reports its own index in data.
			final int position = index;
			OutfitItem item = data.get(index);
			View v = lInflater.inflate(R.layout.outfit_item, null);
			
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(listener != null)
						listener.onOutfitItemClicked(position);
				}
			});
			
			ImageView imageViewItem = (ImageView) v.findViewById(R.id.imageViewItem);
			
			Bitmap temp = BitmapFactory.decodeFile(item.getImagePath());
			Bitmap bitmap;
			// Output is always square at the limit width, whatever the source height. With a 1080
			// px display, an 800 px wide image becomes 540×540, a 200 px one becomes 360×360, and
			// a 400 px one is kept as it is.
			if(temp.getWidth() > imageMaxWidth) {
				bitmap = Bitmap.createScaledBitmap(temp, imageMaxWidth, imageMaxWidth, false);
			}
			else if (temp.getWidth() < imageMinWidth) {
				bitmap = Bitmap.createScaledBitmap(temp, imageMinWidth, imageMinWidth, false);
			}
			else {
				bitmap = temp;
			}
			
			imageViewItem.setImageBitmap(bitmap);
			
			RelativeLayout layoutItem = (RelativeLayout) v.findViewById(R.id.layoutItem);
			TextView textViewItemText = (TextView) v.findViewById(R.id.textViewItemText);
			ImageView imageViewItem2 = (ImageView) v.findViewById(R.id.imageViewItem2);
			
			// Resets each row to white, black text and a visible icon before the mode-specific
			// changes, so only equipped rows differ.
			layoutItem.setBackgroundResource(R.drawable.button_white);
			textViewItemText.setTextColor(Color.BLACK);
			imageViewItem2.setVisibility(View.VISIBLE);
			
			if(eq_mode == GOQConstants.Outfit.MARKET) {
				// A milestone price above zero is shown with the milestone icon; otherwise the
				// coin price is shown with the coin icon.
				if(item.getMilestones() > 0) {
					textViewItemText.setText(String.valueOf(item.getMilestones()));
					imageViewItem2.setImageResource(R.drawable.milestone);
				}
				else {
					textViewItemText.setText(String.valueOf(item.getCoins()));
					imageViewItem2.setImageResource(R.drawable.coin);
				}
			}
			else if(eq_mode == GOQConstants.Outfit.BACKPACK) {
				// Equipped rows turn blue with white "equipped" text and no icon. Other rows get
				// empty text and a cleared icon.
				if(item.isEquipped()) {
					textViewItemText.setText("equipped");
					layoutItem.setBackgroundResource(R.drawable.button_blue);
					textViewItemText.setTextColor(Color.WHITE);
					imageViewItem2.setVisibility(View.GONE);
				}
				else {
					textViewItemText.setText("");
					imageViewItem2.setImageBitmap(null);
				}
			}
			linearLayout.addView(v);
		}
	}

	public interface OnOutfitItemClickListener {
		public void onOutfitItemClicked(int position);
	}
}
