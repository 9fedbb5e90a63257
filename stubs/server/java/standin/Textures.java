// Stand-in for the game's avatar textures and item previews (not rebuilt): plain placeholders the
// stand-in server draws at start. Each PNG layer is one solid shape on a transparent 460x420 canvas
// (ARGB), placed so that the app's layers (body, ears, face, hair, underwear or armour, hands or
// weapon, facial hair) stack into a figure; colours tell parts, skins, hair colours and items
// apart. Previews are small RGB JPEGs: one shape on a light background, coloured per item.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * drawAll walks races 1 to 3 and genders 1 to 2. For each pair, drawRaceGender asks the counting
 * helpers (hairs, faces, ears, bodies, facialHairs) how many variants to draw and builds a Figure
 * whose head height and torso and limb sizes follow race, gender and body type. It then fills one
 * Shape per layer with a single colour through png, layer and fill. A layer that looks the same
 * under several names, such as a weapon for all three skins, is drawn once and handed to the Sink
 * with every path. Weapon previews come next, then armour previews for each race and gender.
 * itemColor gives each item a hue from its place in the weapons-then-armours list built by the
 * constructor, so an item has the same colour in its layer and its preview.
 */
final class Textures {

	/** Receives each drawn image with the paths (under textures/) it is stored at, as "png" or "jpg". */
	interface Sink {
		void put(String[] paths, BufferedImage image, String format) throws IOException;
	}

	// The zoomed avatar is the 250x250 square at x 120, y 20: the head sits in it, at x 245.
	static final int WIDTH = 460, HEIGHT = 420, PREVIEW = 120;
	private static final int CX = 245;

	private static final Color[] SKINS = {
		new Color(250, 214, 180), new Color(196, 134, 80), new Color(105, 62, 36)
	};
	private static final Color[] HAIR_COLORS = { // 1 blond, 2 dark, 3 red
		new Color(236, 200, 84), new Color(48, 34, 26), new Color(186, 58, 28)
	};
	private static final Color UNDERWEAR = new Color(40, 62, 136);

	private final List<Integer> weapons, armours, allItems;

	Textures(List<Integer> weapons, List<Integer> armours) {
		this.weapons = weapons;
		this.armours = armours;
		this.allItems = new ArrayList<Integer>(weapons);
		this.allItems.addAll(armours);
	}

	// What the customize screen offers per race and gender (GOQAvatar.generateAvatarArrays).
	static int hairs(int race, int gender) {
		return race == 2 ? 3 : (race == 1 && gender == 2 ? 5 : 4);
	}

	static int faces(int race, int gender) {
		return race == 2 ? 4 : (race == 3 && gender == 1 ? 4 : 3);
	}

	static int ears(int race) {
		return race == 2 ? 2 : 1;
	}

	static int bodies(int race) {
		return race == 3 ? 1 : 3;
	}

	/** Facial hair styles: only men of races 1 and 3 have them. */
	static int facialHairs(int race, int gender) {
		return gender != 1 ? 0 : (race == 1 ? 6 : (race == 3 ? 9 : 0));
	}

	/** Draws every file the avatar renderer can load, and the item previews. */
	void drawAll(Sink sink) throws IOException {
		for (int race = 1; race <= 3; race++) {
			for (int gender = 1; gender <= 2; gender++) {
				drawRaceGender(race, gender, sink);
			}
		}
		for (int weapon : weapons) {
			sink.put(new String[] { "previews/item_" + weapon + ".jpg" }, weaponPreview(weapon), "jpg");
		}
		for (int race = 1; race <= 3; race++) {
			for (int gender = 1; gender <= 2; gender++) {
				for (int armour : armours) {
					sink.put(new String[] { "previews/" + race + "_" + gender + "/item_" + armour + ".jpg" }, armourPreview(armour, race, gender), "jpg");
				}
			}
		}
	}

	private void drawRaceGender(int race, int gender, Sink sink) throws IOException {
		String dir = race + "_" + gender + "/";
		Figure standard = new Figure(race, gender, race == 3 ? 1 : 2);
		for (int skin = 1; skin <= 3; skin++) {
			Color color = SKINS[skin - 1];
			for (int body = 1; body <= bodies(race); body++) {
				png(sink, new Figure(race, gender, body).body(), color, dir + "body_" + body + "_" + skin);
			}
			for (int e = 1; e <= ears(race); e++) {
				png(sink, standard.ears(e), shade(color, 0.82f), dir + "ears_" + e + "_" + skin);
			}
			for (int f = 1; f <= faces(race, gender); f++) {
				png(sink, standard.face(f), tint(color, 0.18f), dir + "face_" + f + "_" + skin);
			}
			if (race == 3) {
				for (int body = 1; body <= bodies(race); body++) {
					png(sink, new Figure(race, gender, body).hands(), shade(color, 0.7f), dir + "hands_" + body + "_" + skin);
				}
			} else {
				png(sink, standard.hands(), shade(color, 0.7f), dir + "hands_" + skin);
			}
		}
		for (int weapon : weapons) { // the weapon replaces the hands; it looks the same for every skin
			png(sink, standard.weapon(weapon), itemColor(weapon),
					dir + "item_" + weapon + "_1", dir + "item_" + weapon + "_2", dir + "item_" + weapon + "_3");
		}
		for (int h = 1; h <= hairs(race, gender); h++) {
			for (int c = 1; c <= 3; c++) {
				png(sink, standard.hair(h), HAIR_COLORS[c - 1], dir + "hair_" + h + "_" + c);
			}
		}
		if (race == 2) {
			for (int body = 1; body <= bodies(race); body++) {
				png(sink, new Figure(race, gender, body).underwear(), UNDERWEAR, dir + "underwear_" + body);
			}
		} else {
			png(sink, standard.underwear(), UNDERWEAR, dir + "underwear");
		}
		for (int armour : armours) {
			for (int body = 1; body <= bodies(race); body++) {
				png(sink, new Figure(race, gender, body).armour(armour), itemColor(armour), dir + "item_" + armour + "_" + body);
			}
		}
		for (int n = 1; n <= facialHairs(race, gender); n++) {
			for (int f = 1; f <= faces(race, gender); f++) {
				String[] names = race == 1 // race 1 names the skin too: f_hair_<n>_<skin>_<face>
						? new String[] { dir + "f_hair_" + n + "_1_" + f, dir + "f_hair_" + n + "_2_" + f, dir + "f_hair_" + n + "_3_" + f }
						: new String[] { dir + "f_hair_" + n + "_" + f };
				png(sink, standard.facialHair(n, f), beardColor(n), names);
			}
		}
	}

	private static void png(Sink sink, Shape shape, Color color, String... names) throws IOException {
		String[] paths = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			paths[i] = names[i] + ".png";
		}
		sink.put(paths, layer(shape, color), "png");
	}

	/** Where the parts of one race, gender and body type sit on the canvas. */
	private static final class Figure {
		final int headCy, torsoTop, torsoH, torsoW, legH, armLen;

		Figure(int race, int gender, int body) {
			headCy = race == 3 ? 120 : (race == 2 ? 78 : 88); // dwarves are short, elves tall
			torsoTop = headCy + 68;
			torsoH = race == 3 ? 112 : (race == 2 ? 140 : 130);
			legH = race == 3 ? 92 : (race == 2 ? 128 : 120);
			torsoW = 85 + 25 * body + (race == 3 ? 30 : 0) - (gender == 2 ? 10 : 0);
			armLen = torsoH + 4;
		}

		Shape body() {
			Area a = new Area(new RoundRectangle2D.Double(CX - torsoW / 2.0, torsoTop, torsoW, torsoH, 30, 30));
			a.add(new Area(new Rectangle2D.Double(CX - 15, headCy + 30, 30, torsoTop - headCy - 20)));
			for (int side = -1; side <= 1; side += 2) {
				double armX = side < 0 ? CX - torsoW / 2.0 - 30 : CX + torsoW / 2.0 + 2;
				a.add(new Area(new RoundRectangle2D.Double(armX, torsoTop + 5, 28, armLen, 20, 20)));
				double legX = side < 0 ? CX - torsoW / 2.0 + 8 : CX + 6;
				a.add(new Area(new RoundRectangle2D.Double(legX, torsoTop + torsoH - 10, torsoW / 2.0 - 14, legH, 16, 16)));
			}
			return a;
		}

		Shape face(int f) {
			double w = 84 + 6 * f, h = 104 + 4 * f;
			return new Ellipse2D.Double(CX - w / 2, headCy - h / 2, w, h);
		}

		Shape ears(int e) {
			Area a = new Area();
			for (int side = -1; side <= 1; side += 2) {
				double x = CX + side * 56;
				if (e == 2) { // pointed
					Path2D.Double p = new Path2D.Double();
					p.moveTo(x - 10, headCy + 12);
					p.lineTo(x + side * 26, headCy - 44);
					p.lineTo(x + 10, headCy + 12);
					p.closePath();
					a.add(new Area(p));
				} else {
					a.add(new Area(new Ellipse2D.Double(x - 12, headCy - 18, 24, 36)));
				}
			}
			return a;
		}

		Shape hair(int h) {
			double top = headCy - 58;
			Area a = new Area(new Ellipse2D.Double(CX - 58, top - 12, 116, 84));
			a.intersect(new Area(new Rectangle2D.Double(0, 0, WIDTH, headCy - 18)));
			if (h == 2 || h == 3) { // side locks, long for style 3
				double len = h == 2 ? 50 : 120;
				a.add(new Area(new RoundRectangle2D.Double(CX - 62, headCy - 40, 18, len, 10, 10)));
				a.add(new Area(new RoundRectangle2D.Double(CX + 44, headCy - 40, 18, len, 10, 10)));
			} else if (h == 4) { // crest
				a.add(new Area(new Ellipse2D.Double(CX - 16, top - 30, 32, 58)));
			} else if (h == 5) { // ponytail
				a.add(new Area(new Ellipse2D.Double(CX + 40, headCy - 40, 36, 110)));
			}
			return a;
		}

		Shape facialHair(int n, int f) {
			double w = (84 + 6 * f) * 0.72, h = 14 + 6 * n;
			Area a = new Area(new Ellipse2D.Double(CX - w / 2, headCy + 20, w, h + 30));
			a.intersect(new Area(new Rectangle2D.Double(0, headCy + 32, WIDTH, HEIGHT)));
			return a;
		}

		Shape underwear() {
			return new RoundRectangle2D.Double(CX - torsoW / 2.0 - 4, torsoTop + torsoH - 44, torsoW + 8, 68, 12, 12);
		}

		Shape armour(int id) {
			double len = torsoH + 10 + (id % 2 == 0 ? 50 : 0); // even ids reach the knees
			Area a = new Area(new RoundRectangle2D.Double(CX - torsoW / 2.0 - 6, torsoTop - 6, torsoW + 12, len, 24, 24));
			a.add(new Area(new Ellipse2D.Double(CX - torsoW / 2.0 - 34, torsoTop - 10, 56, 44)));
			a.add(new Area(new Ellipse2D.Double(CX + torsoW / 2.0 - 22, torsoTop - 10, 56, 44)));
			return a;
		}

		Shape hands() {
			Area a = new Area();
			double y = torsoTop + 5 + armLen - 24;
			a.add(new Area(new Ellipse2D.Double(CX - torsoW / 2.0 - 40, y, 48, 38)));
			a.add(new Area(new Ellipse2D.Double(CX + torsoW / 2.0 - 8, y, 48, 38)));
			return a;
		}

		Shape weapon(int id) {
			double handX = CX + torsoW / 2.0 + 16, handY = torsoTop + 5 + armLen - 6;
			Area a = new Area(new Ellipse2D.Double(handX - 22, handY - 20, 44, 40));
			if (id % 2 == 1) { // odd ids: blade or club with a guard
				a.add(new Area(new Rectangle2D.Double(handX - 7, handY - 170, 14, 200)));
				a.add(new Area(new Rectangle2D.Double(handX - 26, handY - 34, 52, 10)));
			} else { // even ids: staff with a knob
				a.add(new Area(new Rectangle2D.Double(handX - 5, handY - 200, 10, 250)));
				a.add(new Area(new Ellipse2D.Double(handX - 20, handY - 230, 40, 40)));
			}
			return a;
		}
	}

	private static BufferedImage layer(Shape shape, Color color) {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
		fill(image, shape, color);
		return image;
	}

	private static void fill(BufferedImage image, Shape shape, Color color) {
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setColor(color);
		g.fill(shape);
		g.dispose();
	}

	private BufferedImage weaponPreview(int id) {
		BufferedImage image = preview();
		Path2D.Double blade = new Path2D.Double();
		blade.moveTo(24, 104);
		blade.lineTo(16, 96);
		blade.lineTo(90, 22);
		blade.lineTo(104, 16);
		blade.lineTo(98, 30);
		blade.closePath();
		Area a = new Area(blade);
		a.add(new Area(new Ellipse2D.Double(id % 2 == 1 ? 10 : 86, id % 2 == 1 ? 88 : 6, 24, 24)));
		fill(image, a, itemColor(id));
		return image;
	}

	private BufferedImage armourPreview(int id, int race, int gender) {
		BufferedImage image = preview();
		double half = 30 + (race == 3 ? 8 : 0) - (gender == 2 ? 4 : 0);
		double bottom = id % 2 == 0 ? 112 : 96;
		Path2D.Double tunic = new Path2D.Double();
		tunic.moveTo(60 - half, 24);
		tunic.lineTo(48, 16);
		tunic.lineTo(72, 16);
		tunic.lineTo(60 + half, 24);
		tunic.lineTo(60 + half + 14, 56);
		tunic.lineTo(60 + half - 2, 60);
		tunic.lineTo(60 + half - 6, bottom);
		tunic.lineTo(60 - half + 6, bottom);
		tunic.lineTo(60 - half + 2, 60);
		tunic.lineTo(60 - half - 14, 56);
		tunic.closePath();
		fill(image, tunic, itemColor(id));
		return image;
	}

	private static BufferedImage preview() {
		BufferedImage image = new BufferedImage(PREVIEW, PREVIEW, BufferedImage.TYPE_INT_RGB);
		fill(image, new Rectangle2D.Double(0, 0, PREVIEW, PREVIEW), new Color(242, 242, 236));
		return image;
	}

	/** A colour of its own for each item: hues spread over the item list. */
	private Color itemColor(int id) {
		int i = Math.max(0, allItems.indexOf(id));
		return Color.getHSBColor(i / (float) allItems.size(), 0.7f, i % 2 == 0 ? 0.85f : 0.6f);
	}

	private static Color beardColor(int n) {
		Color[] colors = {
			new Color(92, 60, 32), new Color(130, 84, 40), new Color(60, 44, 36), new Color(150, 110, 62), new Color(120, 120, 120),
			new Color(44, 30, 20), new Color(170, 80, 40), new Color(200, 170, 110), new Color(80, 80, 90)
		};
		return colors[(n - 1) % colors.length];
	}

	private static Color shade(Color c, float factor) {
		return new Color((int) (c.getRed() * factor), (int) (c.getGreen() * factor), (int) (c.getBlue() * factor));
	}

	private static Color tint(Color c, float amount) {
		return new Color(c.getRed() + (int) ((255 - c.getRed()) * amount), c.getGreen() + (int) ((255 - c.getGreen()) * amount),
				c.getBlue() + (int) ((255 - c.getBlue()) * amount));
	}
}
