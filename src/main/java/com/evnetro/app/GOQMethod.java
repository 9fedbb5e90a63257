/*
 * Builds the description of one server request: a method path string plus an ordered list of
 * name/value pairs. Each builder method sets the path, appends its own pairs and returns the same
 * instance, so it can follow the constructor directly, as in new GOQMethod().GetFriends(). The
 * caller then reads getMethod and getParams. The path is overwritten but pairs are only ever
 * appended, so chaining two builders on one instance leaves the pairs of both under the last path.
 * Each request therefore needs a fresh instance.
 */
package com.evnetro.app;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GOQMethod
{
	/**
	 * Null until a builder method runs; each builder replaces it, so the last builder called
	 * decides the path.
	 */
	private String method;
	/**
	 * Holds pairs in the order they were added; the constructor creates it empty and nothing here
	 * clears it, so it only grows.
	 */
	private ArrayList<NameValuePair> params;
	
	public String getMethod() { return method; }
	/**
	 * Hands out the live list itself, so changes made through the returned list alter this
	 * request.
	 */
	public ArrayList<NameValuePair> getParams() { return params; }
	
	/**
	 * Leaves method null, so getMethod returns null until a builder has been called.
	 */
	public GOQMethod()
	{
		params = new ArrayList<NameValuePair>();
	}
	
	/**
	 * Every builder with arguments follows this shape: assign the path, add one pair per argument
	 * keyed by the argument name, return this. Calling it twice on one instance adds two
	 * UID_FRIEND pairs.
	 */
	public GOQMethod AcceptInvitation(String UID_FRIEND)
	{
		method = "auth/AcceptInvitation";
		
		params.add(new BasicNameValuePair("UID_FRIEND", UID_FRIEND));
		
		return this;
	}
	
	public GOQMethod AddClassExp(String CLASS_ID, String EXP)
	{
		method = "auth/AddClassExp";
		
		params.add(new BasicNameValuePair("CLASS_ID", CLASS_ID));
		params.add(new BasicNameValuePair("EXP", EXP));
		
		return this;
	}
	
	public GOQMethod AddClassLevel(String CLASS_ID, String LEVEL)
	{
		method = "auth/AddClassLevel";
		
		params.add(new BasicNameValuePair("CLASS_ID", CLASS_ID));
		params.add(new BasicNameValuePair("LEVEL", LEVEL));
		
		return this;
	}
	
	public GOQMethod AddItem(String CLASS_ID, String ITEM_ID, String UPDATE_LEVEL, String CONTENT)
	{
		method = "auth/AddItem";
		
		params.add(new BasicNameValuePair("CLASS_ID", CLASS_ID));
		params.add(new BasicNameValuePair("ITEM_ID", ITEM_ID));
		params.add(new BasicNameValuePair("UPDATE_LEVEL", UPDATE_LEVEL));
		params.add(new BasicNameValuePair("CONTENT", CONTENT));
		
		return this;
	}
	
	/**
	 * Uses the same MILESTONES key as SubtractMilestones; only the path tells the two requests
	 * apart.
	 */
	public GOQMethod AddMilestones(String MILESTONES)
	{
		method = "auth/AddMilestones";
		
		params.add(new BasicNameValuePair("MILESTONES", MILESTONES));
		
		return this;
	}
	
	public GOQMethod AddPlayerClass(String CLASS_ID)
	{
		method = "auth/AddPlayerClass";
		
		params.add(new BasicNameValuePair("CLASS_ID", CLASS_ID));
		
		return this;
	}
	
	/**
	 * Both amounts travel in one request as text; nothing here parses them or checks their sign,
	 * so the strings are sent as passed.
	 */
	public GOQMethod AddSubtractCurrency(String COINS, String MILESTONES)
	{
		method = "auth/AddSubtractCurrency";
		
		params.add(new BasicNameValuePair("COINS", COINS));
		params.add(new BasicNameValuePair("MILESTONES", MILESTONES));
		
		return this;
	}
	
	/**
	 * Same FLAG and VALUE keys as EditPlayerStatistics; only the path differs.
	 */
	public GOQMethod AddToPlayerStatistics(String FLAG, String VALUE)
	{
		method = "auth/AddToPlayerStatistics";
		
		params.add(new BasicNameValuePair("FLAG", FLAG));
		params.add(new BasicNameValuePair("VALUE", VALUE));
		
		return this;
	}
	
	/**
	 * The pairs are added in the order TOKEN, OLD_PASSWORD, NEW_PASSWORD, following the parameter
	 * order.
	 */
	public GOQMethod ChangePassword(String TOKEN, String OLD_PASSWORD, String NEW_PASSWORD)
	{
		method = "auth/ChangePassword";
		
		params.add(new BasicNameValuePair("TOKEN", TOKEN));
		params.add(new BasicNameValuePair("OLD_PASSWORD", OLD_PASSWORD));
		params.add(new BasicNameValuePair("NEW_PASSWORD", NEW_PASSWORD));
		
		return this;
	}
	
	/**
	 * Adds no pair, so on a fresh instance getParams stays empty and only the path identifies the
	 * request.
	 */
	public GOQMethod DeleteAccount()
	{		
		method = "auth/DeleteAccount";
		
		return this;
	}
	
	public GOQMethod EditPlayerStatistics(String FLAG, String VALUE)
	{
		method = "auth/EditPlayerStatistics";
		
		params.add(new BasicNameValuePair("FLAG", FLAG));
		params.add(new BasicNameValuePair("VALUE", VALUE));
		
		return this;
	}
	
	public GOQMethod FirstLoginUpdate()
	{
		method = "auth/FirstLoginUpdate";
		
		return this;
	}
	
	/**
	 * LASTINDEX is passed through as text; no default is put in its place when the caller passes
	 * null or an empty string.
	 */
	public GOQMethod GetActivitiesFeed(String LASTINDEX)
	{
		method = "auth/GetActivitiesFeed";
		
		params.add(new BasicNameValuePair("LASTINDEX", LASTINDEX));
		
		return this;
	}
	
	public GOQMethod GetActivitiesOfFriend(String UID_FRIEND)
	{
		method = "auth/GetActivitiesOfFriend";
		
		params.add(new BasicNameValuePair("UID_FRIEND", UID_FRIEND));
		
		return this;
	}
	
	/**
	 * Unlike most paths here this one has no "auth/" prefix; the prefix is part of the string the
	 * caller reads back, so it must be kept exactly as written.
	 */
	public GOQMethod GetAuthToken()
	{
		method = "GetAuthToken";
		
		return this;
	}
	
	public GOQMethod GetClassArmour(String CLASS_ID)
	{
		method = "auth/GetClassArmour";
		
		params.add(new BasicNameValuePair("CLASS_ID", CLASS_ID));
		
		return this;
	}
	
	public GOQMethod GetClassExp(String CLASS_ID)
	{
		method = "auth/GetClassExp";
		
		params.add(new BasicNameValuePair("CLASS_ID", CLASS_ID));
		
		return this;
	}
	
	public GOQMethod GetClassLevel(String CLASS_ID)
	{
		method = "auth/GetClassLevel";
		
		params.add(new BasicNameValuePair("CLASS_ID", CLASS_ID));
		
		return this;
	}
	
	public GOQMethod GetClassWeapon(String CLASS_ID)
	{
		method = "auth/GetClassWeapon";
		
		params.add(new BasicNameValuePair("CLASS_ID", CLASS_ID));
		
		return this;
	}
	
	public GOQMethod GetConversation(String UID_FRIEND)
	{
		method = "auth/GetConversation";
	    
		params.add(new BasicNameValuePair("UID_FRIEND", UID_FRIEND));
		
		return this;
	}

	/**
	 * Same path stem as GetConversation but with no UID_FRIEND pair, so the request names no
	 * friend.
	 */
	public GOQMethod GetConversations()
	{
		method = "auth/GetConversations";
	    
		return this;
	}
	
	public GOQMethod GetEquipment(String CLASS_ID)
	{
		method = "auth/GetEquipment";
		
		params.add(new BasicNameValuePair("CLASS_ID", CLASS_ID));
		
		return this;
	}
	
	/**
	 * The path starts in lower case, unlike its neighbours; it is returned unchanged, so both
	 * spelling and case matter.
	 */
	public GOQMethod GetFiles()
	{
		method = "getFiles";
		
		return this;
	}
	
	public GOQMethod GetFriendDetails(String UID_FRIEND)
	{
		method = "auth/GetFriendDetails";
	    
		params.add(new BasicNameValuePair("UID_FRIEND", UID_FRIEND));
		
		return this;
	}
	
	public GOQMethod GetFriends()
	{
		method = "auth/GetFriends";
	    
		return this;
	}
	
	public GOQMethod GetInboxInvitations()
	{
		method = "auth/GetInboxInvitations";
	    
		return this;
	}
	
	public GOQMethod GetNewIncomingMessages(String INDEX)
	{
		method = "auth/GetNewIncomingMessages";
	    
		params.add(new BasicNameValuePair("INDEX", INDEX));
		
		return this;
	}
	
	/**
	 * Carries three separate indices in one request; each pair is added whatever its value, so a
	 * fresh instance always ends with exactly three pairs.
	 */
	public GOQMethod GetNews(String INDEX_MESSAGES, String INDEX_INVITATIONS, String INDEX_FEED)
	{
		method = "auth/GetNews";
	    
		params.add(new BasicNameValuePair("INDEX_MESSAGES", INDEX_MESSAGES));
		params.add(new BasicNameValuePair("INDEX_INVITATIONS", INDEX_INVITATIONS));
		params.add(new BasicNameValuePair("INDEX_FEED", INDEX_FEED));
		
		return this;
	}
	
	public GOQMethod GetOutboxInvitations()
	{
		method = "auth/GetOutboxInvitations";
	    
		return this;
	}
	
	public GOQMethod GetPlayerClassDetails(String CLASS_ID)
	{
		method = "auth/GetPlayerClassDetails";
    
		params.add(new BasicNameValuePair("CLASS_ID", CLASS_ID));
		
		return this;
	}
	
	public GOQMethod GetPlayerDetails()
	{
		method = "auth/GetPlayerDetails";
    
		return this;
	}
	
	public GOQMethod GetPlayerStatistics()
	{
		method = "auth/GetPlayerStatistics";
    
		return this;
	}
	
	public GOQMethod GetQuests()
	{
		method = "auth/GetQuests";
    
		return this;
	}
	
	public GOQMethod GetServerTimestamp()
	{
		method = "GetServerTimestamp";
	    
		return this;
	}
	
	public GOQMethod GetToken()
	{
		method = "GetToken";
	    
		return this;
	}
	
	/**
	 * Shares the FACEBOOKID key with LoginWithFacebook and RegisterWithFacebook, but sends no
	 * encoded form.
	 */
	public GOQMethod Integrate(String FACEBOOKID)
	{
		method = "auth/Integrate";
    
		params.add(new BasicNameValuePair("FACEBOOKID", FACEBOOKID));
		
		return this;
	}
	
	public GOQMethod IsIntegrated()
	{
		method = "auth/IsIntegrated";
    
		return this;
	}
	
	/**
	 * Another lower-case path without the "auth/" prefix, like getFiles.
	 */
	public GOQMethod IsNewsletterSubscribed(String EMAIL)
	{
		method = "isNewsletterSubscribed";
    
		params.add(new BasicNameValuePair("EMAIL", EMAIL));
		
		return this;
	}
	
	public GOQMethod LoginWithEmail(String EMAIL, String PASSWORD)
	{
		method = "LoginWithEmail";
		
		params.add(new BasicNameValuePair("EMAIL", EMAIL));
		params.add(new BasicNameValuePair("PASSWORD", PASSWORD));
		
		return this;
	}
	
	public GOQMethod LoginWithNickname(String NICKNAME, String PASSWORD)
	{
		method = "LoginWithNickname";
		
		params.add(new BasicNameValuePair("NICKNAME", NICKNAME));
		params.add(new BasicNameValuePair("PASSWORD", PASSWORD));
		
		return this;
	}
	
	/**
	 * Sends both the raw id and a separately encoded form; this class neither encodes nor compares
	 * them, so the caller must supply both.
	 */
	public GOQMethod LoginWithFacebook(String FACEBOOKID, String FACEBOOKID_ENCODED)
	{
		method = "LoginWithFacebook";
		
		params.add(new BasicNameValuePair("FACEBOOKID", FACEBOOKID));
		params.add(new BasicNameValuePair("FACEBOOKID_ENCODED", FACEBOOKID_ENCODED));
		
		return this;
	}
	
	public GOQMethod Logout()
	{
		method = "Logout";
		
		return this;
	}
	
	public GOQMethod LookForFriends(String NICKNAME)
	{
		method = "auth/LookForFriends";
		
		params.add(new BasicNameValuePair("NICKNAME", NICKNAME));
		
		return this;
	}
	
	/**
	 * Adds the same five keys in the same order as Register; only the path string differs.
	 */
	public GOQMethod ProcessRegistrationRequest(String NICKNAME, String PASSWORD, String EMAIL, String TOKEN, String SUBSCRIBER)
	{
		method = "ProcessRegistrationRequest";
		
		params.add(new BasicNameValuePair("NICKNAME", NICKNAME));
		params.add(new BasicNameValuePair("PASSWORD", PASSWORD));
		params.add(new BasicNameValuePair("EMAIL", EMAIL));
		params.add(new BasicNameValuePair("TOKEN", TOKEN));
		params.add(new BasicNameValuePair("SUBSCRIBER", SUBSCRIBER));
		
		return this;
	}
	
	public GOQMethod RedeemPromoCode(String PROMO_CODE)
	{
		method = "auth/RedeemPromoCode";
		
		params.add(new BasicNameValuePair("PROMO_CODE", PROMO_CODE));
		
		return this;
	}
	
	public GOQMethod Register(String NICKNAME, String PASSWORD, String EMAIL, String TOKEN, String SUBSCRIBER)
	{
		method = "Register";
		
		params.add(new BasicNameValuePair("NICKNAME", NICKNAME));
		params.add(new BasicNameValuePair("PASSWORD", PASSWORD));
		params.add(new BasicNameValuePair("EMAIL", EMAIL));
		params.add(new BasicNameValuePair("TOKEN", TOKEN));
		params.add(new BasicNameValuePair("SUBSCRIBER", SUBSCRIBER));
		
		return this;
	}
	
	public GOQMethod RegisterActivity(String CATEGORY, String CONTENT)
	{
		method = "auth/RegisterActivity";
		
		params.add(new BasicNameValuePair("CATEGORY", CATEGORY));
		params.add(new BasicNameValuePair("CONTENT", CONTENT));
		
		return this;
	}
	
	/**
	 * Of Register's keys only NICKNAME, EMAIL and TOKEN appear here; FACEBOOKID and its encoded
	 * form come first, and no PASSWORD or SUBSCRIBER pair is added.
	 */
	public GOQMethod RegisterWithFacebook(String FACEBOOKID, String FACEBOOKID_ENCODED, String TOKEN, String NICKNAME, String EMAIL)
	{
		method = "RegisterWithFacebook";
		
		params.add(new BasicNameValuePair("FACEBOOKID", FACEBOOKID));
		params.add(new BasicNameValuePair("FACEBOOKID_ENCODED", FACEBOOKID_ENCODED));
		params.add(new BasicNameValuePair("TOKEN", TOKEN));
		params.add(new BasicNameValuePair("NICKNAME", NICKNAME));
		params.add(new BasicNameValuePair("EMAIL", EMAIL));
		
		return this;
	}
	
	public GOQMethod RemoveFriend(String UID_FRIEND)
	{
		method = "auth/RemoveFriend";
		
		params.add(new BasicNameValuePair("UID_FRIEND", UID_FRIEND));
		
		return this;
	}
	
	public GOQMethod RemoveInvitation(String UID_FRIEND)
	{
		method = "auth/RemoveInvitation";
		
		params.add(new BasicNameValuePair("UID_FRIEND", UID_FRIEND));
		
		return this;
	}
	
	public GOQMethod ResetPasswordWithEmail(String EMAIL)
	{
		method = "ResetPasswordWithEmail";
		
		params.add(new BasicNameValuePair("EMAIL", EMAIL));
		
		return this;
	}
	
	public GOQMethod ResetPasswordWithNickname(String NICKNAME)
	{
		method = "ResetPasswordWithNickname";
		
		params.add(new BasicNameValuePair("NICKNAME", NICKNAME));
		
		return this;
	}
	
	/**
	 * Takes only a quest id, yet always adds a second pair CONTENT with an empty value, so the
	 * request always ends with two pairs.
	 */
	public GOQMethod SaveQuest(String QUEST_ID)
	{
		method = "auth/SaveQuest";
		
		params.add(new BasicNameValuePair("QUEST_ID", QUEST_ID));
		params.add(new BasicNameValuePair("CONTENT", ""));
		
		return this;
	}
	
	public GOQMethod SendInvitation(String UID_FRIEND)
	{
		method = "auth/SendInvitation";
		
		params.add(new BasicNameValuePair("UID_FRIEND", UID_FRIEND));
		
		return this;
	}
	
	/**
	 * The sender nickname comes from the caller; nothing here reads it from stored state.
	 */
	public GOQMethod SendMessage(String NICKNAME_SENDER, String UID_RECEIVER, String MESSAGE)
	{
		method = "auth/SendMessage";
		
		params.add(new BasicNameValuePair("NICKNAME_SENDER", NICKNAME_SENDER));
		params.add(new BasicNameValuePair("UID_RECEIVER", UID_RECEIVER));
		params.add(new BasicNameValuePair("MESSAGE", MESSAGE));
		
		return this;
	}
	
	/**
	 * Same five keys as Register, but EMAIL is added before PASSWORD, so the list order differs
	 * from the other two registration builders.
	 */
	public GOQMethod SendRegistrationEmail(String NICKNAME, String EMAIL, String PASSWORD, String TOKEN, String SUBSCRIBER)
	{
		method = "SendRegistrationEmail";
		
		params.add(new BasicNameValuePair("NICKNAME", NICKNAME));
		params.add(new BasicNameValuePair("EMAIL", EMAIL));
		params.add(new BasicNameValuePair("PASSWORD", PASSWORD));
		params.add(new BasicNameValuePair("TOKEN", TOKEN));
		params.add(new BasicNameValuePair("SUBSCRIBER", SUBSCRIBER));
		
		return this;
	}
	
	/**
	 * Adds nine pairs in a fixed order, one per argument; each is added even when its argument is
	 * null or empty.
	 */
	public GOQMethod SetAppearance(String BODY, String FACE, String EARS, String RACE, String GENDER, String HAIR, String HAIRCOLOR, String FACIALHAIR, String SKIN)
	{
		method = "auth/SetAppearance";
		
		params.add(new BasicNameValuePair("BODY", BODY));
		params.add(new BasicNameValuePair("FACE", FACE));
		params.add(new BasicNameValuePair("EARS", EARS));
		params.add(new BasicNameValuePair("RACE", RACE));
		params.add(new BasicNameValuePair("GENDER", GENDER));
		params.add(new BasicNameValuePair("HAIR", HAIR));
		params.add(new BasicNameValuePair("HAIRCOLOR", HAIRCOLOR));
		params.add(new BasicNameValuePair("FACIALHAIR", FACIALHAIR));
		params.add(new BasicNameValuePair("SKIN", SKIN));
		
		return this;
	}
	
	public GOQMethod SetClassArmour(String CLASS_ID, String ARMOUR)
	{
		method = "auth/SetClassArmour";
		
		params.add(new BasicNameValuePair("CLASS_ID", CLASS_ID));
		params.add(new BasicNameValuePair("ARMOUR", ARMOUR));
		
		return this;
	}
	
	public GOQMethod SetClassWeapon(String CLASS_ID, String WEAPON)
	{
		method = "auth/SetClassWeapon";
		
		params.add(new BasicNameValuePair("CLASS_ID", CLASS_ID));
		params.add(new BasicNameValuePair("WEAPON", WEAPON));
		
		return this;
	}
	
	public GOQMethod SetConversationRead(String UID_FRIEND)
	{
		method = "auth/SetConversationRead";
	    
		params.add(new BasicNameValuePair("UID_FRIEND", UID_FRIEND));
		
		return this;
	}
	
	/**
	 * INDEX and STATUS are sent together, in that order.
	 */
	public GOQMethod SetMessageStatus(String INDEX, String STATUS)
	{
		method = "auth/SetMessageStatus";
	    
		params.add(new BasicNameValuePair("INDEX", INDEX));
		params.add(new BasicNameValuePair("STATUS", STATUS));
		
		return this;
	}
	
	public GOQMethod StartQuest(String QUEST_ID)
	{
		method = "auth/StartQuest";
		
		params.add(new BasicNameValuePair("QUEST_ID", QUEST_ID));
		
		return this;
	}
	
	public GOQMethod SubtractMilestones(String MILESTONES)
	{
		method = "auth/SubtractMilestones";
		
		params.add(new BasicNameValuePair("MILESTONES", MILESTONES));
		
		return this;
	}
	
	public GOQMethod TransferItem(String INDEX, String UID_FRIEND)
	{
		method = "auth/TransferItem";
		
		params.add(new BasicNameValuePair("INDEX", INDEX));
		params.add(new BasicNameValuePair("UID_FRIEND", UID_FRIEND));
		
		return this;
	}
	
	/**
	 * Adds no pairs; like GetToken, GetServerTimestamp and Logout it is an unprefixed request that
	 * carries no arguments.
	 */
	public GOQMethod ValidateSession()
	{
		method = "ValidateSession";
	    
		return this;
	}
}
