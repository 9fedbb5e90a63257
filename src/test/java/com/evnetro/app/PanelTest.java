/*
 * Runs the logged-in panel end to end against the test server. It covers the top bar and equipped
 * avatar, avatar creation step by step for a new account, the side menu with its screens and Back
 * order, the background and full-screen avatar toggles, class changes, the record book, the about
 * screen and promo codes. A second Player session seeds exp, items and statistics before logIn.
 * waitForPanel then waits for each screen, and layers compares rendered avatars by the texture
 * files recorded in a bitmap's description. advance runs the main looper for a set time so that
 * hiding and counting-up animations finish before values are read.
 */
package com.evnetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The panel, avatar creation, side menu, main window, change class, record book, about, milestones. */
public class PanelTest extends AppTest {

	/** Rowan on another device, for setting up and reading the server's state. */
	private Player rowan;

	/** Gives the player exp and an equipped armour and weapon in a class. */
	private void equip(String c, int exp, int armour, int weapon) throws Exception {
		// EXP is sent as text, so the int is joined to an empty string. Each AddItem result is the
		// new item's id and is passed straight to the set call.
		rowan.call("auth/AddClassExp", "CLASS_ID", c, "EXP", "" + exp);
		rowan.call("auth/SetClassArmour", "CLASS_ID", c, "ARMOUR", rowan.call("auth/AddItem", "CLASS_ID", c, "ITEM_ID", "" + armour));
		rowan.call("auth/SetClassWeapon", "CLASS_ID", c, "WEAPON", rowan.call("auth/AddItem", "CLASS_ID", c, "ITEM_ID", "" + weapon));
	}

	/** The texture files a rendered avatar was drawn from, as "race_gender/file". */
	static List<String> layers(Bitmap b) {
		List<String> out = new ArrayList<String>();
		for (String line : shadowOf(b).getDescription().split("\n")) {
			if (line.startsWith("Bitmap for file:")) {
				// Cuts from just after "/textures/" (10 characters) to the end of the first
				// ".png". For example, ".../textures/1_1/body_2_2.png" gives "1_1/body_2_2.png".
				out.add(line.substring(line.indexOf("/textures/") + 10, line.indexOf(".png") + 4));
			}
		}
		return out;
	}

	private static void advance(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static <T extends Fragment> T waitForPanel(PanelActivity p, Class<T> type) throws Exception {
		// A fragment counts as shown only once its view exists, because callers click into that
		// view right away.
		waitFor(type.getSimpleName(), () -> type.isInstance(panelFragment(p)) && panelFragment(p).getView() != null);
		return type.cast(panelFragment(p));
	}

	private static Bitmap shown(Fragment f) {
		// Returns the bitmap of the fragment's avatar image; layers and the equality checks read
		// this bitmap.
		return ((BitmapDrawable) ((ImageView) f.getView().findViewById(R.id.player_image)).getDrawable()).getBitmap();
	}

	private static int resId(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	private static int image(View v, int id) {
		return resId(((ImageView) v.findViewById(id)).getDrawable());
	}

	@Test
	public void panelShowsLevelClassExpAndTheEquippedAvatar() throws Exception {
		rowan = new Player("Rowan", "oakleaf7");
		equip("1", 200, 111, 101); // level 2 (150..225): 66 %
		PanelActivity p = logIn("Rowan", "oakleaf7");
		MainWindowFragment main = waitForPanel(p, MainWindowFragment.class);

		// A player with an avatar gets 11 menu rows and the second top bar. A new account gets 6
		// rows and no second bar, as the creation test shows.
		assertEquals(11, p.side_panel_list.getAdapter().getCount());
		assertEquals(View.VISIBLE, p.top_bar_2.getVisibility());
		assertEquals("Level 2", text(p.top_bar, R.id.level));
		assertEquals(p.getString(R.string.warrior), text(p.top_bar, R.id.selected_class));
		// The bar counts up, so 2 s pass before its value is read.
		advance(2000);
		assertEquals(66, p.exp_progressBar.getProgress());

		assertEquals("Rowan", text(main.getView(), R.id.player_name));
		// The main window shows the bitmap held in GOQStaticData.
		assertEquals(GOQStaticData.getAvatarBitmap(), shown(main));
		assertEquals(Arrays.asList("1_1/body_2_2.png", "1_1/ears_1_2.png", "1_1/face_2_2.png", "1_1/hair_3_2.png",
				"1_1/item_111_2.png", "1_1/item_101_2.png", "1_1/f_hair_4_2_2.png"), layers(shown(main)));
		// Logging in also starts GOQService.
		assertEquals(GOQService.class.getName(), shadowOf(p).getNextStartedService().getComponent().getClassName());
	}

	/** Waits until the fragment's player_image shows a render drawn from that layer file. */
	private static void rendered(Fragment f, String layer) throws Exception {
		// shown is called inside the condition, so a newer bitmap set on the image is seen.
		waitFor(layer, () -> layers(shown(f)).contains(layer));
	}

	/** An avatar creation step: Next refuses (toast) until a choice, which is highlighted. */
	private static View step(PanelActivity p, Class<? extends Fragment> type, int toast, int choice) throws Exception {
		View v = waitForPanel(p, type).getView();
		// button2 is Next. It must refuse, with the given toast, until something is chosen.
		click(v, R.id.button2);
		assertEquals(p.getString(toast), ShadowToast.getTextOfLatestToast());
		click(v, choice);
		// The chosen option is highlighted with the pressed white background.
		assertEquals(R.drawable.button_white_pressed, resId(v.findViewById(choice).getBackground()));
		return v;
	}

	private static void spin(Fragment f, int spinner, int arrow, String layer) throws Exception {
		ViewGroup views = (ViewGroup) f.getView().findViewById(R.id.customize_views);
		((ViewGroup) views.getChildAt(spinner)).getChildAt(arrow).performClick();
		rendered(f, layer);
	}

	@Test
	public void firstLoginCreatesTheAvatarStepByStep() throws Exception {
		PanelActivity p = logIn("Nova", "starfall9");
		assertEquals(6, p.side_panel_list.getAdapter().getCount());
		assertEquals(View.GONE, p.top_bar_2.getVisibility());

		// a woman: female race pictures, human skins, no beard spinner
		click(step(p, CreateAvatarGenderFragment.class, R.string.choose_gender, R.id.layout_gender2), R.id.button2);
		View v = step(p, CreateAvatarRaceFragment.class, R.string.choose_race, R.id.layout_race1);
		assertEquals(R.drawable.human_f, image(v, R.id.image_race1));
		click(v, R.id.button2);
		v = step(p, CreateAvatarSkinFragment.class, R.string.choose_skin_color, R.id.layout_skin3);
		assertEquals("Pale", text(v, R.id.text_skin3));
		assertEquals(R.drawable.skin_pale, image(v, R.id.image_skin3));
		click(v, R.id.button2);
		CreateAvatarCustomizeFragment custom = waitForPanel(p, CreateAvatarCustomizeFragment.class);
		rendered(custom, "1_2/body_1_3.png");
		// A woman gets five spinners and no facial-hair view.
		assertEquals(5, ((ViewGroup) custom.getView().findViewById(R.id.customize_views)).getChildCount());
		assertNull(custom.view_f_hair);
		// Each Back returns one creation step, so three presses lead from the customize screen
		// back to gender.
		p.onBackPressed();
		p.onBackPressed();
		p.onBackPressed();

		// a dwarf man with brown skin
		click(step(p, CreateAvatarGenderFragment.class, R.string.choose_gender, R.id.layout_gender1), R.id.button2);
		v = step(p, CreateAvatarRaceFragment.class, R.string.choose_race, R.id.layout_race3);
		assertEquals(R.drawable.dwarf, image(v, R.id.image_race3));
		click(v, R.id.button2);
		v = step(p, CreateAvatarSkinFragment.class, R.string.choose_skin_color, R.id.layout_skin2);
		assertEquals("Brown", text(v, R.id.text_skin2));
		click(v, R.id.button2);

		CreateAvatarCustomizeFragment dwarf = waitForPanel(p, CreateAvatarCustomizeFragment.class);
		rendered(dwarf, "3_1/body_1_2.png");
		assertEquals(View.GONE, dwarf.view_body.getVisibility()); // one body only
		// Hair goes forward from 1 to 2, back to 1, and back again wraps to 4, the last of the
		// dwarf man's four hair styles.
		spin(dwarf, 0, 2, "3_1/hair_2_1.png");
		spin(dwarf, 0, 0, "3_1/hair_1_1.png");
		spin(dwarf, 0, 0, "3_1/hair_4_1.png");
		spin(dwarf, 4, 2, "3_1/f_hair_2_1.png");
		// Spinner 3 is the face, and its file ends in the skin number, 2 for brown.
		spin(dwarf, 3, 2, "3_1/face_2_2.png");
		click(dwarf.getView(), R.id.player_image);
		// Tapping the avatar zooms it, and the zoomed render is 250 pixels wide.
		waitFor("the zoomed avatar", () -> shown(dwarf).getWidth() == 250);

		// button1 resets every spinner to its first option.
		click(dwarf.getView(), R.id.button1);
		ViewGroup spinners = (ViewGroup) dwarf.getView().findViewById(R.id.customize_views);
		for (int i = 0; i < 5; i++) {
			assertEquals(0, ((SpinnerCustomView) spinners.getChildAt(i)).getSelection());
		}
		assertEquals("Beard 1", ((TextView) ((ViewGroup) spinners.getChildAt(4)).getChildAt(1)).getText().toString());
		// The Next button must be fully on screen before it is tapped.
		assertWhollyShown(dwarf.getView(), R.id.button2);
		click(dwarf.getView(), R.id.button2);
		// Finishing creation replaces the activity with a new PanelActivity, which gets the full
		// 11-row menu.
		PanelActivity full = follow(p, PanelActivity.class);
		assertTrue(p.isFinishing());
		waitForPanel(full, MainWindowFragment.class);
		assertEquals(11, full.side_panel_list.getAdapter().getCount());
		// With every spinner reset, the saved avatar has the default parts in brown skin, with
		// underwear and hands since nothing is equipped.
		assertEquals(Arrays.asList("3_1/body_1_2.png", "3_1/ears_1_2.png", "3_1/face_1_2.png", "3_1/hair_1_1.png",
				"3_1/underwear.png", "3_1/hands_1_2.png", "3_1/f_hair_1_1.png"), layers(GOQStaticData.getAvatarBitmap()));
	}

	private static void key(PanelActivity p, int code) {
		// Sends a full press, both down and up, then lets queued work run.
		p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	/** A right swipe across the top of the content, where no child takes the touch. */
	private static void swipeRight(View v) {
		long t = SystemClock.uptimeMillis();
		// All three events share the down time t. The move and up follow 50 and 100 ms later and
		// travel 290 px to the right in all.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 15, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 20, 0));
		idle();
	}

	private static View exitDialog(PanelActivity p) {
		Dialog d = latestDialog();
		assertTrue(d.isShowing());
		assertEquals(p.getString(R.string.exit_confirm), text(d, R.id.message));
		return d.getWindow().getDecorView();
	}

	@Test
	public void sideMenuTogglesOpensEachScreenAndBackGoesMenuScreenFullscreenExit() throws Exception {
		PanelActivity p = logIn("Rowan", "oakleaf7");
		waitForPanel(p, MainWindowFragment.class);
		ListView menu = p.side_panel_list;
		// Opening the menu is immediate, but hiding it is animated, hence the 1 s advance before
		// GONE is checked.
		click(p.top_bar, R.id.menu_icon);
		assertEquals(View.VISIBLE, menu.getVisibility());
		click(p.top_bar, R.id.menu_icon);
		advance(1000);
		assertEquals(View.GONE, menu.getVisibility());
		key(p, KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, menu.getVisibility());
		key(p, KeyEvent.KEYCODE_MENU);
		advance(1000);
		assertEquals(View.GONE, menu.getVisibility());
		swipeRight(p.fragment_layout);
		assertEquals(View.VISIBLE, menu.getVisibility());

		// Menu rows 1 to 8 open these screens in order. Row 0 is the main window and row 10 the
		// exit question.
		Class<?>[] screens = {ActivitiesFeedFragment.class, RecordBookFragment.class, OutfitFragment2.class, MilestonesFragment.class,
				FriendsFragment.class, MessagesFragment.class, SettingsFragment.class, AboutFragment.class};
		for (int pos = 1; pos <= screens.length; pos++) {
			tapRow(p.side_panel_list, pos);
			assertEquals(screens[pos - 1], panelFragment(p).getClass());
		}
		advance(1000);
		assertEquals(View.GONE, menu.getVisibility());
		tapRow(p.side_panel_list, 0);
		assertTrue(panelFragment(p) instanceof MainWindowFragment);
		// Going back to the main window through the menu leaves an empty back stack.
		assertEquals(0, p.getSupportFragmentManager().getBackStackEntryCount());
		tapRow(p.side_panel_list, 10);
		// left_btn cancels the exit, and the dialog closes.
		click(exitDialog(p), R.id.left_btn);
		assertFalse(latestDialog().isShowing());

		// Back: the menu, then a screen, then the full-screen avatar, then the exit question
		click(p.top_bar, R.id.menu_icon);
		// Back closes an open menu first.
		p.onBackPressed();
		advance(1000);
		assertEquals(View.GONE, menu.getVisibility());
		// Row 8 is About, and Back from it returns to the main window.
		tapRow(p.side_panel_list, 8);
		p.onBackPressed();
		MainWindowFragment main = waitForPanel(p, MainWindowFragment.class);
		click(main.getView(), R.id.player_image);
		// Back leaves full screen before the exit question is asked.
		assertTrue(main.isAvatarFullscreen());
		p.onBackPressed();
		assertFalse(main.isAvatarFullscreen());
		assertFalse(latestDialog().isShowing());
		p.onBackPressed();
		// right_btn confirms the exit and finishes the activity.
		click(exitDialog(p), R.id.right_btn);
		assertTrue(p.isFinishing());
	}

	private static int background(PanelActivity p) {
		return resId(p.getWindow().getDecorView().getBackground());
	}

	@Test
	public void backgroundCyclesAndIsRememberedAndTheAvatarTogglesFullScreen() throws Exception {
		PanelActivity p = logIn("Rowan", "oakleaf7");
		View main = waitForPanel(p, MainWindowFragment.class).getView();
		assertEquals(R.drawable.bg1, background(p));
		// Each press moves to the next of three backgrounds and wraps from bg3 to bg1.
		for (int bg : new int[] {R.drawable.bg2, R.drawable.bg3, R.drawable.bg1, R.drawable.bg2}) {
			click(main, R.id.change_background);
			assertEquals(bg, background(p));
		}
		// A freshly created PanelActivity starts on bg2, the last choice, so the choice is stored.
		assertEquals(R.drawable.bg2, background(Robolectric.buildActivity(PanelActivity.class).create().get()));

		click(main, R.id.player_image);
		advance(1000);
		assertEquals(View.GONE, p.top_bar.getVisibility());
		// Full screen hides the top bar and the main window's buttons, such as pick_quest, and a
		// second tap brings them back.
		assertEquals(View.GONE, main.findViewById(R.id.pick_quest).getVisibility());
		click(main, R.id.player_image);
		advance(1000);
		assertEquals(View.VISIBLE, p.top_bar.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.outfit).getVisibility());
	}

	@Test
	public void changeClassStoresItAndFollowsItsStatsAndEquipment() throws Exception {
		rowan = new Player("Rowan", "oakleaf7");
		equip("3", 400, 311, 301); // level 4 (337..505): 37 %
		PanelActivity p = logIn("Rowan", "oakleaf7");
		click(waitForPanel(p, MainWindowFragment.class).getView(), R.id.change_class);
		click(waitForPanel(p, ChangeClassFragment.class).getView(), R.id.layout_change_class3);
		MainWindowFragment main = waitForPanel(p, MainWindowFragment.class);
		// Picking the third class layout stores class 3 and returns to the main window, which then
		// shows that class's level, name and items.
		assertEquals(3, StorageHelper.getSelectedClass(p));
		assertEquals("Level 4", text(p.top_bar, R.id.level));
		assertEquals(p.getString(R.string.druid), text(p.top_bar, R.id.selected_class));
		advance(2000);
		assertEquals(37, p.exp_progressBar.getProgress());
		// The item layers sit in the avatar's 1_1 folder, not in a folder for the class.
		assertTrue(layers(shown(main)).containsAll(Arrays.asList("1_1/item_311_2.png", "1_1/item_301_2.png")));
	}

	@Test
	public void recordBookShowsEachClassFromTheStatisticsInTheChosenUnit() throws Exception {
		rowan = new Player("Rowan", "oakleaf7");
		// The stats are pairs of flag and value. Distances are in metres and times in
		// milliseconds, so 4500000 ms is 75 minutes and 300000 ms is 5 minutes.
		String[] stats = {"T_SESSIONS_RUN", "3", "T_DIST_RUN", "12500", "T_TIME_RUN", "4500000", "R_LONGEST_DIST_RUN", "6000",
				"R_12MIN_RUN", "2500", "R_1KM_RUN", "300000", "T_CHECKIN_LIBRARY", "2", "T_SESSIONS_BIKE", "1", "T_DIST_BIKE", "20000", "T_TIME_BIKE", "3600000"};
		for (int i = 0; i < stats.length; i += 2) {
			rowan.call("auth/AddToPlayerStatistics", "FLAG", stats[i], "VALUE", stats[i + 1]);
		}
		rowan.call("auth/AddClassExp", "CLASS_ID", "2", "EXP", "180");
		PanelActivity p = logIn("Rowan", "oakleaf7");
		waitFor("the top bar", () -> p.top_bar_2.getVisibility() == View.VISIBLE);
		// Tapping the second top bar opens the record book on the warrior.
		click(p.top_bar, R.id.top_bar_2);
		View book = waitForPanel(p, RecordBookFragment.class).getView();
		// 12.5 km in 1.25 h gives 10 km/h, and the 6000 m and 2500 m records show as 6.0 and 2.5
		// km.
		waitFor("the warrior", () -> text(book, R.id.stats_txt2).startsWith("Total runs: 3\nTotal distance: 12.5 km\n"
				+ "Total duration: 01:15:00\nAverage speed: 10 km/h\nLongest run record: 6.0 km\nCooper Test record: 2.5 km\n1 km record: 00:05:00\n"));
		// The warrior has no exp, so it shows level 1 at 0 of its 150 cap.
		assertEquals("LVL 1 0/150", text(book, R.id.stats_txt));
		assertEquals(R.drawable.warrior_frame, image(book, R.id.btnWarrior));

		click(book, R.id.btnMage);
		// The mage's 180 exp is level 2, shown against the level 2 cap of 225.
		waitFor("the mage", () -> text(book, R.id.stats_txt).equals("LVL 2 180/225"));
		assertEquals("Library check-ins: 2\nMuseum check-ins: 0\nCinema check-ins: 0", text(book, R.id.stats_txt2));
		assertEquals(R.drawable.mage_frame, image(book, R.id.btnMage));
		// The selected class gets the framed icon and the others the plain one.
		assertEquals(R.drawable.warrior, image(book, R.id.btnWarrior));

		// The unit is switched before the druid is opened. Its ride then shows as 20000 m = 12.427
		// mi, cut to 12.42, and 20 km in one hour is about 12.4 mph, shown as 12.
		StorageHelper.setUnitMeters(p, false);
		click(book, R.id.btnDruid);
		waitFor("the druid in miles", () -> text(book, R.id.stats_txt2).startsWith(
				"Total rides: 1\nTotal distance: 12.42 mi\nTotal duration: 01:00:00\nAverage speed: 12 mph\n"));
	}

	@Test
	public void aboutShowsTheVersionName() throws Exception {
		PanelActivity p = logIn("Rowan", "oakleaf7");
		tapRow(p.side_panel_list, 8);
		assertEquals("1.0", text(waitForPanel(p, AboutFragment.class).getView(), R.id.version_txt));
	}

	/** Redeems a code and waits for the field to clear and the totals (" MS") or an error dialog with that text. */
	private static void redeem(View v, String code, String until) throws Exception {
		((TextView) v.findViewById(R.id.editTextPromocode)).setText(code);
		click(v, R.id.btnPromocode);
		// latestDialog is read only in the error branch, and only after the field has emptied.
		waitFor(until, () -> text(v, R.id.editTextPromocode).isEmpty() && (until.endsWith(" MS") ? text(v, R.id.milestones_txt).equals(until)
				: latestDialog().isShowing() && text(latestDialog(), R.id.message).equals(until)));
	}

	@Test
	public void milestonesShowTotalsAndAPromoCodeAddsOnce() throws Exception {
		PanelActivity p = logIn("Rowan", "oakleaf7");
		tapRow(p.side_panel_list, 4);
		View v = waitForPanel(p, MilestonesFragment.class).getView();
		// The account starts with 120 milestones and 500 coins.
		assertEquals("120 MS", text(v, R.id.milestones_txt));
		assertEquals("500 coins", text(v, R.id.coins_txt));
		// WELCOME adds 100 milestones and 50 coins.
		redeem(v, "WELCOME", "220 MS");
		assertEquals("550 coins", text(v, R.id.coins_txt));
		// A second use of the same code is refused, and the totals stay the same.
		redeem(v, "WELCOME", p.getString(R.string.PROMOCODE_USED));
		// The error dialog is dismissed with right_btn before the next code is tried.
		click(latestDialog().getWindow().getDecorView(), R.id.right_btn);
		redeem(v, "NOPE", p.getString(R.string.PROMOCODE_INVALID));
		assertEquals("220 MS", text(v, R.id.milestones_txt));
		assertEquals("550 coins", text(v, R.id.coins_txt));
	}
}
