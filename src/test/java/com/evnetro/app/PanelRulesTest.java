/*
 * Checks the rules behind the panel and avatar screens. These are the level cap table, read by
 * reflection from two classes, the exp bar's percent and its level-up animation, the names and
 * order of avatar layer files, the option lists per race and gender, the wrapping spinner, and
 * distance formatting in metric and imperial units. Screens and avatars are built directly with
 * Robolectric or from the test context.
 */
package com.evnetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules under the panel and avatar screens: level table and exp percent, avatar layers and option lists, the spinner, distances. */
public class PanelRulesTest extends AppTest {

	/**
	 * getLevelMaxExp is private. It is invoked by reflection with a null target, which only works
	 * for a static method. The same lookup runs on whichever class is passed.
	 */
	private static int cap(Class<?> c, int level) throws Exception {
		Method m = c.getDeclaredMethod("getLevelMaxExp", int.class);
		m.setAccessible(true);
		return (Integer) m.invoke(null, level);
	}

	/**
	 * Updates the top panel, then runs the main looper for 3 seconds so the bar's animation ends
	 * before its progress is read.
	 */
	private static int percent(PanelActivity p, int level, int exp, boolean adding) {
		p.UpdateTopPanel(level, 1, exp, adding);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return p.exp_progressBar.getProgress();
	}

	@Test
	public void levelCapsGrowByHalfAndTheBarShowsThePercentOfTheLevel() throws Exception {
		// Each cap is 1.5 times the one before, truncated: 225 × 1.5 = 337.5 gives 337, and 337 ×
		// 1.5 = 505.5 gives 505.
		int[] caps = {100, 150, 225, 337, 505, 757, 1135};
		for (int level = 0; level < caps.length; level++) {
			assertEquals(caps[level], cap(PanelActivity.class, level));
			assertEquals(caps[level], cap(RecordBookFragment.class, level));
		}
		PanelActivity p = Robolectric.buildActivity(PanelActivity.class).setup().get();
		// Level 1 runs from 0 to 150, and each later level L from cap(L−1) to cap(L). So 75 of 150
		// is 50 %, (224 − 150) / 75 = 98.7 % shows as 98, and (281 − 225) / 112 = 50 %.
		assertEquals(0, percent(p, 1, 0, false));
		assertEquals(50, percent(p, 1, 75, false));
		assertEquals(98, percent(p, 2, 224, false));
		assertEquals(50, percent(p, 3, 281, false));
		// adding exp counts up through a full bar (level up) instead of going back
		p.UpdateTopPanel(4, 1, 337 + 84, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Mid-animation the bar stands above 50. Once it settles, it shows (421 − 337) / (505 −
		// 337) = 50 %.
		assertTrue(p.exp_progressBar.getProgress() > 50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(50, p.exp_progressBar.getProgress());
	}

	private Bitmap render(final GOQAvatar a) throws Exception {
		// A one-element array lets the lambda keep the bitmap delivered by the render listener,
		// and waitFor returns once it is set.
		final Bitmap[] out = new Bitmap[1];
		a.setOnRenderCompleteListener(b -> out[0] = b);
		a.RenderAvatar();
		waitFor("the render", () -> out[0] != null);
		return out[0];
	}

	private GOQAvatar avatar(int race, int gender, int skin, int body, int face) {
		GOQAvatar a = new GOQAvatar(context());
		a.setRace(race);
		a.setGender(gender);
		a.setSkin(skin);
		a.setBody(body);
		a.setFace(face);
		return a;
	}

	@Test
	public void avatarLayerFilesFollowRaceAndGender() throws Exception {
		installData();
		// The avatar arguments are race, gender, skin, body and face. Files sit in a race_gender
		// folder, and the body, ears and face names end in the skin number, here 3.
		GOQAvatar a = avatar(1, 2, 3, 1, 2);
		a.setHair(5);
		a.setHairColor(3);
		assertEquals(Arrays.asList("1_2/body_1_3.png", "1_2/ears_1_3.png", "1_2/face_2_3.png", "1_2/hair_5_3.png",
				"1_2/underwear.png", "1_2/hands_3.png"), PanelTest.layers(render(a)));
		a = avatar(2, 1, 1, 3, 4);
		a.setEars(2);
		a.setArmor(211);
		a.setWeapon(201);
		// Armour and weapon take the places of underwear and hands. Hair left unset is drawn as
		// hair_1_1.
		assertEquals(Arrays.asList("2_1/body_3_1.png", "2_1/ears_2_1.png", "2_1/face_4_1.png", "2_1/hair_1_1.png",
				"2_1/item_211_3.png", "2_1/item_201_1.png"), PanelTest.layers(render(a)));
		a = avatar(2, 2, 2, 2, 1);
		// Index 4 is the underwear layer, which carries a suffix for race 2, gender 2.
		assertEquals("2_2/underwear_2.png", PanelTest.layers(render(a)).get(4));
		a = avatar(3, 1, 3, 1, 4);
		a.setFacialHair(9);
		a.setArmor(311);
		// With armour but no weapon, the hands layer stays, and facial hair is drawn last.
		assertEquals(Arrays.asList("3_1/body_1_3.png", "3_1/ears_1_3.png", "3_1/face_4_3.png", "3_1/hair_1_1.png",
				"3_1/item_311_1.png", "3_1/hands_1_3.png", "3_1/f_hair_9_4.png"), PanelTest.layers(render(a)));
	}

	private static List<Integer> sizes(GOQAvatar a) {
		List<Integer> out = new ArrayList<Integer>();
		// generateAvatarArrays gives one entry per option kind. A null entry stays null in the
		// sizes list instead of failing on size().
		for (Object list : a.generateAvatarArrays()) {
			out.add(list == null ? null : ((List<?>) list).size());
		}
		return out;
	}

	@Test
	public void avatarArraysOfferThePartsOfEachRaceAndGender() throws Exception {
		// hair, hair colour, ears, face, facial hair, body
		assertEquals(Arrays.asList(4, 3, 1, 3, 6, 3), sizes(avatar(1, 1, 1, 1, 1)));
		// Of the races shown, only gender 1 of races 1 and 3 has facial hair, and race 3 has a
		// single body.
		assertEquals(Arrays.asList(5, 3, 1, 3, null, 3), sizes(avatar(1, 2, 1, 1, 1)));
		assertEquals(Arrays.asList(3, 3, 2, 4, null, 3), sizes(avatar(2, 1, 1, 1, 1)));
		assertEquals(Arrays.asList(3, 3, 2, 4, null, 3), sizes(avatar(2, 2, 1, 1, 1)));
		assertEquals(Arrays.asList(4, 3, 1, 4, 9, 1), sizes(avatar(3, 1, 1, 1, 1)));
		assertEquals(Arrays.asList(4, 3, 1, 3, null, 1), sizes(avatar(3, 2, 1, 1, 1)));
		Object[] human = avatar(1, 1, 1, 1, 1).generateAvatarArrays();
		assertEquals(Arrays.asList("Hair 1", "Hair 2", "Hair 3", "Hair 4"), human[0]);
		assertEquals(Arrays.asList("Blond", "Dark", "Red"), human[1]);
		assertEquals("Beard 6", ((List<?>) human[4]).get(5));
		assertEquals(Arrays.asList("Slim", "Normal", "Muscular"), human[5]);
		assertEquals(Arrays.asList("Normal"), avatar(3, 1, 1, 1, 1).generateAvatarArrays()[5]);
		// For race 4 the hair entry is null.
		assertNull(avatar(4, 1, 1, 1, 1).generateAvatarArrays()[0]);
	}

	@Test
	public void spinnerWrapsAroundBothWays() {
		SpinnerCustomView s = new SpinnerCustomView(context(), new ArrayList<String>(Arrays.asList("a", "b", "c")));
		final List<Integer> seen = new ArrayList<Integer>();
		s.setOnSelectedItemChangedListener(seen::add);
		// The children are the previous arrow, the label and the next arrow.
		TextView shown = (TextView) s.getChildAt(1);
		assertEquals("a", shown.getText().toString());
		// Previous from index 0 wraps around to the last item.
		s.getChildAt(0).performClick();
		assertEquals("c", shown.getText().toString());
		s.getChildAt(2).performClick();
		s.getChildAt(2).performClick();
		assertEquals("b", shown.getText().toString());
		// setSelection also fires the listener, which is why 2 appears twice in seen. Next from
		// the last index wraps to 0.
		s.setSelection(2);
		s.getChildAt(2).performClick();
		assertEquals("a", shown.getText().toString());
		assertEquals(Arrays.asList(2, 0, 1, 2, 0), seen);
	}

	@Test
	public void distancesAreMetresShownTruncatedInTheChosenUnit() {
		// Below 1000 m the distance shows in whole metres. Above that it shows in km with two
		// decimals, cut rather than rounded, so 1999 m reads 1.99 km.
		assertEquals("999 m", DataFormatter.getFormattedDistance(context(), 999));
		assertEquals("8.45 km", DataFormatter.getFormattedDistance(context(), 8450));
		assertEquals("1.99 km", DataFormatter.getFormattedDistance(context(), 1999));
		StorageHelper.setUnitMeters(context(), false);
		// In imperial units, 1500 m / 0.9144 = 1640.4 yd reads 1640 yd, and 1609 m = 1759.6 yd
		// reads 1759. 1610 m is past one mile (1609.344 m) and switches to miles, and 8450 m =
		// 5.2506 mi reads 5.25.
		assertEquals("1640 yd", DataFormatter.getFormattedDistance(context(), 1500));
		assertEquals("1759 yd", DataFormatter.getFormattedDistance(context(), 1609));
		assertEquals("1.0 mi", DataFormatter.getFormattedDistance(context(), 1610));
		assertEquals("3.1 mi", DataFormatter.getFormattedDistance(context(), 5000));
		assertEquals("5.25 mi", DataFormatter.getFormattedDistance(context(), 8450));
	}
}
