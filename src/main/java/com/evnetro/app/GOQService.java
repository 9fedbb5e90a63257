/*
 * Background service that polls the server every 5 seconds for new messages and invitations and
 * turns them into status-bar notifications. onCreate restores the last seen indexes, sets up the
 * notification manager and a client, then posts task. Each GetNews answer queues the detail
 * requests it calls for and continues the client's queue. Each detail handler updates the stored
 * index, creates or refreshes one notification per sender and type, then continues the queue.
 * onDestroy removes the pending task, which ends the polling.
 */
package com.evnetro.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GOQService extends Service {
	
	/**
	 * Static so other components can check whether the service exists; set in onCreate and cleared
	 * in onDestroy.
	 */
	public static boolean isRunning = false;
	
	private Handler handler = new Handler();
	private GOQClient client;
	/**
	 * Highest message and invitation _index seen so far, restored from StorageHelper and sent with
	 * each GetNews poll; the message index is also sent with GetNewIncomingMessages.
	 */
	private int last_message_index = 0;
	private int last_invitation_index = 0;	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // Don't recreate service after being killed
	    return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		isRunning = false;
		// Removing the pending task stops the 5-second polling loop.
		handler.removeCallbacks(task);		
		stopSelf();
		super.onDestroy();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		//Set running to true
		isRunning = true;		
		//Retrieve last indexes
		last_message_index = StorageHelper.getLastMessageIndex(this);
		last_invitation_index = StorageHelper.getLastInvitationIndex(this);
		//Init NotificationManager
		GOQNotificationManager.init(this);
		//Init client
		client = new GOQClient(this);
		client.EnableProgressDialog(false);
		final GOQService service = this;
		client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
			@Override
			public void onRequestComplete(String method, String result) {
				// Requests are told apart by their method name; results of any other method are
				// ignored and do not continue the queue.
				if (method.equals("auth/GetNews")) {
					try {
						final JSONObject jsonObject = new JSONObject(result);
						int messages_count = jsonObject.getInt("MESSAGES");
						int invitations_count = jsonObject.getInt("INVITATIONS");
						// Each detail request is queued only when its count is positive;
						// continueQueue is called even when nothing was queued.
						if (messages_count > 0) client.addToQueue(new GOQMethod().GetNewIncomingMessages(String.valueOf(last_message_index)));
						if (invitations_count > 0) client.addToQueue(new GOQMethod().GetInboxInvitations());
						client.continueQueue();
					} catch (JSONException e) {
						CustomLog.ex(e);
					}
				} else if (method.equals("auth/GetNewIncomingMessages")) {					
					try {		
						final JSONArray jsonArray = new JSONArray(result);
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								final JSONObject jsonObject = jsonArray.getJSONObject(i);
								//Update last message index
								int index = jsonObject.getInt("_index");
								// Keeps the maximum rather than the last value, so items arriving
								// out of order never lower it; for example a stored 12 and items
								// 13, 15, 14 leave 15 saved.
								if (index > last_message_index) {
									last_message_index = index;
									StorageHelper.setLastMessageIndex(service,index);
								}
								//Get data from message
								if (jsonObject.getString("STATUS").equals("0")) {
									String uid_sender = jsonObject.getString("UID_SENDER");
									// Messages and invitations have separate notification types,
									// so each sender has at most one of each.
									GOQNotification old_notification = GOQNotificationManager.getNotificationBySenderUid(uid_sender, GOQNotification.MESSAGE);
									String nick_sender = jsonObject.getString("NICKNAME_SENDER");
									String message = jsonObject.getString("MESSAGE");
									long timestamp = jsonObject.getLong("TIMESTAMP");
									//Generate Java timestamp
									Calendar cal = Calendar.getInstance();
									// TIMESTAMP is read as milliseconds since the epoch.
									cal.setTimeInMillis(timestamp);
									Date current_timestamp = cal.getTime();
									//No notification for this sender yet
									if (old_notification == null) {
										//Don't notify if MessengerDialog is already showing for this sender
										if (!uid_sender.equals(MessengerDialog.getUidSender())) {
											GOQNotification notification = new GOQNotification(service, GOQNotification.MESSAGE, MessengerDialog.class);
											notification.setMessage(nick_sender + ": " + message);
											notification.setUidSender(uid_sender);
											notification.setNickSender(nick_sender);
											notification.setTimestamp(current_timestamp);
											notification.enableTicker();
											GOQNotificationManager.notifyNew(notification);
										}
									} else {
										Date old_timestamp = old_notification.getTimestamp();
										// Refreshes the existing notification only when the new
										// timestamp is strictly later, so an item already notified
										// does not repeat the ticker or the spoken alert.
										if (!old_timestamp.equals(current_timestamp))
											if (old_timestamp.before(current_timestamp)) {
												old_notification.setMessage(nick_sender + ": " + message);
												old_notification.setTimestamp(current_timestamp);
												old_notification.enableTicker();
												GOQNotificationManager.notifyEdit(old_notification);
												TTSManager.speak(service, "You've got a new message!");
											}
									}
								}
							}
						}								
					}
					catch (JSONException e) {
						CustomLog.ex(e);
					}					
					// Called outside the try block, so the queue continues even when the array
					// could not be parsed; a parse error partway through skips the remaining
					// items.
					client.continueQueue();
				} else if (method.equals("auth/GetInboxInvitations")) {					
					try {		
						// Unlike messages, every invitation is handled regardless of status.
						final JSONArray jsonArray = new JSONArray(result);
						for (int i = 0; i < jsonArray.length(); i++) {
							final JSONObject jsonObject = jsonArray.getJSONObject(i);
							//Update last invitation index
							int index = jsonObject.getInt("_index");
							if (index > last_invitation_index) {
								last_invitation_index = index;
								StorageHelper.setLastInvitationIndex(service,index);
							}
							//Get data from invitation
							String uid_sender = jsonObject.getString("UID_SENDER");
							GOQNotification old_notification = GOQNotificationManager.getNotificationBySenderUid(uid_sender, GOQNotification.INVITATION);
							String nick_sender = jsonObject.getString("NICKNAME");
							long timestamp = jsonObject.getLong("TIMESTAMP");
							//Generate Java timestamp
							Calendar cal = Calendar.getInstance();
							cal.setTimeInMillis(timestamp);
							Date current_timestamp = cal.getTime();
							// No notification for this sender yet
							if (old_notification == null) {
								// Don't notify if InvServiceDialog is already showing for this sender
								if (!uid_sender.equals(InvServiceDialog.getUidSender())) {
									GOQNotification notification = new GOQNotification(service, GOQNotification.INVITATION, InvServiceDialog.class);
									notification.setMessage(nick_sender + " " + service.getString(R.string.ask_invitation));
									notification.setUidSender(uid_sender);
									notification.setNickSender(nick_sender);
									notification.setTimestamp(current_timestamp);
									notification.enableTicker();
									GOQNotificationManager.notifyNew(notification);
								}
							} else {
								Date old_timestamp = old_notification.getTimestamp();
								if (!old_timestamp.equals(current_timestamp))
									if (old_timestamp.before(current_timestamp)) {
									// Only the timestamp is refreshed; the invitation text keeps
									// the nickname from when the notification was created.
									old_notification.setTimestamp(current_timestamp);
									old_notification.enableTicker();
									GOQNotificationManager.notifyEdit(old_notification);
									TTSManager.speak(service, "You've got a new invitation!");
								}
							}
						}
					}
					catch (JSONException e) {
						CustomLog.ex(e);
					}					
					client.continueQueue();
				}
			}
		});
		handler.post(task);		
	}

	Runnable task = new Runnable() {
		public void run() {
			// Each run sends one GetNews with the current indexes and schedules the next run 5000
			// ms later on the same handler.
			client.sendRequest(new GOQMethod().GetNews(String.valueOf(last_message_index),String.valueOf(last_invitation_index),"0"));
			handler.postDelayed(this, 5000);
		}
	};

}
