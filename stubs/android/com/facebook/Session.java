// Stand-in for the Facebook SDK 3.x Session (a sign-in service, not rebuilt): the signed-in user
// comes from the System properties "facebook.user.id" and "facebook.user.email". State callbacks
// are posted to the main thread, as the real SDK answers later.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final String USER_ID_PROPERTY = "facebook.user.id";
	public static final String USER_EMAIL_PROPERTY = "facebook.user.email";

	private static volatile Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final String userId;
	private final String userEmail;
	private String accessToken;
	private SessionState state;

	private Session(String userId, String userEmail, SessionState state) {
		this.userId = userId;
		this.userEmail = userEmail;
		this.state = state;
		this.accessToken = state.isOpened() ? "stub-token-" + userId : null;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * With "facebook.user.id" set, makes an OPENED session active, returns it and posts OPENED to
	 * the callback. Without it, leaves the active session alone, returns null and posts
	 * CLOSED_LOGIN_FAILED with a FacebookOperationCanceledException for a session that is not
	 * made active. allowLoginUI and permissions are not used.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
		String id = System.getProperty(USER_ID_PROPERTY);
		if (id == null || id.length() == 0) {
			Session failed = new Session(null, null, SessionState.CLOSED_LOGIN_FAILED);
			if (callback != null)
				failed.callbacks.add(callback);
			failed.postState(new FacebookOperationCanceledException("Log in attempt aborted."));
			return null;
		}

		Session session = new Session(id, System.getProperty(USER_EMAIL_PROPERTY), SessionState.OPENED);
		if (callback != null)
			session.callbacks.add(callback);
		setActiveSession(session);
		session.postState(null);
		return session;
	}

	public final String getAccessToken() {
		return accessToken;
	}

	public final SessionState getState() {
		return state;
	}

	public final boolean isOpened() {
		return state.isOpened();
	}

	/**
	 * Moves to CLOSED at once, drops the token and posts CLOSED to the session's callbacks.
	 */
	public final void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		accessToken = null;
		postState(null);
	}

	String getUserId() {
		return userId;
	}

	String getUserEmail() {
		return userEmail;
	}

	private void postState(final Exception exception) {
		final SessionState reported = state;
		final List<StatusCallback> targets = new ArrayList<StatusCallback>(callbacks);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : targets) {
					callback.call(Session.this, reported, exception);
				}
			}
		});
	}
}
