// Stand-in for the game's server (not rebuilt): the in-memory game state (players, classes, items,
// statistics, saved quests, promo codes, friends, invitations, messages, activities) and the
// answer to each API method the app calls. Every reply is built from that state.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Game {

	/** The statistics every player has (0 at the start); T_CHECKIN_<PLACE> are added per place type. */
	static final String[] STATISTICS = {
		"T_SESSIONS_RUN", "T_DIST_RUN", "T_TIME_RUN", "R_LONGEST_DIST_RUN", "R_12MIN_RUN", "R_1KM_RUN", "R_1MILE_RUN",
		"R_3KM_RUN", "R_2MILE_RUN", "R_5KM_RUN", "R_7KM_RUN", "R_5MILE_RUN", "R_10KM_RUN", "R_12KM_RUN", "R_8MILE_RUN",
		"R_15KM_RUN", "R_10MILE_RUN", "R_20KM_RUN", "R_15MILE_RUN", "R_MAR_RUN", "T_CHECKIN_LIBRARY", "T_CHECKIN_MUSEUM",
		"T_CHECKIN_MOVIE_THEATER", "T_SESSIONS_BIKE", "T_DIST_BIKE", "T_TIME_BIKE", "R_LONGEST_DIST_BIKE", "R_5MILE_BIKE",
		"R_10KM_BIKE", "R_10MILE_BIKE", "R_20KM_BIKE", "R_20MILE_BIKE", "R_50KM_BIKE", "R_50MILE_BIKE", "R_100KM_BIKE"
	};

	static final long ONLINE_MS = 60000;

	private static final Set<String> OPEN_METHODS = new HashSet<String>(java.util.Arrays.asList(
		"getFiles", "isNewsletterSubscribed", "GetAuthToken", "GetToken", "GetServerTimestamp", "LoginWithNickname",
		"LoginWithEmail", "LoginWithFacebook", "ProcessRegistrationRequest", "RegisterWithFacebook",
		"ResetPasswordWithEmail", "ResetPasswordWithNickname"));

	private static final Set<String> AUTH_METHODS = new HashSet<String>(java.util.Arrays.asList(
		"ChangePassword", "DeleteAccount", "IsIntegrated", "Integrate", "GetPlayerDetails", "SetAppearance",
		"FirstLoginUpdate", "GetPlayerClassDetails", "AddClassExp", "GetPlayerStatistics", "AddToPlayerStatistics",
		"EditPlayerStatistics", "GetQuests", "SaveQuest", "RegisterActivity", "GetEquipment", "GetClassWeapon",
		"GetClassArmour", "SetClassWeapon", "SetClassArmour", "AddItem", "AddSubtractCurrency", "AddMilestones",
		"SubtractMilestones", "RedeemPromoCode", "GetFriends", "LookForFriends", "SendInvitation",
		"GetOutboxInvitations", "GetInboxInvitations", "AcceptInvitation", "RemoveInvitation", "RemoveFriend",
		"SendMessage", "GetConversations", "GetConversation", "SetConversationRead", "GetNews",
		"GetNewIncomingMessages", "GetActivitiesFeed", "GetActivitiesOfFriend"));

	static final class Session {
		final String id;
		String token;
		int uid;

		Session(String id) {
			this.id = id;
		}
	}

	static final class ClassState {
		int level = 1;
		long exp;
		int armourSet, weaponSet;
	}

	static final class OwnedItem {
		int index, classId, itemId;
	}

	static final class Player {
		int uid;
		String nickname, email, password, facebookId, firstLogin = "1";
		final Map<String, Integer> appearance = new LinkedHashMap<String, Integer>();
		long milestones, coins, lastSeen;
		final Map<Integer, ClassState> classes = new LinkedHashMap<Integer, ClassState>();
		final List<OwnedItem> items = new ArrayList<OwnedItem>();
		int nextItemIndex = 1;
		final Map<String, Long> statistics = new LinkedHashMap<String, Long>();
		final List<long[]> savedQuests = new ArrayList<long[]>(); // {QUEST_ID, TIMESTAMP}
		final Set<String> redeemed = new HashSet<String>();
		final Set<Integer> friends = new LinkedHashSet<Integer>();

		ClassState classState(int classId) {
			ClassState c = classes.get(classId);
			if (c == null) {
				c = new ClassState();
				classes.put(classId, c);
			}
			return c;
		}
	}

	static final class Invitation {
		int index, from, to;
		long time;
	}

	static final class Message {
		int index, from, to;
		String text, status = "0";
		long time;
	}

	static final class Activity {
		int index, owner, category;
		String content;
		long time;
	}

	private final GameData data;
	private final Map<Integer, Player> players = new LinkedHashMap<Integer, Player>();
	private final Map<String, long[]> promoCodes = new LinkedHashMap<String, long[]>(); // code -> {MS, coins}
	private final Set<String> newsletter = new HashSet<String>();
	private final List<Invitation> invitations = new ArrayList<Invitation>();
	private final List<Message> messages = new ArrayList<Message>();
	private final List<Activity> activities = new ArrayList<Activity>();
	private int nextUid = 1, nextInvitation = 1, nextMessage = 1, nextActivity = 1;

	Game(GameData data, JSONObject seed) throws JSONException {
		this.data = data;
		JSONArray seedPlayers = seed.getJSONArray("players");
		for (int i = 0; i < seedPlayers.length(); i++) {
			JSONObject s = seedPlayers.getJSONObject(i);
			Player p = newPlayer(s.getString("nickname"), s.getString("email"), s.optString("password", null));
			if (s.has("facebookId")) {
				p.facebookId = s.getString("facebookId");
			}
			p.firstLogin = s.optString("firstLogin", "1");
			p.milestones = s.optLong("milestones", 0);
			p.coins = s.optLong("coins", 0);
			JSONObject look = s.optJSONObject("appearance");
			if (look != null) {
				for (String key : p.appearance.keySet()) {
					p.appearance.put(key, look.optInt(key, 1));
				}
			}
		}
		JSONArray codes = seed.getJSONArray("promoCodes");
		for (int i = 0; i < codes.length(); i++) {
			JSONObject c = codes.getJSONObject(i);
			promoCodes.put(c.getString("code").toUpperCase(Locale.ROOT), new long[] { c.getLong("milestones"), c.getLong("coins") });
		}
		JSONArray emails = seed.getJSONArray("newsletter");
		for (int i = 0; i < emails.length(); i++) {
			newsletter.add(emails.getString(i).toLowerCase(Locale.ROOT));
		}
	}

	private Player newPlayer(String nickname, String email, String password) {
		Player p = new Player();
		p.uid = nextUid++;
		p.nickname = nickname;
		p.email = email;
		p.password = password;
		for (String key : new String[] { "SKIN", "GENDER", "RACE", "BODY", "EARS", "FACE", "HAIR", "HAIRCOLOR", "FACIALHAIR" }) {
			p.appearance.put(key, 1);
		}
		for (String key : STATISTICS) {
			p.statistics.put(key, 0L);
		}
		for (String place : data.placeTypes) {
			p.statistics.put("T_CHECKIN_" + place.toUpperCase(Locale.ROOT), 0L);
		}
		players.put(p.uid, p);
		return p;
	}

	/** Whether the method is one the server answers (others get a 404). */
	static boolean knows(String method) {
		return OPEN_METHODS.contains(method)
				|| (method.startsWith("auth/") && AUTH_METHODS.contains(method.substring("auth/".length())));
	}

	/** The RESULT for one call: a String, JSONObject or JSONArray. */
	synchronized Object call(Session session, String method, Map<String, String> params) throws JSONException {
		long now = System.currentTimeMillis();
		Player me = session.uid == 0 ? null : players.get(session.uid);
		if (me != null) {
			me.lastSeen = now;
		}
		if (method.startsWith("auth/")) {
			if (me == null) {
				return "3001";
			}
			return auth(me, session, method.substring("auth/".length()), params, now);
		}
		return open(session, method, params);
	}

	private Object open(Session session, String method, Map<String, String> p) throws JSONException {
		if (method.equals("getFiles")) {
			JSONObject files = new JSONObject();
			files.put("PATHS", new JSONArray(data.paths).toString());
			files.put("SIZE", String.valueOf(data.size));
			files.put("VERSION", GameData.VERSION);
			files.put("APP_VERSION_ID", appVersion());
			files.put("CHECKSUM", data.checksum);
			files.put("CHECK_SQLITE", 1);
			return files;
		} else if (method.equals("isNewsletterSubscribed")) {
			return newsletter.contains(str(p, "EMAIL").toLowerCase(Locale.ROOT)) ? "1" : "0";
		} else if (method.equals("GetAuthToken") || method.equals("GetToken")) {
			session.token = TokenCodec.newToken();
			return session.token;
		} else if (method.equals("GetServerTimestamp")) {
			return String.valueOf(System.currentTimeMillis());
		} else if (method.equals("LoginWithNickname") || method.equals("LoginWithEmail")) {
			boolean byNickname = method.equals("LoginWithNickname");
			String login = byNickname ? str(p, "NICKNAME") : str(p, "EMAIL");
			String password = TokenCodec.decode(str(p, "PASSWORD"), session.token);
			for (Player player : players.values()) {
				String name = byNickname ? player.nickname : player.email;
				if (name.equalsIgnoreCase(login) && player.password != null && player.password.equals(password)) {
					logIn(session, player);
					return "";
				}
			}
			return "1007";
		} else if (method.equals("LoginWithFacebook")) {
			String id = str(p, "FACEBOOKID");
			Player player = byFacebookId(id);
			if (player == null || id.isEmpty() || !id.equals(TokenCodec.decode(str(p, "FACEBOOKID_ENCODED"), session.token))) {
				return "1001";
			}
			logIn(session, player);
			return "";
		} else if (method.equals("ProcessRegistrationRequest")) {
			String nickname = str(p, "NICKNAME"), email = str(p, "EMAIL");
			JSONObject reply = new JSONObject();
			reply.put("ACTIVATION", "0");
			if (byNickname(nickname) != null) {
				reply.put("STATUS", "1005");
			} else if (byEmail(email) != null) {
				reply.put("STATUS", "1002");
			} else {
				String token = session.token != null ? session.token : str(p, "TOKEN");
				newPlayer(nickname, email, TokenCodec.decode(str(p, "PASSWORD"), token));
				if ("1".equals(str(p, "SUBSCRIBER"))) {
					newsletter.add(email.toLowerCase(Locale.ROOT));
				}
				reply.put("STATUS", "");
			}
			return reply;
		} else if (method.equals("RegisterWithFacebook")) {
			String id = str(p, "FACEBOOKID"), nickname = str(p, "NICKNAME");
			String token = session.token != null ? session.token : str(p, "TOKEN");
			if (byNickname(nickname) != null) {
				return "1005";
			}
			if (id.isEmpty() || byFacebookId(id) != null || !id.equals(TokenCodec.decode(str(p, "FACEBOOKID_ENCODED"), token))) {
				return "1006";
			}
			Player player = newPlayer(nickname, str(p, "EMAIL"), null);
			player.facebookId = id;
			return "";
		} else if (method.equals("ResetPasswordWithEmail") || method.equals("ResetPasswordWithNickname")) {
			return ""; // no mail goes out from here
		}
		return null;
	}

	private Object auth(Player me, Session session, String method, Map<String, String> p, long now) throws JSONException {
		// account
		if (method.equals("ChangePassword")) {
			String token = session.token != null ? session.token : str(p, "TOKEN");
			String old = TokenCodec.decode(str(p, "OLD_PASSWORD"), token);
			if (me.password == null || !me.password.equals(old)) {
				return "1007";
			}
			me.password = TokenCodec.decode(str(p, "NEW_PASSWORD"), token);
			return "";
		} else if (method.equals("DeleteAccount")) {
			deletePlayer(me);
			session.uid = 0;
			return "";
		} else if (method.equals("IsIntegrated")) {
			return me.facebookId == null ? "1" : "0";
		} else if (method.equals("Integrate")) {
			String id = str(p, "FACEBOOKID");
			Player other = byFacebookId(id);
			if (id.isEmpty() || (other != null && other != me)) {
				return "1006";
			}
			me.facebookId = id;
			return "";
		}
		// player
		else if (method.equals("GetPlayerDetails")) {
			JSONObject details = new JSONObject();
			details.put("FIRSTLOGIN", me.firstLogin);
			details.put("NICKNAME", me.nickname);
			details.put("MILESTONES", me.milestones);
			details.put("COINS", me.coins);
			for (Map.Entry<String, Integer> e : me.appearance.entrySet()) {
				details.put(e.getKey(), e.getValue());
			}
			return details;
		} else if (method.equals("SetAppearance")) {
			for (String key : me.appearance.keySet()) {
				if (p.containsKey(key)) {
					me.appearance.put(key, num(p, key, me.appearance.get(key)));
				}
			}
			return "";
		} else if (method.equals("FirstLoginUpdate")) {
			me.firstLogin = "0";
			return "";
		} else if (method.equals("GetPlayerClassDetails")) {
			ClassState c = me.classState(num(p, "CLASS_ID", 0));
			JSONObject details = new JSONObject();
			details.put("LEVEL", c.level);
			details.put("EXP", c.exp);
			details.put("ARMOR_SET", c.armourSet);
			details.put("WEAPON_SET", c.weaponSet);
			return details;
		} else if (method.equals("AddClassExp")) {
			ClassState c = me.classState(num(p, "CLASS_ID", 0));
			c.exp += lng(p, "EXP", 0);
			while (c.exp >= levelCap(c.level)) {
				c.level++;
				JSONObject content = new JSONObject();
				content.put("NICKNAME", me.nickname);
				content.put("LEVEL_NEW", String.valueOf(c.level));
				addActivity(me, 2, content.toString(), now);
			}
			return "";
		} else if (method.equals("GetPlayerStatistics")) {
			JSONObject stats = new JSONObject();
			for (Map.Entry<String, Long> e : me.statistics.entrySet()) {
				stats.put(e.getKey(), e.getValue());
			}
			return stats;
		} else if (method.equals("AddToPlayerStatistics") || method.equals("EditPlayerStatistics")) {
			String flag = str(p, "FLAG");
			if (flag.isEmpty()) {
				return "";
			}
			long value = lng(p, "VALUE", 0);
			Long old = me.statistics.get(flag);
			me.statistics.put(flag, method.startsWith("Add") ? (old == null ? 0 : old) + value : value);
			return "";
		} else if (method.equals("GetQuests")) {
			JSONArray quests = new JSONArray();
			for (long[] q : me.savedQuests) {
				JSONObject o = new JSONObject();
				o.put("QUEST_ID", q[0]);
				o.put("TIMESTAMP", q[1]);
				quests.put(o);
			}
			return quests;
		} else if (method.equals("SaveQuest")) {
			me.savedQuests.add(new long[] { num(p, "QUEST_ID", 0), now });
			return "";
		} else if (method.equals("RegisterActivity")) {
			int category = num(p, "CATEGORY", 0);
			String content = str(p, "CONTENT");
			if (category == 3) {
				try {
					JSONObject o = new JSONObject(content);
					if (o.has("PLACE_NAME")) {
						o.put("PLACE_NAME", Http.urlDecode(o.getString("PLACE_NAME")));
					}
					content = o.toString();
				} catch (JSONException e) {
					// kept as sent
				}
			}
			addActivity(me, category, content, now);
			return "";
		}
		// outfit and currency
		else if (method.equals("GetEquipment")) {
			int classId = num(p, "CLASS_ID", 0);
			JSONArray items = new JSONArray();
			for (OwnedItem item : me.items) {
				if (item.classId == classId) {
					JSONObject o = new JSONObject();
					o.put("_index", item.index);
					o.put("ITEM_ID", item.itemId);
					items.put(o);
				}
			}
			return items;
		} else if (method.equals("GetClassWeapon")) {
			return String.valueOf(me.classState(num(p, "CLASS_ID", 0)).weaponSet);
		} else if (method.equals("GetClassArmour")) {
			return String.valueOf(me.classState(num(p, "CLASS_ID", 0)).armourSet);
		} else if (method.equals("SetClassWeapon") || method.equals("SetClassArmour")) {
			int classId = num(p, "CLASS_ID", 0);
			int index = num(p, method.equals("SetClassWeapon") ? "WEAPON" : "ARMOUR", 0);
			if (index != 0 && ownedItem(me, classId, index) == null) {
				return ""; // not an item of this class: nothing changes
			}
			if (method.equals("SetClassWeapon")) {
				me.classState(classId).weaponSet = index;
			} else {
				me.classState(classId).armourSet = index;
			}
			return "";
		} else if (method.equals("AddItem")) {
			OwnedItem item = new OwnedItem();
			item.index = me.nextItemIndex++;
			item.classId = num(p, "CLASS_ID", 0);
			item.itemId = num(p, "ITEM_ID", 0);
			me.items.add(item);
			return String.valueOf(item.index);
		} else if (method.equals("AddSubtractCurrency")) {
			me.coins += lng(p, "COINS", 0);
			me.milestones += lng(p, "MILESTONES", 0);
			return "";
		} else if (method.equals("AddMilestones")) {
			me.milestones += lng(p, "MILESTONES", 0);
			return "";
		} else if (method.equals("SubtractMilestones")) {
			me.milestones -= lng(p, "MILESTONES", 0);
			return "";
		} else if (method.equals("RedeemPromoCode")) {
			String code = str(p, "PROMO_CODE").trim().toUpperCase(Locale.ROOT);
			long[] gain = promoCodes.get(code);
			JSONObject reply = new JSONObject();
			if (gain == null) {
				reply.put("STATUS", "4001");
			} else if (!me.redeemed.add(code)) {
				reply.put("STATUS", "4002");
			} else {
				me.milestones += gain[0];
				me.coins += gain[1];
				reply.put("STATUS", "4000");
				reply.put("MILESTONES", gain[0]);
				reply.put("COINS", gain[1]);
			}
			return reply;
		}
		// friends
		else if (method.equals("GetFriends")) {
			JSONArray friends = new JSONArray();
			for (int uid : me.friends) {
				friends.put(uidAndNickname(players.get(uid)));
			}
			return friends;
		} else if (method.equals("LookForFriends")) {
			String text = str(p, "NICKNAME").toLowerCase(Locale.ROOT);
			JSONArray found = new JSONArray();
			for (Player other : players.values()) {
				if (other != me && other.nickname.toLowerCase(Locale.ROOT).contains(text)) {
					found.put(uidAndNickname(other));
				}
			}
			return found;
		} else if (method.equals("SendInvitation")) {
			Player other = players.get(num(p, "UID_FRIEND", 0));
			if (other == null || other == me) {
				return "";
			}
			if (invitation(me.uid, other.uid) != null || me.friends.contains(other.uid)) {
				return "2001";
			}
			Invitation inv = new Invitation();
			inv.index = nextInvitation++;
			inv.from = me.uid;
			inv.to = other.uid;
			inv.time = now;
			invitations.add(inv);
			return "";
		} else if (method.equals("GetOutboxInvitations") || method.equals("GetInboxInvitations")) {
			boolean inbox = method.equals("GetInboxInvitations");
			JSONArray list = new JSONArray();
			for (Invitation inv : invitations) {
				if ((inbox ? inv.to : inv.from) != me.uid) {
					continue;
				}
				JSONObject o = new JSONObject();
				if (inbox) {
					o.put("_index", inv.index);
					o.put("UID_SENDER", String.valueOf(inv.from));
				} else {
					o.put("UID_RECEIVER", String.valueOf(inv.to));
				}
				o.put("NICKNAME", players.get(inbox ? inv.from : inv.to).nickname);
				o.put("TIMESTAMP", inv.time);
				list.put(o);
			}
			return list;
		} else if (method.equals("AcceptInvitation")) {
			Player other = players.get(num(p, "UID_FRIEND", 0));
			if (other == null || invitation(other.uid, me.uid) == null) {
				return "";
			}
			removeInvitations(me.uid, other.uid);
			me.friends.add(other.uid);
			other.friends.add(me.uid);
			JSONObject content = new JSONObject();
			content.put("NICK1", other.nickname);
			content.put("NICK2", me.nickname);
			addActivity(me, 1, content.toString(), now);
			return "";
		} else if (method.equals("RemoveInvitation")) {
			removeInvitations(me.uid, num(p, "UID_FRIEND", 0));
			return "";
		} else if (method.equals("RemoveFriend")) {
			Player other = players.get(num(p, "UID_FRIEND", 0));
			me.friends.remove(num(p, "UID_FRIEND", 0));
			if (other != null) {
				other.friends.remove(me.uid);
			}
			return "";
		}
		// messages
		else if (method.equals("SendMessage")) {
			Player other = players.get(num(p, "UID_RECEIVER", 0));
			if (other == null) {
				return "";
			}
			Message m = new Message();
			m.index = nextMessage++;
			m.from = me.uid;
			m.to = other.uid;
			m.text = Http.urlDecode(str(p, "MESSAGE"));
			m.time = now;
			messages.add(m);
			return "";
		} else if (method.equals("GetConversations")) {
			Map<Integer, Message> latest = new LinkedHashMap<Integer, Message>();
			for (Message m : messages) {
				if (m.from == me.uid || m.to == me.uid) {
					int partner = m.from == me.uid ? m.to : m.from;
					latest.remove(partner);
					latest.put(partner, m);
				}
			}
			List<Message> newestFirst = new ArrayList<Message>(latest.values());
			Collections.reverse(newestFirst);
			JSONArray list = new JSONArray();
			for (Message m : newestFirst) {
				JSONObject o = new JSONObject();
				o.put("NICKNAME_SENDER", players.get(m.from).nickname);
				o.put("NICKNAME_RECEIVER", players.get(m.to).nickname);
				o.put("UID_SENDER", String.valueOf(m.from));
				o.put("UID_RECEIVER", String.valueOf(m.to));
				o.put("MESSAGE", m.text);
				o.put("TIMESTAMP", m.time);
				list.put(o);
			}
			return list;
		} else if (method.equals("GetConversation")) {
			int partner = num(p, "UID_FRIEND", 0);
			Player other = players.get(partner);
			JSONArray list = new JSONArray();
			for (Message m : messages) {
				if ((m.from == me.uid && m.to == partner) || (m.from == partner && m.to == me.uid)) {
					JSONObject o = new JSONObject();
					o.put("NICKNAME_SENDER", players.get(m.from).nickname);
					o.put("MESSAGE", m.text);
					o.put("TIMESTAMP", m.time);
					list.put(o);
				}
			}
			JSONObject reply = new JSONObject();
			reply.put("STATUS", other != null && now - other.lastSeen < ONLINE_MS ? "ONLINE" : "OFFLINE");
			reply.put("MESSAGES", list);
			return reply;
		} else if (method.equals("SetConversationRead")) {
			int partner = num(p, "UID_FRIEND", 0);
			for (Message m : messages) {
				if (m.from == partner && m.to == me.uid) {
					m.status = "1";
				}
			}
			return "";
		} else if (method.equals("GetNews")) {
			int messageIndex = num(p, "INDEX_MESSAGES", 0), invitationIndex = num(p, "INDEX_INVITATIONS", 0);
			int newMessages = 0, newInvitations = 0;
			for (Message m : messages) {
				if (m.to == me.uid && m.index > messageIndex) {
					newMessages++;
				}
			}
			for (Invitation inv : invitations) {
				if (inv.to == me.uid && inv.index > invitationIndex) {
					newInvitations++;
				}
			}
			JSONObject news = new JSONObject();
			news.put("MESSAGES", newMessages);
			news.put("INVITATIONS", newInvitations);
			return news;
		} else if (method.equals("GetNewIncomingMessages")) {
			int index = num(p, "INDEX", 0);
			JSONArray list = new JSONArray();
			for (Message m : messages) {
				if (m.to == me.uid && m.index > index) {
					JSONObject o = new JSONObject();
					o.put("_index", m.index);
					o.put("STATUS", m.status);
					o.put("UID_SENDER", String.valueOf(m.from));
					o.put("NICKNAME_SENDER", players.get(m.from).nickname);
					o.put("MESSAGE", m.text);
					o.put("TIMESTAMP", m.time);
					list.put(o);
				}
			}
			return list;
		}
		// activities
		else if (method.equals("GetActivitiesFeed")) {
			int last = num(p, "LASTINDEX", -1);
			Set<Integer> owners = new HashSet<Integer>(me.friends);
			owners.add(me.uid);
			return activitiesOf(owners, last);
		} else if (method.equals("GetActivitiesOfFriend")) {
			int friend = num(p, "UID_FRIEND", 0);
			Set<Integer> owners = new HashSet<Integer>();
			if (friend == me.uid || me.friends.contains(friend)) {
				owners.add(friend);
			}
			return activitiesOf(owners, -1);
		}
		return null;
	}

	/** The experience a level ends at: 100, times 1.5 once per level, truncated at each step. */
	static long levelCap(int level) {
		int cap = 100;
		for (int i = 0; i < level; i++) {
			cap = (int) (cap * 1.5);
		}
		return cap;
	}

	private static int appVersion() {
		try {
			return Integer.parseInt(System.getProperty("standin.app_version", "1").trim());
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private void logIn(Session session, Player player) {
		session.uid = player.uid;
		player.lastSeen = System.currentTimeMillis();
	}

	private void deletePlayer(Player me) {
		players.remove(me.uid);
		for (Player other : players.values()) {
			other.friends.remove(me.uid);
		}
		removeInvitations(me.uid, -1);
		for (Iterator<Message> it = messages.iterator(); it.hasNext();) {
			Message m = it.next();
			if (m.from == me.uid || m.to == me.uid) {
				it.remove();
			}
		}
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			if (it.next().owner == me.uid) {
				it.remove();
			}
		}
	}

	private void addActivity(Player owner, int category, String content, long now) {
		Activity a = new Activity();
		a.index = nextActivity++;
		a.owner = owner.uid;
		a.category = category;
		a.content = content;
		a.time = now;
		activities.add(a);
	}

	/** Activities of these owners with an _index above last (-1: all), newest first. */
	private JSONArray activitiesOf(Set<Integer> owners, int last) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = activities.get(i);
			if (owners.contains(a.owner) && (last < 0 || a.index > last)) {
				JSONObject o = new JSONObject();
				o.put("CATEGORY", a.category);
				o.put("CONTENT", a.content);
				o.put("TIMESTAMP", a.time);
				list.put(o);
			}
		}
		return list;
	}

	private Invitation invitation(int from, int to) {
		for (Invitation inv : invitations) {
			if (inv.from == from && inv.to == to) {
				return inv;
			}
		}
		return null;
	}

	/** Removes the invitations between a and b in either direction (b -1: all of a's). */
	private void removeInvitations(int a, int b) {
		for (Iterator<Invitation> it = invitations.iterator(); it.hasNext();) {
			Invitation inv = it.next();
			if ((inv.from == a && (b < 0 || inv.to == b)) || (inv.to == a && (b < 0 || inv.from == b))) {
				it.remove();
			}
		}
	}

	private OwnedItem ownedItem(Player p, int classId, int index) {
		for (OwnedItem item : p.items) {
			if (item.index == index && item.classId == classId) {
				return item;
			}
		}
		return null;
	}

	private Player byNickname(String nickname) {
		for (Player p : players.values()) {
			if (p.nickname.equalsIgnoreCase(nickname)) {
				return p;
			}
		}
		return null;
	}

	private Player byEmail(String email) {
		for (Player p : players.values()) {
			if (p.email != null && p.email.equalsIgnoreCase(email)) {
				return p;
			}
		}
		return null;
	}

	private Player byFacebookId(String id) {
		for (Player p : players.values()) {
			if (p.facebookId != null && p.facebookId.equals(id)) {
				return p;
			}
		}
		return null;
	}

	private static JSONObject uidAndNickname(Player p) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("UID", String.valueOf(p.uid));
		o.put("NICKNAME", p.nickname);
		return o;
	}

	private static String str(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private static int num(Map<String, String> p, String key, int fallback) {
		return (int) lng(p, key, fallback);
	}

	private static long lng(Map<String, String> p, String key, long fallback) {
		try {
			return Long.parseLong(str(p, key).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
