// Stand-in for the Facebook SDK 3.x Settings: holds the application id.
package com.facebook;

public final class Settings {

	private static volatile String applicationId;

	private Settings() {
	}

	public static void setApplicationId(String id) {
		applicationId = id;
	}

	public static String getApplicationId() {
		return applicationId;
	}
}
