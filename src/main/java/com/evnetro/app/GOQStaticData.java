/*
 * Process-wide static holder for the player's avatar and its bitmap, nickname, milestones, coins,
 * login type and stats JSON. Values live until overwritten or the process ends, and nothing here
 * stores them.
 */
package com.evnetro.app;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

//Static data shared across activities
public class GOQStaticData {
	private static GOQAvatar avatar;
	private static Bitmap avatar_bitmap;
	private static String player_nickname;
	private static int milestones = 0;
	private static int coins = 0;
	private static int login_type = 0;
	private static JSONObject player_stats;
	
	public static void setAvatarBitmap(Bitmap bmp) {
		avatar_bitmap = bmp;
	}
	
	public static Bitmap getAvatarBitmap() {
		return avatar_bitmap;
	}
	
	public static void setAvatar(GOQAvatar av) {
		avatar = av;
	}
	
	public static GOQAvatar getAvatar() {
		return avatar;
	}
	
	public static void setPlayerStats(JSONObject stats) {
		player_stats = stats;
	}
	
	public static JSONObject getPlayerStats() {
		return player_stats;
	}

	
	/**
	 * Requires setPlayerStats to have been called first. The player_class argument is not read;
	 * the value always comes from the LEVEL key, and null is returned when that key is missing or
	 * cannot be read as a string.
	 */
	public static String getPlayerClassLevel(int player_class) {
		String level = null;
		try {
			level = player_stats.getString("LEVEL");
		} catch (JSONException e) {
			CustomLog.ex(e);
		}
		return level;
	}
	
	public static void setPlayerNickname(String p_name) {
		player_nickname = p_name;
	}
	
	public static String getPlayerNickname() {
		return player_nickname;
	}
	
	public static void setMilestones(int ms) {
		milestones = ms;
	}
	
	public static int getMilestones() {
		return milestones;
	}
	
	public static void setCoins(int _coins) {
		coins = _coins;
	}
	
	public static int getCoins() {
		return coins;
	}
	
	public static void setLoginType(int loginType) {
		login_type = loginType;
	}
	
	public static int getLoginType() {
		return login_type;
	}

}
