/*
 * Keeps a process-wide list of shown notifications and hands them to the system
 * NotificationManager under ids it assigns. init must run first, because the list and the system
 * manager start out null. notifyNew assigns the next id; notifyEdit and cancel find entries by id,
 * and the lookups scan the list in order.
 */
package com.evnetro.app;

import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;

public class GOQNotificationManager
{
	private static ArrayList<GOQNotification> notifications;
	
	/**
	 * Starts at 1 and only increases; init does not reset it, so ids keep rising across init
	 * calls.
	 */
	private static int current_notif_id = 1;
	private static NotificationManager n_manager;
	
	public static void init(Context context)
	{
		notifications = new ArrayList<GOQNotification>();
		n_manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public static void notifyNew(GOQNotification n)
	{
		n.setId(current_notif_id++);
		notifications.add(n);
		
		n_manager.notify(n.getId(), n.getNotification());
	}
	
	/**
	 * Drops the first entry with the same id and appends n at the end; reusing the id makes the
	 * system replace the shown notification instead of adding a second one.
	 */
	public static void notifyEdit(GOQNotification n)
	{	
		for (int i = 0; i < notifications.size(); i++)
			if (notifications.get(i).getId() == n.getId())
			{
				notifications.remove(i);
				break;
			}
		
		notifications.add(n);
		
		// the ids should be exactly the same
		n_manager.notify(n.getId(), n.getNotification());
	}
	
	public static void cancel(int id)
	{
		// An id of -1 means no notification, so nothing is cancelled or removed.
		if (id == -1)
			return;
		
		n_manager.cancel(id);
		
		for (int i = 0; i < notifications.size(); i++)
			if (notifications.get(i).getId() == id)
			{
				notifications.remove(i);
				break;
			}
	}
	
	public ArrayList<GOQNotification> getNotifications() { return notifications; }
	public static int getNotificationsCount() { return notifications.size(); }
	public static GOQNotification getNotificationAtIndex(int index) { return notifications.get(index); }
	
	public static GOQNotification getNotificationById(int id)
	{
		GOQNotification found = null;
		
		for (int i = 0; i < notifications.size(); i++)
		{
			GOQNotification n = notifications.get(i);
			if (n.getId() == id)
			{
				found = n;
				break;
			}
		}
		
		return found;
	}
	
	/**
	 * Returns the first entry in list order whose type and sender both match, or null when none
	 * does.
	 */
	public static GOQNotification getNotificationBySenderUid(String uid_sender, int NOTIF_TYPE)
	{
		GOQNotification found = null;
		
		for (int i = 0; i < notifications.size(); i++)
		{
			GOQNotification n = notifications.get(i);
			if (n.getNotificationType() == NOTIF_TYPE && 
				n.getUidSender().equals(uid_sender))
			{
				found = n;
				break;
			}
		}
		
		return found;
	}
}
