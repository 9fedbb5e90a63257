// Stand-in for the Facebook SDK 3.x GraphUser: a user's id and fields ("id", "email") as a map.
package com.facebook.model;

import java.util.Map;

public interface GraphUser {

	String getId();

	Map<String, Object> asMap();
}
