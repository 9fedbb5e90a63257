/*
 * Activity shown when an invitation notification is opened. It rebuilds the notification from the
 * intent's data URI, cancels it, and offers to reject or accept the invitation. Rejecting sends
 * RemoveInvitation and accepting sends AcceptInvitation; either way the activity finishes once
 * that request completes. Its static fields expose which sender is on screen, so GOQService can
 * skip notifying about that sender.
 */
package com.evnetro.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class InvServiceDialog extends Activity {	
	
	private static boolean _isVisible = false;
	/**
	 * Static, so only the most recently created instance is tracked; cleared in onDestroy.
	 */
	private static GOQNotification notification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goq_dialog);
		FontImport.setFont(this, findViewById(android.R.id.content));
		// The intent must carry data, because its string form is parsed into the notification
		// below.
		_isVisible = true;		
		//Get notification instance
		notification = GOQNotification.parseGOQNotification(getIntent().getData().toString());
		//Cancel notification
		GOQNotificationManager.cancel(notification.getId());
		//Set title
		((TextView)findViewById(R.id.title)).setText("Invitation");
		//Show invitation message
		TextView message = (TextView)findViewById(R.id.message);
		message.setText(notification.getNickSender() + " " + getString(R.string.ask_invitation));
		//Confirm/Reject buttons
		Button left_btn = (Button)findViewById(R.id.left_btn);
		left_btn.setText(getString(R.string.reject_invite));
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog finishes on any completion of the request, whatever the result text.
				GOQClient client_reject = new GOQClient(InvServiceDialog.this);
				client_reject.EnableProgressDialog(false);
				client_reject.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
					@Override
					public void onRequestComplete(String method, String result) {
						finish();
					}
				});
				client_reject.sendRequest(new GOQMethod().RemoveInvitation(notification.getUidSender()));
			}
		});
		Button right_btn = (Button)findViewById(R.id.right_btn);
		right_btn.setText(getString(R.string.accept_invite));
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				GOQClient client_accept = new GOQClient(InvServiceDialog.this);
				client_accept.EnableProgressDialog(false);
				client_accept.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
					@Override
					public void onRequestComplete(String method, String result) {
						finish();
					}
				});
				client_accept.sendRequest(new GOQMethod().AcceptInvitation(notification.getUidSender()));
			}
		});		
	}
	
	public static boolean isVisible() {
		return _isVisible;
	}
	
	/**
	 * Returns an empty string rather than null when no dialog is showing or the sender is unknown,
	 * so callers can compare with equals directly.
	 */
	public static String getUidSender() {
		String uid_sender = "";
		if (notification != null) {
			uid_sender = notification.getUidSender();
			if (uid_sender == null) uid_sender = "";
		}
		return uid_sender;
	}
	
	@Override
	protected void onDestroy() {
		_isVisible = false;
		notification = null;
		super.onDestroy();
	}

}
