// Stand-in for the Facebook SDK 3.x Request (a sign-in service, not rebuilt): only the "me"
// request, answered from the session's user (settings read when it was opened); the answer is
// posted to the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/**
	 * Posts the callback with the session's user, or with a null user when the session is null
	 * or not open.
	 */
	public void executeAsync() {
		final GraphUser user = (session != null && session.isOpened()) ? new User(session.getUserId(), session.getUserEmail()) : null;
		final Response response = new Response(this);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null)
					callback.onCompleted(user, response);
			}
		});
	}

	private static final class User implements GraphUser {

		private final Map<String, Object> map = new HashMap<String, Object>();

		User(String id, String email) {
			map.put("id", id);
			if (email != null && email.length() > 0)
				map.put("email", email);
		}

		@Override
		public String getId() {
			return (String) map.get("id");
		}

		@Override
		public Map<String, Object> asMap() {
			return map;
		}
	}
}
