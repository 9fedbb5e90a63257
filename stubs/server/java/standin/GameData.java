// Stand-in for the game's data server (not rebuilt): builds the data files the app downloads
// (databases/goq.sqlite3 from the SQL file goq.sql, the avatar textures and item previews) into a
// temporary folder, lists their paths under one 12-character version folder, and computes the
// total size and the database checksum the app checks (as GOQDBHelper.isCheckSumValid does).
// Built once per class loader and shared by the servers started in it (the files are read-only).
package standin;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GameData {

	static final int VERSION = 3;
	/** Every path starts with this folder; the app drops its 12 characters. */
	static final String FOLDER = "GOQ_DATA_V" + VERSION + "/";

	final File dir;
	final List<String> paths;
	final long size;
	final String checksum;
	final List<Integer> weapons = new ArrayList<Integer>(), armours = new ArrayList<Integer>();
	/** The place types the check-in quests name (their _params PLACE). */
	final Set<String> placeTypes = new LinkedHashSet<String>();

	private static GameData built;

	static synchronized GameData get() throws IOException {
		if (built == null) {
			built = new GameData();
		}
		return built;
	}

	private GameData() throws IOException {
		System.setProperty("java.awt.headless", "true");
		ImageIO.setUseCache(false);
		dir = java.nio.file.Files.createTempDirectory("goq-standin-data").toFile();
		final List<String> list = new ArrayList<String>();

		String dbPath = FOLDER + "databases/goq.sqlite3";
		File db = new File(dir, dbPath);
		db.getParentFile().mkdirs();
		buildDatabase(db);
		checksum = readDatabase(db);
		list.add(dbPath);

		drawTextures(list);

		long total = 0;
		for (String path : list) {
			total += new File(dir, path).length();
		}
		paths = Collections.unmodifiableList(list);
		size = total;
		deleteOnExit(dir);
	}

	/** Draws the textures and encodes them on a few threads (PNG encoding is the slow part). */
	private void drawTextures(final List<String> list) throws IOException {
		int threads = Math.max(1, Runtime.getRuntime().availableProcessors());
		ExecutorService pool = new ThreadPoolExecutor(threads, threads, 0, TimeUnit.MILLISECONDS,
				new ArrayBlockingQueue<Runnable>(2 * threads), new ThreadPoolExecutor.CallerRunsPolicy());
		final List<Future<?>> writes = new ArrayList<Future<?>>();
		try {
			new Textures(weapons, armours).drawAll(new Textures.Sink() {
				public void put(final String[] paths, final BufferedImage image, final String format) {
					for (String path : paths) {
						list.add(FOLDER + "textures/" + path);
					}
					writes.add(pool.submit(new Callable<Void>() {
						public Void call() throws IOException {
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							if (!ImageIO.write(image, format, bytes)) {
								throw new IOException("no image writer for " + format);
							}
							for (String path : paths) {
								File file = new File(dir, FOLDER + "textures/" + path);
								file.getParentFile().mkdirs();
								java.nio.file.Files.write(file.toPath(), bytes.toByteArray());
							}
							return null;
						}
					}));
				}
			});
			for (Future<?> write : writes) {
				write.get();
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		} catch (ExecutionException e) {
			throw new IOException(e.getCause());
		} finally {
			pool.shutdown();
		}
	}

	/** Runs each statement of goq.sql (statements end with ';' at a line end; '--' lines are comments). */
	private static void buildDatabase(File db) throws IOException {
		SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null);
		try {
			StringBuilder statement = new StringBuilder();
			for (String line : readLines("/goq.sql")) {
				String trimmed = line.trim();
				if (trimmed.isEmpty() || trimmed.startsWith("--")) {
					continue;
				}
				statement.append(line).append('\n');
				if (trimmed.endsWith(";")) {
					sql.execSQL(statement.toString());
					statement.setLength(0);
				}
			}
		} finally {
			sql.close();
		}
	}

	/** Reads the item ids and check-in places, and returns the checksum the app computes. */
	private String readDatabase(File db) {
		SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null);
		try {
			Cursor c = sql.rawQuery("SELECT _id, _category FROM items ORDER BY _id", null);
			while (c.moveToNext()) {
				(c.getInt(1) == 1 ? weapons : armours).add(c.getInt(0));
			}
			c.close();
			c = sql.rawQuery("SELECT _params FROM quests WHERE _type = ?", new String[] { "CHECK_IN" });
			while (c.moveToNext()) {
				try {
					placeTypes.add(new JSONObject(c.getString(0)).getString("PLACE"));
				} catch (JSONException e) {
					// a check-in quest without a PLACE names no place type
				}
			}
			c.close();

			c = sql.rawQuery("SELECT * FROM quests", null);
			String quests = toJson(c).toString();
			c.close();
			c = sql.rawQuery("SELECT * FROM items", null);
			String items = toJson(c).toString();
			c.close();
			String md5Quests = new String(Hex.encodeHex(DigestUtils.md5(quests)));
			String md5Items = new String(Hex.encodeHex(DigestUtils.md5(items)));
			return new String(Hex.encodeHex(DigestUtils.md5(md5Quests + md5Items)));
		} finally {
			sql.close();
		}
	}

	/** Rows as JSON objects of column name to text ("" for null), as the app turns them. */
	static JSONArray toJson(Cursor cursor) {
		JSONArray rows = new JSONArray();
		while (cursor.moveToNext()) {
			JSONObject row = new JSONObject();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				try {
					String value = cursor.getString(i);
					row.put(cursor.getColumnName(i), value == null ? "" : value);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
			rows.put(row);
		}
		return rows;
	}

	static List<String> readLines(String resource) throws IOException {
		InputStream in = GameData.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IOException("missing resource " + resource);
		}
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}
		return lines;
	}

	static String readText(String resource) throws IOException {
		StringBuilder text = new StringBuilder();
		for (String line : readLines(resource)) {
			text.append(line).append('\n');
		}
		return text.toString();
	}

	private static void deleteOnExit(final File root) {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				delete(root);
			}
		});
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		f.delete();
	}
}
