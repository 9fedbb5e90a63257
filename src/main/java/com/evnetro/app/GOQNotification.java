/*
 * Wraps an Android notification for one invitation or message, keeping sender, index, timestamp
 * and text alongside a NotificationCompat builder. The constructor fills in the builder's title
 * and icon and creates an intent for the given activity; setMessage also passes the text to the
 * builder. getNotification stores this object's Gson JSON as the intent data, and
 * parseGOQNotification turns such JSON back into an object.
 */
package com.evnetro.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;

/**************************************************************************************
 * Wrapper class for Notification that allows for serialization to
 * JSON
 **************************************************************************************/
public class GOQNotification implements Serializable
{
	public final static transient int INVITATION = 1;
	public final static transient int MESSAGE = 2;
	
	private int id;
	private int index;
	private String uid_sender;
	private String nick_sender;
	private Date timestamp;
	private String message;
	private int notificationType;
	
	/**
	 * Gson leaves transient fields out, so on a parsed instance these are null; only instances
	 * made by the constructor can build or change the notification.
	 */
	private transient Context context;
	private transient Intent intent;
	private transient NotificationCompat.Builder builder; 
	
	public GOQNotification(Context context, int notifType, Class<?> activity_to_open)
	{
		this.context = context;
		
		this.notificationType = notifType;
		
		this.builder = new NotificationCompat.Builder(context);
		this.builder.setContentTitle(context.getString(R.string.app_name));
		this.builder.setSmallIcon(R.drawable.ic_launcher);
		
		intent = new Intent(context, activity_to_open);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	}

	/**
	 * Uses whatever message is already set, so call it after setMessage, or the ticker text is
	 * null.
	 */
	public void enableTicker()
	{
		builder.setTicker(message);
	}
	
	public void setMessage(String message)
	{
		this.message = message;
		builder.setContentText(message);
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public void setIndex(int index)
	{
		this.index = index;
	}
	
	public void setUidSender(String uid_sender)
	{
		this.uid_sender = uid_sender;
	}
	
	public void setNickSender(String nick_sender)
	{
		this.nick_sender = nick_sender;
	}
	
	public void setTimestamp(Date timestamp)
	{
		this.timestamp = timestamp;
	}
	
	public int getId()
	{
		return id;
	}
	
	public int getIndex()
	{
		return index;
	}
	
	public String getUidSender()
	{
		return uid_sender;
	}
	
	public String getNickSender()
	{
		return nick_sender;
	}
	
	public Date getTimestamp()
	{
		return timestamp;
	}
	
	public int getNotificationType()
	{
		return notificationType;
	}
	
	/**
	 * The JSON is taken at this moment, so the id and other fields must be set first; the manager
	 * sets the id just before calling this.
	 */
	public Notification getNotification()
	{
		intent.setData(Uri.parse(this.toString()));
		builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
		
		return builder.build();
	}
	
	@Override
	public String toString()
	{	
		return new Gson().toJson(this);
	}
	
	public static GOQNotification parseGOQNotification(String val)
	{
		return new Gson().fromJson(val, GOQNotification.class);
	}
}
