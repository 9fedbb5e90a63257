package com.evnetro.app;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the game's font from assets to every TextView (buttons and fields included) under a view.
 */
public class FontImport {

	private static final String FONT_PATH = "fonts/DejaVuSans.ttf";
	private static Typeface typeface = null;

	public static void setFont(Context context, View view) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
		}

		if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setFont(context, group.getChildAt(i));
			}
		}
	}
}
