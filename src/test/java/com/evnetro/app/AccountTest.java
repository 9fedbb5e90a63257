/*
 * Drives the account flows end to end against the local game server. Each test starts
 * MainActivity, acts on the views a player would touch, and waits for dialogs, fragment switches
 * and started activities, since requests answer on AsyncTask threads. The static helpers wrap
 * these waits and inputs, and AccountRulesTest reuses them. The menu tests begin from
 * AppTest.logIn, and several tests end by starting MainActivity again to check what was stored.
 */
package com.evnetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, reset password, Facebook, log out, settings. */
public class AccountTest extends AppTest {

	/** Waits until every request in flight has answered and its answer has been handled. */
	static void settle() throws Exception {
		// Requests run on AsyncTask's shared pool, so an empty queue with no active thread means
		// none is in flight.
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor("the requests to answer", new Callable<Boolean>() {
			public Boolean call() {
				if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) return false;
				// Handling a reply on the main looper can send another request, so the pool is
				// checked again after idling. settle returns only when that second check also
				// finds the pool empty.
				idle();
				return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
			}
		});
	}

	static <T extends Fragment> T waitMain(final FragmentActivity a, final Class<T> type) throws Exception {
		waitFor(type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				// The fragment can be in place before its view is created, so both are required.
				return type.isInstance(mainFragment(a)) && mainFragment(a).getView() != null;
			}
		});
		return type.cast(mainFragment(a));
	}

	static <T extends Fragment> T waitPanel(final FragmentActivity a, final Class<T> type) throws Exception {
		waitFor(type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return type.isInstance(panelFragment(a)) && panelFragment(a).getView() != null;
			}
		});
		return type.cast(panelFragment(a));
	}

	/** Waits for a shown dialog, checks its message and presses its right button (OK / Yes). */
	static void answerDialog(String message) throws Exception {
		Dialog d = waitForDialog();
		// The message is checked before the click, so a wrong dialog fails here instead of being
		// dismissed.
		assertEquals(message, text(d, R.id.message));
		d.findViewById(R.id.right_btn).performClick();
		// Idling runs whatever the button posted, such as the next screen or request.
		idle();
	}

	static void waitStarted(final Activity from, final Class<?> target) throws Exception {
		waitFor(target.getSimpleName() + " started", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		// getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at,
		// so a later follow or waitStarted sees the next start after it.
		assertEquals(target.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	static void type(View root, int id, String value) {
		((TextView) root.findViewById(id)).setText(value);
	}

	/** Fills the register form: nickname, email, password, password again. */
	static void fill(View form, String... values) {
		// values must hold at least four strings in this order; fewer throws
		// ArrayIndexOutOfBoundsException.
		int[] ids = { R.id.login_text, R.id.email_text, R.id.password_text, R.id.retype_password_text };
		for (int i = 0; i < ids.length; i++) {
			type(form, ids[i], values[i]);
		}
	}

	MainActivity loginScreen() throws Exception {
		installData();
		MainActivity main = startMain().get();
		// Returns once the login/register choice is on screen, after the CheckDataFragment that a
		// fresh start shows first.
		waitMain(main, LoginRegisterFragment.class);
		return main;
	}

	static void menu(final PanelActivity panel, int entry) throws Exception {
		final ListView list = (ListView) panel.findViewById(R.id.side_panel_list);
		waitFor("the side menu", new Callable<Boolean>() {
			public Boolean call() {
				// Rows are searched only after the side menu has an adapter.
				return list.getAdapter() != null;
			}
		});
		String name = panel.getString(entry);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Entries are matched by their shown text, so the string id is resolved first. A
			// missing entry fails the test instead of clicking nothing.
			if (name.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + name);
	}

	@Test
	public void logInByNicknameAndEmailWrongPasswordAndAutologin() throws Exception {
		MainActivity main = loginScreen();
		click(mainFragment(main).getView(), R.id.login_btn);
		View login = waitMain(main, LoginFragment.class).getView();
		type(login, R.id.login_text, "Rowan");
		type(login, R.id.password_text, "oakleaf8");
		((CheckBox) login.findViewById(R.id.autologin_checkbox)).setChecked(true);
		// Ticking the box stores normal autologin at once, before any request.
		assertEquals(LoginHelper.NORMAL_AUTOLOGIN, StorageHelper.getAutoLogIn(main));
		click(login, R.id.login_btn);
		answerDialog(main.getString(R.string.UNKNOWN_USER_PASSWORD_PAIR));
		// A refused login turns autologin back off.
		assertEquals(LoginHelper.NO_AUTOLOGIN, StorageHelper.getAutoLogIn(main));
		// The same account is then reached by its email, with the right password.
		type(login, R.id.login_text, "rowan@example.com");
		type(login, R.id.password_text, "oakleaf7");
		click(login, R.id.login_btn);
		waitStarted(main, PanelActivity.class);
		assertEquals(LoginHelper.NORMAL_LOGIN, GOQStaticData.getLoginType());

		// the login screen shows what was stored; ticking autologin makes the next start log in
		main = loginScreen();
		click(mainFragment(main).getView(), R.id.login_btn);
		login = waitMain(main, LoginFragment.class).getView();
		// The login field holds the login last used, here the email, and the box shows unticked.
		assertEquals("rowan@example.com", text(login, R.id.login_text));
		assertFalse(((CheckBox) login.findViewById(R.id.autologin_checkbox)).isChecked());
		type(login, R.id.login_text, "Rowan");
		((CheckBox) login.findViewById(R.id.autologin_checkbox)).setChecked(true);
		click(login, R.id.login_btn);
		waitStarted(main, PanelActivity.class);

		// A plain start now logs straight in, because the last login was made with the box ticked.
		waitStarted(startMain().get(), PanelActivity.class);
	}

	@Test
	public void registerTakenNicknameTakenEmailThenGoodData() throws Exception {
		MainActivity main = loginScreen();
		click(mainFragment(main).getView(), R.id.register_btn);
		View form = waitMain(main, RegisterFragment.class).getView();
		// Each try reuses one field of an existing account, so the server refuses it, not the
		// form.
		String[][] tries = { { "Rowan", "quill@example.com", "NICKNAME_EXISTS_IN_DATABASE" },
				{ "Quill", "elara@example.com", "EMAIL_EXISTS_IN_DATABASE" } };
		for (String[] t : tries) {
			fill(form, t[0], t[1], "quill pass~1", "quill pass~1");
			click(form, R.id.register_btn);
			answerDialog(main.getString(main.getResources().getIdentifier(t[2], "string", main.getPackageName())));
			// After a server refusal the form is emptied, unlike the local refusals in
			// AccountRulesTest, which keep the typed text.
			for (int id : new int[] { R.id.login_text, R.id.email_text, R.id.password_text, R.id.retype_password_text }) {
				assertEquals("", text(form, id));
			}
		}
		fill(form, "Quill", "quill@example.com", "quill pass~1", "quill pass~1");
		click(form, R.id.register_btn);
		// A successful register switches to the login screen with the new nickname filled in, and
		// the no-activation notice shows over it.
		View login = waitMain(main, LoginFragment.class).getView();
		answerDialog(main.getString(R.string.register_no_activation_message));
		assertEquals("Quill", text(login, R.id.login_text));

		// the new account logs in with its password (outside-table characters passed through)
		type(login, R.id.password_text, "quill pass~1");
		click(login, R.id.login_btn);
		waitStarted(main, PanelActivity.class);
	}

	@Test
	public void resetPasswordByEmailAndByNickname() throws Exception {
		MainActivity main = loginScreen();
		click(mainFragment(main).getView(), R.id.login_btn);
		// A reset accepts both an email and a nickname.
		for (String who : new String[] { "rowan@example.com", "Rowan" }) {
			click(waitMain(main, LoginFragment.class).getView(), R.id.reset_btn);
			final View form = waitMain(main, ResetPasswordFragment.class).getView();
			type(form, R.id.login_email_txt, who);
			// The toast count is cleared first, so the wait counts only this reset's toast.
			ShadowToast.reset();
			click(form, R.id.reset_btn);
			waitFor("done", new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.shownToastCount() == 1;
				}
			});
			assertEquals(main.getString(R.string.done), ShadowToast.getTextOfLatestToast());
		}
		waitMain(main, LoginFragment.class);
	}

	@Test
	public void facebookUnknownIdRegistersANicknameAndLogsIn() throws Exception {
		// The Facebook identity is given through these properties, which AppTest.resetAppState
		// clears before each test.
		System.setProperty("facebook.user.id", "100005550001");
		System.setProperty("facebook.user.email", "finn@example.com");
		MainActivity main = loginScreen();
		click(mainFragment(main).getView(), R.id.fb_login_btn);
		View form = waitMain(main, FBTypeNicknameFragment.class).getView();
		// The first nickname is already taken, so the server refuses it and the form stays for a
		// second try.
		type(form, R.id.login_text, "Borin");
		click(form, R.id.login_btn);
		answerDialog(main.getString(R.string.NICKNAME_EXISTS_IN_DATABASE));
		type(form, R.id.login_text, "Finn");
		click(form, R.id.login_btn);
		waitStarted(main, PanelActivity.class);
		// Logging in this way stores Facebook autologin.
		assertEquals(LoginHelper.FACECBOOK_AUTOLOGIN, StorageHelper.getAutoLogIn(main));

		// the id is now linked: a new start logs straight in through Facebook
		waitStarted(startMain().get(), PanelActivity.class);
	}

	@Test
	public void logOutFromTheMenuShowsTheLoginScreen() throws Exception {
		PanelActivity panel = logIn("Rowan", "oakleaf7");
		menu(panel, R.string.log_out);
		MainActivity main = follow(panel, MainActivity.class);
		waitMain(main, LoginRegisterFragment.class);
		// Logging out finishes the panel, turns autologin off and resets the login type to 0.
		assertTrue(panel.isFinishing());
		assertEquals(LoginHelper.NO_AUTOLOGIN, StorageHelper.getAutoLogIn(main));
		assertEquals(0, GOQStaticData.getLoginType());
	}

	@Test
	public void soundAndUnitAreKeptAndTheUnitShowsInDistances() throws Exception {
		PanelActivity panel = logIn("Rowan", "oakleaf7");
		menu(panel, R.string.settings);
		View v = waitPanel(panel, SettingsFragment.class).getView();
		assertEquals("Sound: ON", text(v, R.id.sound_btn));
		assertEquals("Units: meters", text(v, R.id.unit_btn));
		// Each button toggles one stored setting and relabels itself.
		click(v, R.id.sound_btn);
		click(v, R.id.unit_btn);
		assertEquals("Sound: OFF", text(v, R.id.sound_btn));
		// With sound off, TTSManager returns before creating an engine, so no TextToSpeech
		// instance exists.
		TTSManager.speak(panel, "quest complete");
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

		menu(panel, R.string.record_book);
		final TextView stats = (TextView) waitPanel(panel, RecordBookFragment.class).getView().findViewById(R.id.stats_txt2);
		// The stats text fills in later, so it is polled until the total distance shows in yards.
		waitFor("the record book", new Callable<Boolean>() {
			public Boolean call() {
				return stats.getText().toString().contains("Total distance: 0 yd");
			}
		});
		assertTrue(stats.getText().toString().contains("Average speed: 0 mph"));

		// Reopening settings shows both choices kept.
		menu(panel, R.string.settings);
		v = waitPanel(panel, SettingsFragment.class).getView();
		assertEquals("Sound: OFF", text(v, R.id.sound_btn));
		assertEquals("Units: miles", text(v, R.id.unit_btn));
	}

	@Test
	public void changePasswordMakesTheOldOneFailAndTheNewOneWork() throws Exception {
		PanelActivity panel = logIn("Rowan", "oakleaf7");
		menu(panel, R.string.settings);
		View settings = waitPanel(panel, SettingsFragment.class).getView();
		// The button shows for this password login; the Facebook test below finds it hidden.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.change_password_btn).getVisibility());
		click(settings, R.id.change_password_btn);
		View form = waitPanel(panel, ChangePasswordFragment.class).getView();
		type(form, R.id.editTextCurrentPass, "oakleaf7");
		type(form, R.id.editTextNewPass, "birchbark5");
		type(form, R.id.editTextRetypePass, "birchbark6");
		click(form, R.id.change_btn);
		// A mismatched retype is refused with the same message as in registration.
		answerDialog(panel.getString(R.string.PASSWORDS_DONT_MATCH));
		type(form, R.id.editTextRetypePass, "birchbark5");
		click(form, R.id.change_btn);
		answerDialog(panel.getString(R.string.change_password_confirm));
		waitPanel(panel, SettingsFragment.class);
		assertEquals(panel.getString(R.string.done), ShadowToast.getTextOfLatestToast());

		// Forcing normal autologin makes the next start log in with the stored old password, which
		// the server now refuses. Logging in with the new password then works.
		StorageHelper.setAutoLogIn(panel, LoginHelper.NORMAL_AUTOLOGIN);
		startMain();
		answerDialog(panel.getString(R.string.UNKNOWN_USER_PASSWORD_PAIR));
		logIn("Rowan", "birchbark5");
	}

	@Test
	public void deleteAccountAsksThenFreesTheNickname() throws Exception {
		PanelActivity panel = logIn("Rowan", "oakleaf7");
		menu(panel, R.string.settings);
		click(waitPanel(panel, SettingsFragment.class).getView(), R.id.delete_account_btn);
		// Delete first asks in a dialog titled with the delete_account string. Answering it
		// deletes the account and returns to MainActivity.
		assertEquals(panel.getString(R.string.delete_account), text(latestDialog(), R.id.title));
		answerDialog(panel.getString(R.string.delete_account_message));
		MainActivity main = follow(panel, MainActivity.class);
		click(waitMain(main, LoginRegisterFragment.class).getView(), R.id.register_btn);
		View form = waitMain(main, RegisterFragment.class).getView();
		// Registering the same nickname and email again succeeds, which shows both were freed.
		fill(form, "Rowan", "rowan@example.com", "newleaf77", "newleaf77");
		click(form, R.id.register_btn);
		answerDialog(main.getString(R.string.register_no_activation_message));
	}

	@Test
	public void facebookConnectShowsWithoutAnIdAndLinksIt() throws Exception {
		PanelActivity panel = logIn("Rowan", "oakleaf7");
		menu(panel, R.string.settings);
		final View button = waitPanel(panel, SettingsFragment.class).getView().findViewById(R.id.fb_connect_btn);
		// Requests are settled before the button's visibility is checked, since handling their
		// replies can change it.
		settle();
		assertEquals(View.VISIBLE, button.getVisibility());
		// This id is the Facebook identity that the click links.
		System.setProperty("facebook.user.id", "100007770001");
		button.performClick();
		waitFor("the button to hide", new Callable<Boolean>() {
			public Boolean call() {
				return button.getVisibility() == View.GONE;
			}
		});

		// linked: logging out and in through Facebook opens this account
		menu(panel, R.string.log_out);
		MainActivity main = follow(panel, MainActivity.class);
		// The nickname is cleared, so the check below proves that the Facebook login loaded it
		// again.
		GOQStaticData.setPlayerNickname(null);
		click(waitMain(main, LoginRegisterFragment.class).getView(), R.id.fb_login_btn);
		PanelActivity again = follow(main, PanelActivity.class);
		waitPanel(again, MainWindowFragment.class);
		menu(again, R.string.settings);
		View v = waitPanel(again, SettingsFragment.class).getView();
		assertEquals("Rowan", GOQStaticData.getPlayerNickname());
		// After a Facebook login the change-password button is hidden.
		assertEquals(View.GONE, v.findViewById(R.id.change_password_btn).getVisibility());
	}
}
