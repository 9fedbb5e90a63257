/*
 * Holds the app's fixed values: feature switches, game enums, server result codes and the names of
 * server methods. Each group is a non-static inner class with only compile-time constants, which
 * Java allows, so they are read as GOQConstants.Group.NAME without any instance. The method-name
 * strings at the bottom are the names GOQClient matches and appends when it builds request URLs.
 */
package com.evnetro.app;

public class GOQConstants {
	
	/**
	 * These are static final booleans, so code that tests them is fixed at build time, and a
	 * change needs a rebuild.
	 */
	public class Modules {
		
		public static final boolean DEBUG_MODE_ON = false;
		public static final boolean BUGSENSE_ENABLED = true;
		public static final boolean ANALYTICS_ENABLED = true;
		
	}
	
	public class Outfit {
		
		public static final int BACKPACK = 0;
		public static final int MARKET = 1;
		public static final int WEAPON = 1;
		public static final int ARMOUR = 2;
		
	}
	
	/**
	 * Integer codes for kinds of feed entries, starting at 1.
	 */
	public class ActivityFeedCategory {

		public static final int NEW_FRIENDSHIP = 1;
		public static final int LEVEL_UP = 2;
		public static final int QUEST_COMPLETE = 3;
		
	}
	
	/**
	 * CHECKIN holds CHECK-IN with a hyphen, while QuestSubCategory.CHECK_IN holds CHECK_IN with an
	 * underscore, so the two strings never compare equal.
	 */
	public class QuestCategory {
		
		public static final String RUNNING = "RUNNING";
		public static final String CYCLING = "CYCLING";
		public static final String CHECKIN = "CHECK-IN";
		
	}
	
	/**
	 * Finer quest types. The RUN_ and RIDE_ prefixes follow the RUNNING and CYCLING categories.
	 */
	public class QuestSubCategory {
		
		public static final String RUN_ONCE = "RUN_ONCE";
		public static final String RUN_MAKE_X_RUNS = "RUN_MAKE_X_RUNS";
		public static final String RUN_RECORD_DIST ="RUN_RECORD_DIST";
		public static final String RUN_RECORD_DISTinTIME ="RUN_RECORD_DISTinTIME";
		public static final String RUN_RECORD_TIME = "RUN_RECORD_TIME";
		public static final String RUN_DIST_IN_RUNS = "RUN_DIST_IN_RUNS";
		public static final String RIDE_ONCE = "RIDE_ONCE";
		public static final String RIDE_MAKE_X_RIDES = "RIDE_MAKE_X_RIDES";
		public static final String RIDE_RECORD_DIST ="RIDE_RECORD_DIST";
		public static final String RIDE_RECORD_DISTinTIME ="RIDE_RECORD_DISTinTIME";
		public static final String CHECK_IN = "CHECK_IN";
		
	}
	
	/**
	 * Category and action strings are combined when analytics events are labelled, such as a QUEST
	 * category with a BEGIN action.
	 */
	public class AnalyticsCategory {
		
		public static final String QUEST = "QUEST";
		public static final String OUTFIT = "OUTFIT";
		
	}
	
	public class AnalyticsAction {
		
		public static final String BEGIN = "BEGIN";
		public static final String END = "END";
		public static final String CLICK = "CLICK";
		public static final String BUY = "BUY";
		public static final String EQUIP = "EQUIP";
		
	}
	
	/**
	 * Text values for a player's presence.
	 */
	public class PlayerStatus {
		
		public static final String ONLINE = "ONLINE";
		public static final String OFFLINE = "OFFLINE";
		
	}
	
	/**
	 * Classes, races and genders are integer codes starting at 1.
	 */
	public class PlayerClass {
		
		public static final int WARRIOR = 1;
		public static final int MAGE = 2;
		public static final int DRUID = 3;
		
	}
	
	public class PlayerRace {
		
		public static final int HUMAN = 1;
		public static final int ELF = 2;
		public static final int DWARF = 3;
		
	}
	
	public class PlayerGender {
		
		public static final int MALE = 1;
		public static final int FEMALE = 2;
		
	}
	
	/**
	 * Codes are strings, so they are compared with equals against the RESULT text GOQClient passes
	 * to its listener. The numeric groups are split by range: 1xxx for account and login, 2xxx for
	 * invitations, 3xxx for sessions and 4xxx for promo codes.
	 */
	public class ResponseCodes {
		
		public static final String OK = "";
		
		// internal errors
		public static final String HTTP_404 = "HTTP_404";
		/**
		 * The HTTP_ values are words, not numbers, so they never clash with the numeric server
		 * codes.
		 */
		public static final String HTTP_500 = "HTTP_500";
		public static final String HTTP_OTHER = "HTTP_OTHER";
		
		// failure
		public static final String FAIL = "1001";
		public static final String SESSION_INVALID = "3001";
		
		public static final String EMAIL_EXISTS_IN_DATABASE = "1002";
		public static final String EMAIL_EXISTS_IN_DATABASE_UNKNOWN_MODE = "1003";
		public static final String EMAIL_EXISTS_IN_DATABASE_NO_MODE = "1004";
		public static final String NICKNAME_EXISTS_IN_DATABASE = "1005";
		public static final String FACEBOOKID_EXISTS_IN_DATABASE = "1006";
		
		public static final String UNKNOWN_USER_PASSWORD_PAIR = "1007";
		
		public static final String PROMOCODE_OK = "4000";
		public static final String PROMOCODE_INVALID = "4001";
		public static final String PROMOCODE_USED = "4002";
		
		public static final String INVITATION_EXISTS_IN_DATABASE = "2001";
	}

	/**
	 * Client-side validation results in the 100s, apart from the server's thousands, so one string
	 * field can hold either kind of code.
	 */
	public class InternalErrors {
		
		public static final String DATA_VALID = "100";
		
		public static final String INVALID_LOGIN = "101";
		public static final String INVALID_EMAIL = "102";
		public static final String INVALID_PASSWORD = "103";
		public static final String PASSWORDS_DONT_MATCH = "104";
		
	}
	
	// Methods 
	public static final String GetNews = "auth/GetNews"; 
	/**
	 * GOQClient matches this exact text and sends it to api.php on the app server instead of the
	 * game server.
	 */
	public static final String GetFiles = "getFiles";

	/**
	 * Names without the auth/ prefix map to /GodServer6/Name. Names with the prefix become
	 * /GodServer6/auth/Name, because the prefix is part of the appended path.
	 */
	public static final String Logout = "Logout";
	public static final String ValidateSession = "ValidateSession";
	
	public static final String LoginWithNickname = "LoginWithNickname";
	public static final String LoginWithEmail = "LoginWithEmail";
	public static final String LoginWithFacebook = "LoginWithFacebook";
	
	public static final String ProcessRegistrationRequest = "ProcessRegistrationRequest";
	public static final String Register = "Register";
	public static final String RegisterWithFacebook = "RegisterWithFacebook";
	
	public static final String SendRegistrationEmail = "SendRegistrationEmail";
	public static final String GetToken = "GetToken";
	public static final String ResetPasswordWithEmail = "ResetPasswordWithEmail";
	public static final String ResetPasswordWithNickname = "ResetPasswordWithNickname";
	
	public static final String GetFriends = "auth/GetFriends";
	public static final String GetInboxInvitations = "auth/GetInboxInvitations";
	public static final String GetOutboxInvitations = "auth/GetOutboxInvitations";
	public static final String GetFriendDetails = "auth/GetFriendDetails";
	public static final String LookForFriends = "auth/LookForFriends";
	public static final String SendInvitation = "auth/SendInvitation";
	public static final String AcceptInvitation = "auth/AcceptInvitation";
	public static final String RemoveInvitation = "auth/RemoveInvitation";
	public static final String RemoveFriend = "auth/RemoveFriend";
	
	public static final String GetClassArmour = "auth/GetClassArmour";
	public static final String GetClassWeapon = "auth/GetClassWeapon";
	public static final String SetClassArmour = "auth/SetClassArmour";
	public static final String SetClassWeapon = "auth/SetClassWeapon";
	
	public static final String GetPlayerClassDetails = "auth/GetPlayerClassDetails";
	public static final String AddPlayerClass = "auth/AddPlayerClass";
	public static final String GetClassLevel = "auth/GetClassLevel";
	public static final String AddClassLevel = "auth/AddClassLevel";
	public static final String GetClassExp = "auth/GetClassExp";
	public static final String AddClassExp = "auth/AddClassExp";
	
	public static final String GetConversation = "auth/GetConversation";
	public static final String GetConversations = "auth/GetConversations";
	public static final String SendMessage = "auth/SendMessage";
	public static final String SetConversationRead = "auth/SetConversationRead";
	public static final String SetMessageStatus= "auth/SetMessageStatus";
	public static final String GetNewIncomingMessages = "auth/GetNewIncomingMessages";
	
	public static final String IsIntegrated = "auth/IsIntegrated";
	public static final String Integrate = "auth/Integrate";
	
	public static final String SetQuestStatus = "auth/SetQuestStatus";
	public static final String StartQuest = "auth/StartQuest";
	public static final String SaveQuest = "auth/SaveQuest";
	public static final String GetQuests = "auth/GetQuests";

	public static final String GetPlayerStatistics = "auth/GetPlayerStatistics";
	public static final String SubtractMilestones = "auth/SubtractMilestones";
	public static final String AddMilestones = "auth/AddMilestones";

	/**
	 * GOQClient matches this exact text and sends it to its own PHP script on the app server.
	 */
	public static final String IsNewsletterSubscribed = "isNewsletterSubscribed";
	
	public static final String AddToPlayerStatistics = "auth/AddToPlayerStatistics";

	public static final String GetServerTimestamp = "GetServerTimestamp";

	public static final String GetAuthToken = "GetAuthToken";

	public static final String DeleteAccount = "auth/DeleteAccount";

	public static final String EditPlayerStatistics = "auth/EditPlayerStatistics";
	
	public static final String GetEquipment = "auth/GetEquipment";
	public static final String AddItem = "auth/AddItem";
	public static final String EditItem = "auth/EditItem";
	public static final String AddSubtractCurrency = "auth/AddSubtractCurrency";
	public static final String TransferItem = "auth/TransferItem";

	public static final String SetAppearance = "auth/SetAppearance";

	public static final String RegisterActivity = "auth/RegisterActivity";

	public static final String GetActivitiesOfFriend = "auth/GetActivitiesOfFriend";

	public static final String GetActivitiesFeed = "auth/GetActivitiesFeed";

	public static final String GetPlayerDetails = "auth/GetPlayerDetails";

	public static final String FirstLoginUpdate = "auth/FirstLoginUpdate";

	public static final String RedeemPromoCode = "auth/RedeemPromoCode";

	public static final String ChangePassword = "auth/ChangePassword";
	
}
