/*
 * Checks the outfit screen against the test server: the backpack and market lists, the item
 * dialog's equip, unequip and buy actions, and OutfitListView on its own. Most tests set up server
 * state through a second Player session, log in, and open the screen with openOutfit. They then
 * tap rows to reach the item dialog. Results are read from the row marks, the last rendered avatar
 * and the server's replies. The helpers row, marks, icon and preview all reach rows as the
 * children of the list's first child.
 */
package com.evnetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Backpack, market, equip/unequip, buy (OutfitFragment2, OutfitListView, OutfitInfoDialog). */
public class OutfitTest extends AppTest {

	/** Rowan on another device, for setting up and reading the server's state. */
	private Player rowan;

	@Test
	public void backpackShowsTheClassItemsOwnedWithTheEquippedMarked() throws Exception {
		// Nothing is owned yet, so the empty notice shows and both lists are hidden.
		final OutfitFragment2 f = openOutfit(logIn("Rowan", "oakleaf7"));
		assertEquals(View.VISIBLE, f.layoutNoItems.getVisibility());
		assertEquals(View.GONE, f.scrollViewWeapons.getVisibility());
		assertEquals(View.GONE, f.scrollViewArmours.getVisibility());

		rowan = new Player("Rowan", "oakleaf7");
		addItem("1", "101");
		// SetClassArmour takes the id that AddItem returns, so the tunic is both owned and
		// equipped in class 1.
		rowan.call("auth/SetClassArmour", "CLASS_ID", "1", "ARMOUR", addItem("1", "111"));
		addItem("2", "201");
		// The screen loaded before these items existed, so the backpack button is pressed and the
		// test waits until the empty notice goes.
		click(f.getView(), R.id.btnBackpack);
		waitFor("the items", new Callable<Boolean>() {
			public Boolean call() {
				return f.layoutNoItems.getVisibility() == View.GONE;
			}
		});
		assertEquals(View.VISIBLE, f.scrollViewWeapons.getVisibility());
		assertEquals("", marks(f.scrollViewWeapons));
		// No weapon is equipped, so the weapons carry no mark, while the armour reads "equipped".
		assertEquals("equipped", marks(f.scrollViewArmours));
		assertEquals("Wooden Sword", f.weapons.get(0).getName());
		assertEquals("Leather Tunic", f.armours.get(0).getName());
		// Preview paths sit under a race_gender folder, here 1_1.
		assertTrue(f.armours.get(0).getImagePath().endsWith("/textures/previews/1_1/item_111.jpg"));
		assertTrue(preview(f.scrollViewWeapons, 0) instanceof BitmapDrawable);
	}

	@Test
	public void marketShowsTheClassItemsWithTheirPrices() throws Exception {
		OutfitFragment2 f = openOutfit(logIn("Rowan", "oakleaf7"));
		click(f.getView(), R.id.btnMarket);
		// In the market, each mark is a price: the first weapon costs 100 and the second 40. Their
		// currency icons are checked in the list test below.
		assertEquals("100,40", marks(f.scrollViewWeapons));
		assertEquals("150,60", marks(f.scrollViewArmours));
		assertEquals("Steel Sword", f.weapons.get(1).getName());
		assertEquals("Chain Mail", f.armours.get(1).getName());
		assertEquals(View.GONE, f.layoutNoItems.getVisibility());
	}

	@Test
	public void equipAndUnequipSetTheServerMarkTheBackpackAndRenderTheAvatar() throws Exception {
		rowan = new Player("Rowan", "oakleaf7");
		String sword = addItem("1", "101");
		String tunic = addItem("1", "111");
		final OutfitFragment2 f = openOutfit(logIn("Rowan", "oakleaf7"));

		// Tapping a row opens the item dialog for that item. For an owned item its action button
		// switches between Equip and Unequip.
		final Dialog d = tap(f.scrollViewWeapons, 0);
		assertEquals("Wooden Sword", text(d, R.id.item_name));
		assertEquals("Equip", text(d, R.id.action_item_btn));
		click(d.getWindow().getDecorView(), R.id.action_item_btn);
		// Equipping shows in two places: the weapon row's mark, and the avatar bitmap, whose
		// description must name the item_101 layer.
		waitFor("the sword equipped", new Callable<Boolean>() {
			public Boolean call() {
				return marks(f.scrollViewWeapons).equals("equipped") && avatarShows("/item_101_");
			}
		});
		assertEquals("Unequip", text(d, R.id.action_item_btn));
		// The server stores the item id returned by AddItem as the class weapon, and 0 once the
		// weapon is unequipped.
		assertEquals(sword, rowan.call("auth/GetClassWeapon", "CLASS_ID", "1"));

		click(d.getWindow().getDecorView(), R.id.action_item_btn);
		waitFor("the sword unequipped", new Callable<Boolean>() {
			public Boolean call() {
				return marks(f.scrollViewWeapons).equals("") && !avatarShows("/item_101_");
			}
		});
		assertEquals("Equip", text(d, R.id.action_item_btn));
		assertEquals("0", rowan.call("auth/GetClassWeapon", "CLASS_ID", "1"));

		// Opens the armour dialog and presses its action in one step.
		click(tap(f.scrollViewArmours, 0).getWindow().getDecorView(), R.id.action_item_btn);
		waitFor("the tunic equipped", new Callable<Boolean>() {
			public Boolean call() {
				return marks(f.scrollViewArmours).equals("equipped") && avatarShows("/item_111_");
			}
		});
		assertEquals(tunic, rowan.call("auth/GetClassArmour", "CLASS_ID", "1"));
	}

	@Test
	public void buySpendsTheCurrencyAndPutsTheItemInTheBackpackUnlessTooDear() throws Exception {
		rowan = new Player("Rowan", "oakleaf7");
		// Takes away 450 coins, leaving 50 of the 500 the account starts with (see the milestones
		// test in PanelTest). The 120 milestones stay.
		rowan.call("auth/AddSubtractCurrency", "COINS", "-450", "MILESTONES", "0");
		final OutfitFragment2 f = openOutfit(logIn("Rowan", "oakleaf7"));
		click(f.getView(), R.id.btnMarket);

		// the Wooden Sword costs 100 coins, Rowan has 50
		Dialog d = tap(f.scrollViewWeapons, 0);
		click(d.getWindow().getDecorView(), R.id.action_item_btn);
		assertEquals(f.getString(R.string.not_enough_currency), ShadowToast.getTextOfLatestToast());
		// A purchase the player cannot afford only shows a toast. The item dialog stays the latest
		// one and is closed with its back button.
		assertEquals(d, latestDialog());
		click(d.getWindow().getDecorView(), R.id.btnBack);

		// the Steel Sword costs 40 MS of 120
		final Dialog item = tap(f.scrollViewWeapons, 1);
		assertEquals("Buy", text(item, R.id.action_item_btn));
		click(item.getWindow().getDecorView(), R.id.action_item_btn);
		// Buying asks for confirmation in a second dialog, and its right button confirms.
		Dialog ask = latestDialog();
		assertEquals(f.getString(R.string.buy_message), text(ask, R.id.message));
		click(ask.getWindow().getDecorView(), R.id.right_btn);
		waitFor("the sword bought", new Callable<Boolean>() {
			public Boolean call() {
				return text(item, R.id.action_item_btn).equals("Equip");
			}
		});
		// The 40 milestones are spent, 120 − 40 = 80, and the coins stay at 50, both on screen and
		// on the server.
		assertEquals("80", text(f.getView(), R.id.milestones_txt));
		assertEquals("50", text(f.getView(), R.id.coins_txt));
		JSONObject details = new JSONObject(rowan.call("auth/GetPlayerDetails"));
		assertEquals(80, details.getInt("MILESTONES"));
		assertEquals(50, details.getInt("COINS"));

		// Equips the bought sword from the same dialog. A marks result of "equipped" with no comma
		// means the backpack holds exactly this one marked row.
		click(item.getWindow().getDecorView(), R.id.action_item_btn);
		click(f.getView(), R.id.btnBackpack);
		waitFor("the sword equipped in the backpack", new Callable<Boolean>() {
			public Boolean call() {
				return marks(f.scrollViewWeapons).equals("equipped");
			}
		});
		assertEquals("Steel Sword", f.weapons.get(0).getName());
	}

	/** OutfitListView: the price with its currency in the market, the "equipped" mark in the backpack. */
	@Test
	public void listMarksPricesInTheMarketAndEquippedInTheBackpack() throws Exception {
		installData();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		OutfitListView list = (OutfitListView) LayoutInflater.from(a).inflate(R.layout.outfit_info2, null).findViewById(R.id.scrollViewItem);
		ArrayList<OutfitItem> items = new ArrayList<OutfitItem>();
		items.add(item("{'_id':102,'_milestones':40,'_coins':0}"));
		items.add(item("{'_id':101,'_milestones':0,'_coins':100}"));
		items.get(1).setEquipped(true);

		// Mode 1 is the market. Each row shows its price with the icon of its currency: milestone
		// for the 40-milestone item, coin for the 100-coin one.
		list.setData(a, 1, items);
		assertEquals("40,100", marks(list));
		assertEquals(R.drawable.milestone, icon(list, 0));
		assertEquals(R.drawable.coin, icon(list, 1));

		// Mode 0 is the backpack, where only the equipped row is marked. The other row's icon is a
		// drawable with no bitmap, while the equipped row hides its icon and gets the blue
		// background.
		list.setData(a, 0, items);
		assertEquals(",equipped", marks(list));
		assertNull(((BitmapDrawable) ((ImageView) row(list, 0).findViewById(R.id.imageViewItem2)).getDrawable()).getBitmap());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.imageViewItem2).getVisibility());
		assertEquals(R.drawable.button_blue, shadowOf(row(list, 1).findViewById(R.id.layoutItem).getBackground()).getCreatedFromResId());
	}

	private OutfitItem item(String json) {
		// Gson's lenient reader accepts the single-quoted JSON. The JSON has no image path, so one
		// is built under the external files directory from the item id.
		OutfitItem item = new Gson().fromJson(json, OutfitItem.class);
		item.setImagePath(context().getExternalFilesDir(null) + "/textures/previews/item_" + item.getItemID() + ".jpg");
		return item;
	}

	private static View row(OutfitListView list, int i) {
		// Returns the i-th row, taken from the list's first child, which holds the rows.
		return ((ViewGroup) list.getChildAt(0)).getChildAt(i);
	}

	private static int icon(OutfitListView list, int i) {
		// Returns the resource id that Robolectric says the row's currency icon was created from.
		return shadowOf(((ImageView) row(list, i).findViewById(R.id.imageViewItem2)).getDrawable()).getCreatedFromResId();
	}

	private static Drawable preview(OutfitListView list, int i) {
		return ((ImageView) row(list, i).findViewById(R.id.imageViewItem)).getDrawable();
	}

	/** Whether the avatar bitmap last rendered holds the given layer file. */
	private static boolean avatarShows(String layer) {
		// Robolectric records in a bitmap's description the files it was drawn from, so a
		// substring match tells whether a layer was drawn.
		return shadowOf(GOQStaticData.getAvatarBitmap()).getDescription().contains(layer);
	}

	private String addItem(String classId, String itemId) throws Exception {
		// Returns the id the server gives the new item. The set and get calls for class armour and
		// weapon use this id.
		return rowan.call("auth/AddItem", "CLASS_ID", classId, "ITEM_ID", itemId, "UPDATE_LEVEL", "1", "CONTENT", "");
	}

	private OutfitFragment2 openOutfit(final PanelActivity panel) throws Exception {
		waitFor("the main window", new Callable<Boolean>() {
			public Boolean call() {
				// The main window must exist with its view before its outfit button can be
				// clicked.
				return panelFragment(panel) instanceof MainWindowFragment && panelFragment(panel).getView() != null;
			}
		});
		click(panelFragment(panel).getView(), R.id.outfit);
		waitFor("the backpack", new Callable<Boolean>() {
			public Boolean call() {
				OutfitFragment2 f = (OutfitFragment2) panelFragment(panel);
				// Non-null data on the weapons list shows that the first load has finished.
				return f.scrollViewWeapons.data != null;
			}
		});
		return (OutfitFragment2) panelFragment(panel);
	}

	/** The text under each item of the list (price, "equipped" or empty), comma separated. */
	private static String marks(OutfitListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) list.getChildAt(0)).getChildCount(); i++) {
			// A list with no rows gives the same empty string as one row with empty text.
			s.append(i == 0 ? "" : ",").append(text(row(list, i), R.id.textViewItemText));
		}
		return s.toString();
	}

	private static Dialog tap(OutfitListView list, int i) {
		// After the click, idle runs before latestDialog is read, so the dialog the click opened
		// is the one returned.
		row(list, i).performClick();
		idle();
		return latestDialog();
	}
}
