/*
 * Static wrapper over BugSenseHandler: init starts crash reporting with the API key, sendException
 * reports caught exceptions, and startSession tags the user before opening a session.
 */
package com.evnetro.app;

import android.content.Context;

import com.bugsense.trace.BugSenseHandler;

public class BugsenseHelper
{
	private static final String apiKey = "YOUR_BUGSENSE_API_KEY";
	
	public static void init(Context context)
	{
		BugSenseHandler.initAndStartSession(context, apiKey);
	}
	
	public static void sendException(Exception ex)
	{
		BugSenseHandler.sendException(ex);
	}
	
	public static void startSession(Context context, String userID)
	{
		BugSenseHandler.setUserIdentifier(userID);
		BugSenseHandler.startSession(context);
	}
	
	public static void closeSession(Context context)
	{
		BugSenseHandler.closeSession(context);
	}
}
