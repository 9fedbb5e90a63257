/*
 * A horizontal selector made of a left arrow, a text label and a right arrow. It steps through a
 * list of strings with wraparound at both ends. The current index lives in selected_item, and the
 * listener, when set, is told after every change, including changes made through setSelection.
 */
package com.evnetro.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SpinnerCustomView extends LinearLayout {
	private Context context;
	private ArrayList<String> items;
	private TextView item_txt;
	private int selected_item = 0;

	private OnSelectedItemChangedListener listener = null;

	/**
	 * This constructor only calls super. It creates no arrows or label and leaves items and
	 * item_txt unset; only the list constructor builds the working view.
	 */
	public SpinnerCustomView(Context _context, AttributeSet attributeSet) {
		super(_context, attributeSet);
	}
	
	public SpinnerCustomView(Context _context, ArrayList<String> _items) {
		super(_context);
		context = _context;
		items = _items;
		
		ImageButton button_prev = new ImageButton(context);
		// A background resource of 0 removes the default button background, leaving only the arrow
		// image.
		button_prev.setBackgroundResource(0);
		button_prev.setImageResource(R.drawable.arrowleft);
		
		ImageButton button_next = new ImageButton(context);
		button_next.setBackgroundResource(0);
		button_next.setImageResource(R.drawable.arrowright);
		
		item_txt = new TextView(context);
		// Requires at least one item, since get(0) throws on an empty list.
		item_txt.setText(items.get(0));
		
		button_prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps backwards: with 3 items, index 0 becomes 2.
				if(selected_item == 0) {
					selected_item = (items.size()-1);
				} else {
					selected_item--;
				}
				item_txt.setText(items.get(selected_item));

				if(listener != null) listener.onSelectedItemChanged(selected_item);
			}
		});
		
		button_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps forwards: with 3 items, index 2 becomes 0.
				if(selected_item == (items.size()-1)) {
					selected_item = 0;
				} else {
					selected_item++;
				}
				item_txt.setText(items.get(selected_item));

				if(listener != null) listener.onSelectedItemChanged(selected_item);
			}
		});
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// Horizontal margin is half of activity_vertical_margin; for example, 16px gives 8px on
		// each side. The same params object is given to this view and to item_txt.
		int px = (int) (context.getResources().getDimension(R.dimen.activity_vertical_margin) / 2f);		
		params.setMargins(px, 0, px, 0);
		
		setLayoutParams(params);
		setGravity(Gravity.CENTER);
		item_txt.setLayoutParams(params);
		setOrientation(LinearLayout.HORIZONTAL);
		
		addView(button_prev);
		addView(item_txt);
		addView(button_next);
	}

	public void setWeight(float _weight) {
		// Casts to LinearLayout.LayoutParams, so the current params must be of that type, as the
		// constructor sets them.
		LayoutParams params = (LayoutParams)getLayoutParams();
		params.weight = _weight;
		setLayoutParams(params);
	}
	
	// listener
	public interface OnSelectedItemChangedListener {
	    void onSelectedItemChanged(int index);
	}

	public void setOnSelectedItemChangedListener(OnSelectedItemChangedListener _listener) {
		listener = _listener;
	}

	/**
	 * No range check: an index outside 0..size-1 makes items.get throw. The listener fires even
	 * when the index is unchanged.
	 */
	public void setSelection(int index) {
		selected_item = index;
		item_txt.setText(items.get(selected_item));

		if(listener != null) listener.onSelectedItemChanged(selected_item);
	}
	public int getSelection() {
		return selected_item;
	}
}
