/*
 * Wraps the Facebook SDK session for login, user lookup, friend invites and logout. A static
 * isConnected flag decides whether openActiveSession answers at once or starts a new login. Only
 * sessionStateChanged sets that flag, and it is called from the status callback that
 * openActiveSession registers. getUserData, displayFriendInvite and the token getters all work on
 * the SDK's active session.
 */
package com.evnetro.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.Arrays;

public class FacebookHelper {

	public interface OnOpenActiveSessionListener {
		void onConnected();
	}

	// User data callback
	public interface OnGetUserDataListener {
		void onGetUserData(String userID, String email);
	}

	/**
	 * True only after the session reaches OPENED or OPENED_TOKEN_UPDATED; every other state sets
	 * it to false.
	 */
	private static boolean isConnected = false;

	public static void setAppId(String _appId) {
		Settings.setApplicationId(_appId);
	}

	public static String getAppId() {
		return Settings.getApplicationId();
	}

	public static String getAccessToken() {
		return Session.getActiveSession().getAccessToken();
	}

	public static SessionState getSessionState() {
		return Session.getActiveSession().getState();
	}

	public static boolean isConnected() {
		return isConnected;
	}

	public static void logout() {
		if (Session.getActiveSession() != null) { // prevents NPE
			// starts logout of Facebook session
			Session.getActiveSession().closeAndClearTokenInformation(); // logout
			// clears active session
			Session.setActiveSession(null);
		}
	}

	public static void openActiveSession(final Activity activity, boolean allowLoginUI, final OnOpenActiveSessionListener sessionListener) {
		// When already connected, the listener runs synchronously and no SDK call is made.
		if (isConnected()) {
			sessionListener.onConnected();
		} else {
			setAppId(activity.getString(R.string.app_id));

			// Start Facebook Login
			Session.openActiveSession(activity, allowLoginUI, Arrays.asList("public_profile", "user_friends", "email"),
					new Session.StatusCallback() {

						// Run when session state changes
						@Override
						public void call(final Session session, final SessionState state, final Exception exception) {
							// The flag is updated before the check below, so the listener sees the
							// new state. Because this callback runs on every state change, the
							// listener can fire more than once, for example on OPENED and again on
							// OPENED_TOKEN_UPDATED.
							sessionStateChanged(session, state, exception);

							if (exception != null) {
								CustomLog.e("FacebookHelper -> " + exception.getMessage());
							}

							if (isConnected)
								sessionListener.onConnected();
						}
					});
		}
	}

	// Get GraphUser data
	public static void getUserData(final OnGetUserDataListener onGetUserDataListener) {
		Request.newMeRequest(Session.getActiveSession(),
				new Request.GraphUserCallback() { // callback after data is fetched
					@Override
					public void onCompleted(GraphUser user, Response response) {
						// With a null user the listener is never called, so callers get no signal
						// in that case.
						if (user != null) {
							String userID = user.getId();
							String email = (String) user.asMap().get("email");

							if (onGetUserDataListener != null)
								onGetUserDataListener.onGetUserData(userID, email);
						}
					}
				}).executeAsync();
	}

	public static void displayFriendInvite(final Activity activity, String message) {
		WebDialog.RequestsDialogBuilder requestsDialogBuilder = new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession()).
				setMessage(message).
				setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// Cancellation shows up in two ways, as a
						// FacebookOperationCanceledException or as a result without a request ID,
						// and both show the same toast.
						if (error != null) {
							if (error instanceof FacebookOperationCanceledException) {
								Toast.makeText(activity.getApplicationContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity.getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
							}
						} else {
							final String requestId = values.getString("request");

							if (requestId != null) {
								Toast.makeText(activity.getApplicationContext(), "Request sent", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity.getApplicationContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});

		requestsDialogBuilder.build().show();
	}

	private static void sessionStateChanged(Session session, SessionState sessionState, Exception error) {
		CustomLog.d("FacebookHelper -> SessionState: " + sessionState.toString());

		// Only the two OPENED states count as connected. All remaining cases, including default,
		// clear the flag, so a closed or failed session makes the next openActiveSession start a
		// fresh login.
		switch (sessionState) {

		case OPENED: {
			isConnected = true;
			break;
		}
		case OPENED_TOKEN_UPDATED: {
			isConnected = true;
			break;
		}

		case CREATED: {
			isConnected = false;
			break;
		}
		case CREATED_TOKEN_LOADED: {
			isConnected = false;
			break;
		}

		case OPENING: {
			isConnected = false;
			break;
		}

		case CLOSED: {
			isConnected = false;
			break;
		}
		case CLOSED_LOGIN_FAILED: {
			isConnected = false;
			break;
		}
		default: {
			isConnected = false;
			break;
		}
		}
	}

}
