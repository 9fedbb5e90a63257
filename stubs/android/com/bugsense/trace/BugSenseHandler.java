// Stand-in for the BugSense crash-report SDK's BugSenseHandler (a crash-report service, not
// rebuilt): each call only writes a line to the log under the tag "BugSense"; nothing is sent.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {

	private static final String TAG = "BugSense";

	private BugSenseHandler() {
	}

	public static void initAndStartSession(Context context, String apiKey) {
		Log.i(TAG, "initAndStartSession (api key " + apiKey + ")");
	}

	public static void sendException(Exception ex) {
		Log.e(TAG, "sendException", ex);
	}

	public static void setUserIdentifier(String userIdentifier) {
		Log.i(TAG, "setUserIdentifier " + userIdentifier);
	}

	public static void startSession(Context context) {
		Log.i(TAG, "startSession");
	}

	public static void closeSession(Context context) {
		Log.i(TAG, "closeSession");
	}
}
