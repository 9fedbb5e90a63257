package com.evnetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;

import authentication.Encryptor;
import authentication.Token;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;
import standin.PlacesServer;

/**
 * Base of the app's tests: starts the game server stand-in and the Places replacement on
 * 127.0.0.1, points the app's address settings at them, and drives the app as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected GameServer server;
	protected PlacesServer places;

	@Before
	public void startServers() throws Exception {
		resetAppState();
		server = GameServer.start();
		places = PlacesServer.start();
		pointSettingsAt(server, places);
	}

	@After
	public void stopServers() {
		server.stop();
		places.stop();
	}

	static void pointSettingsAt(GameServer server, PlacesServer places) {
		System.setProperty("goq.appserver", server.url());
		System.setProperty("goq.gameserver", server.url());
		System.setProperty("goq.dataserver", server.url() + "/data/");
		System.setProperty("goq.places", places.url());
	}

	/** The app keeps state in statics, which outlive one test in Robolectric's class loader. */
	static void resetAppState() throws Exception {
		set(GOQClient.class, "client", null);
		set(GOQClient.class, "isErrorDialogShowing", false);
		set(ErrorHandler.class, "isDialogShowing", false);
		set(GOQService.class, "isRunning", false);
		set(FacebookHelper.class, "isConnected", false);
		set(GOQStaticData.class, "avatar", null);
		set(GOQStaticData.class, "avatar_bitmap", null);
		set(GOQStaticData.class, "player_nickname", null);
		set(GOQStaticData.class, "milestones", 0);
		set(GOQStaticData.class, "coins", 0);
		set(GOQStaticData.class, "login_type", 0);
		set(GOQDBHelper.class, "SQLITE_CHECKSUM", "");
		set(GOQDBHelper.class, "CHECK_SQLITE", 1);
		set(MessengerDialog.class, "current_dialog", null);
		set(MessengerDialog.class, "_isVisible", false);
		set(MessengerDialog.class, "uid_receiver", "");
		set(InvServiceDialog.class, "_isVisible", false);
		set(InvServiceDialog.class, "notification", null);
		set(TTSManager.class, "tts", null);
		set(FontImport.class, "typeface", null);
		Session.setActiveSession(null);
		System.clearProperty("facebook.user.id");
		System.clearProperty("facebook.user.email");
		System.clearProperty("standin.app_version");
	}

	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Puts the served data files where the app's downloader stores them, as a finished download would. */
	protected void installData() throws Exception {
		File external = context().getExternalFilesDir(null);
		for (String path : server.paths()) {
			File target = new File(external, path.substring(12));
			target.getParentFile().mkdirs();
			Files.copy(new File(server.dataDir(), path).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		StorageHelper.setDataVersion(context(), server.dataVersion());
	}

	/** Another device: a player acting through its own HTTP client and session cookie. */
	protected class Player {
		private String cookie;

		protected Player(String nickname, String password) throws Exception {
			String token = call("GetAuthToken");
			assertEquals("", call("LoginWithNickname", "NICKNAME", nickname, "PASSWORD", Encryptor.encrypt(password, new Token(token))));
		}

		/** One form POST to the game server; returns its RESULT. */
		protected String call(String method, String... pairs) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/GodServer6/" + method).openConnection();
			c.setDoOutput(true);
			if (cookie != null) {
				c.setRequestProperty("Cookie", cookie);
			}
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < pairs.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
			}
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (c.getHeaderField("Set-Cookie") != null) {
				cookie = c.getHeaderField("Set-Cookie").split(";")[0];
			}
			return new JSONObject(IOUtils.toString(c.getInputStream(), "UTF-8")).getString("RESULT");
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper while replies arrive, until the condition holds (at most 20 s). */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			Boolean ok;
			try {
				ok = condition.call();
			} catch (RuntimeException e) {
				ok = false;
			}
			if (Boolean.TRUE.equals(ok)) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}

	protected static ActivityController<MainActivity> startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Follows an activity's next startActivity call, as the system would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> target) throws Exception {
		final Activity source = from;
		final Intent[] next = new Intent[1];
		waitFor(target.getSimpleName() + " to be started", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(source).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return Robolectric.buildActivity(target, next[0]).setup().get();
	}

	/** Logs in through the app's own autologin start, with the data already in place. */
	protected PanelActivity logIn(String login, String password) throws Exception {
		installData();
		StorageHelper.setLogin(context(), login);
		StorageHelper.setPassword(context(), password);
		StorageHelper.setAutoLogIn(context(), LoginHelper.NORMAL_AUTOLOGIN);
		final PanelActivity panel = follow(startMain().get(), PanelActivity.class);
		waitFor("the panel to load", new Callable<Boolean>() {
			public Boolean call() {
				return panelFragment(panel) != null && panelFragment(panel).getView() != null;
			}
		});
		return panel;
	}

	protected static Fragment mainFragment(FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	protected static Fragment panelFragment(FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.panel_fragment);
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Waits until a dialog shows and returns it. */
	protected static Dialog waitForDialog() throws Exception {
		waitFor("a dialog", new Callable<Boolean>() {
			public Boolean call() {
				return latestDialog() != null && latestDialog().isShowing();
			}
		});
		return latestDialog();
	}

	protected static String text(Dialog d, int id) {
		return String.valueOf(((TextView) d.findViewById(id)).getText());
	}

	protected static String text(View root, int id) {
		return String.valueOf(((TextView) root.findViewById(id)).getText());
	}

	/** Taps row pos of a list, as a finger on that row would. */
	protected static void tapRow(ListView list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		idle();
	}

	/** Asserts that the view lies whole inside the window, where a finger can reach all of it. */
	protected static void assertWhollyShown(View root, int id) {
		View v = root.findViewById(id);
		Rect shown = new Rect();
		assertTrue(v.getGlobalVisibleRect(shown) && shown.width() == v.getWidth() && shown.height() == v.getHeight());
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	/** The texts of the visible views under root, one per line (the start command prints these). */
	static String screenText(View root) {
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
