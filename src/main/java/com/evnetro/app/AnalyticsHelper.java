package com.evnetro.app;

import android.util.Log;

/**
 * Stand-in for the analytics service (not rebuilt here): events and screen views are written to
 * the log while GOQConstants.Modules.ANALYTICS_ENABLED is on.
 */
public class AnalyticsHelper {

	private static final String TAG = "GOQAnalytics";

	public static void trackEvent(String screen, String category, String action, String label) {
		if (GOQConstants.Modules.ANALYTICS_ENABLED) {
			Log.i(TAG, "Event: " + screen + " " + category + " " + action + " " + label);
		}
	}

	public static void trackScreenView(String screen) {
		if (GOQConstants.Modules.ANALYTICS_ENABLED) {
			Log.i(TAG, "Screen: " + screen);
		}
	}
}
