/*
 * Static wrappers over the app's default SharedPreferences, one setter and one getter per key.
 * Each setter writes a single key through apply, and each getter reads the same key with a fixed
 * default. A setter and its getter must use the identical key string: "login", "fb_userid",
 * "fb_email", "pass", "autologin", "class", "last_message_index", "last_invitation_index",
 * "data_version", "sound", "meters" or "bg".
 */
package com.evnetro.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class StorageHelper {
	
	/* To store values... */
	public static void setLogin(Context context, String login) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// apply updates the in-memory preferences at once, so a following get returns the new
		// value. The disk write happens in the background and reports no failure.
		preferences.edit().putString("login", login).apply();
	}
	
	public static void setFacebookUserId(Context context, String fblogin) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putString("fb_userid", fblogin).apply();
	}
	
	public static void setFacebookEmail(Context context, String fb_email) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putString("fb_email", fb_email).apply();
	}
	
	public static void setPassword(Context context, String pass) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putString("pass", pass).apply();
	}

	/**
	 * Holds a LoginHelper autologin state. LogOut in SettingsFragment writes NO_AUTOLOGIN here,
	 * which is also the read default.
	 */
	public static void setAutoLogIn(Context context, int state) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putInt("autologin", state).apply();
	}

	public static void setSelectedClass(Context context, int selected_class) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putInt("class", selected_class).apply();
	}

	public static void setLastMessageIndex(Context context, int index) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putInt("last_message_index", index).apply();
	}

	public static void setLastInvitationIndex(Context context, int index) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putInt("last_invitation_index", index).apply();
	}
	
	public static void setDataVersion(Context context, int version) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putInt("data_version", version).apply();
	}

	public static void setSoundEnabled(Context context, boolean state) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putBoolean("sound", state).apply();
	}

	/**
	 * true means meters and false means miles, as SettingsFragment labels them.
	 */
	public static void setUnitMeters(Context context, boolean state) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putBoolean("meters", state).apply();
	}
	
	public static void setBackgroundId(Context context, int id) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putInt("bg", id).apply();
	}


	/* To get values */
	public static String getLogin(Context context) {
		// Each string getter returns "" when its key was never written.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("login", "");
	}
	
	public static String getFacebookUserId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("fb_userid", "");
	}
	
	public static String getFacebookEmail(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("fb_email", "");
	}
	
	public static String getPassword(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("pass", "");
	}

	public static int getAutoLogIn(Context context) {
		// An unset key reads as NO_AUTOLOGIN, the same state LogOut stores.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("autologin", LoginHelper.NO_AUTOLOGIN);
	}

	public static int getSelectedClass(Context context) {
		// The class index defaults to 1, while the message, invitation, data-version and
		// background values default to 0.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("class", 1);
	}

	public static int getLastMessageIndex(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_message_index", 0);
	}

	public static int getLastInvitationIndex(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_invitation_index", 0);
	}
	
	public static int getDataVersion(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("data_version", 0);
	}

	public static boolean getSoundEnabled(Context context) {
		// Sound and meters both default to true when never stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound", true);
	}

	public static boolean getUnitMeters(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("meters", true);
	}

	public static int getBackgroundId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("bg", 0);
	}
}
