/*
 * Reads quest and item rows from a SQLite file under the app's external files directory and
 * returns them as JSON arrays of objects whose values are all strings. Before every query,
 * isCheckSumValid re-reads both full tables, hashes them and compares the result with the static
 * SQLITE_CHECKSUM. When they differ, the query methods return an empty JSONArray or JSONObject
 * instead of data. The static setters change that shared state for all instances, so call them
 * before constructing a helper if its constructor check should use them.
 */
package com.evnetro.app;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GOQDBHelper extends SQLiteOpenHelper
{
	private Context context = null;
	private String db_path;

	/**
	 * Shared by every instance and compared against the hex digest computed in isCheckSumValid.
	 */
	private static String SQLITE_CHECKSUM = "";
	/**
	 * Checking runs only when this is exactly 1. Any other value makes isCheckSumValid return true
	 * without opening the database.
	 */
	private static int CHECK_SQLITE = 1;
	/**
	 * Holds the last digest computed by isCheckSumValid so the constructor can log it.
	 */
	private String hash = "";

	public GOQDBHelper(Context context)
	{
		super(context, "goq.sqlite3", null, 1);
		this.context = context;

		// Queries open this path directly rather than going through the SQLiteOpenHelper database
		// named in super().
		this.db_path = context.getExternalFilesDir(null).getAbsolutePath() + "/databases/goq.sqlite3";

		if (CHECK_SQLITE == 1)
		{
			// A failed check here is only logged. Each query method repeats the check and
			// withholds the data itself.
			if (!this.isCheckSumValid())
			{
				CustomLog.e("GOQDBHelper -> Checksum invalid! Was: " + this.hash);
			}
		}
		else
		{
			CustomLog.d("GOQDBHelper -> Checksum skip!");
		}

	}

	public static void setDBCheckSum(String checkSum)
	{
		SQLITE_CHECKSUM = checkSum;
	}

	public static void setCheckSqlite(int checkSqlite)
	{
		CHECK_SQLITE = checkSqlite;
	}

	/**
	 * Only NoSuchMethodError is caught, so a failure such as a missing table propagates to the
	 * caller.
	 */
	private boolean isCheckSumValid()
	{
		boolean valid = false;
		if (CHECK_SQLITE == 1)
		{
			try
			{
				SQLiteDatabase goq_db = SQLiteDatabase.openOrCreateDatabase(this.db_path, null);
				Cursor c;

				String data_quests;
				String data_items;

				c = goq_db.rawQuery("SELECT * FROM quests", null);
				data_quests = this.CursorToJsonArray(c).toString();
				c.close();

				c = goq_db.rawQuery("SELECT * FROM items", null);
				data_items = this.CursorToJsonArray(c).toString();
				c.close();

				goq_db.close();

				// Checksum is md5 over the concatenated md5 hashes of both tables
				String md5_quests = new String(Hex.encodeHex(DigestUtils.md5(data_quests)));
				String md5_items = new String(Hex.encodeHex(DigestUtils.md5(data_items)));
				// Each hex md5 is 32 characters, so the input here is a 64-character string and
				// the result another 32-character hex digest. Any change in a row's text, the row
				// order or a column value changes it.
				this.hash = new String(Hex.encodeHex(DigestUtils.md5(md5_quests + md5_items)));

				if (this.hash.equals(GOQDBHelper.SQLITE_CHECKSUM))
				{
					valid = true;
				}
			}
			catch (NoSuchMethodError e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			valid = true;
		}
		return valid;
	}


	public JSONArray getQuests(String player_class)
	{
		JSONArray quests;

		if (this.isCheckSumValid())
		{
			SQLiteDatabase goq_db = SQLiteDatabase.openOrCreateDatabase(this.db_path, null);
			Cursor c = goq_db.rawQuery("SELECT * FROM quests WHERE _classID = " + player_class, null);

			quests = this.CursorToJsonArray(c);
			c.close();
			goq_db.close();
		}
		else
		{
			quests = new JSONArray();
		}

		return quests;

	}

	public JSONArray getQuestsByType(String type)
	{
		JSONArray quests;

		if (this.isCheckSumValid())
		{
			SQLiteDatabase game_db = SQLiteDatabase.openOrCreateDatabase(this.db_path, null);
			Cursor c = game_db.rawQuery("SELECT * FROM quests WHERE _cata = ?", new String[] { String.valueOf(type) });

			quests = this.CursorToJsonArray(c);
			c.close();
			game_db.close();
		}
		else
		{
			quests = new JSONArray();
		}

		return quests;

	}

	public JSONObject getQuestByID(int id)
	{
		JSONObject quest;
		if (this.isCheckSumValid())
		{
			SQLiteDatabase game_db = SQLiteDatabase.openOrCreateDatabase(this.db_path, null);
			Cursor c = game_db.rawQuery("SELECT * FROM quests WHERE _id = " + String.valueOf(id), null);

			quest = null;

			try
			{
				// getJSONObject(0) throws JSONException on an empty array, so an unknown id
				// returns null, while a failed checksum returns an empty JSONObject.
				quest = this.CursorToJsonArray(c).getJSONObject(0);
			}
			catch (JSONException e)
			{
				CustomLog.ex(e);
			}

			c.close();
			game_db.close();

		}
		else
		{
			quest = new JSONObject();
		}

		return quest;

	}

	public JSONArray getItems(int player_class)
	{
		JSONArray items;

		if (this.isCheckSumValid())
		{
			SQLiteDatabase game_db = SQLiteDatabase.openOrCreateDatabase(this.db_path, null);
			Cursor c = game_db.rawQuery("SELECT * FROM items WHERE _classID = " + String.valueOf(player_class), null);

			items = this.CursorToJsonArray(c);
			c.close();
			game_db.close();
		}
		else
		{
			items = new JSONArray();
		}

		return items;

	}

	public JSONObject getItemByID(int id)
	{
		JSONObject item;
		if (this.isCheckSumValid())
		{
			SQLiteDatabase game_db = SQLiteDatabase.openOrCreateDatabase(this.db_path, null);
			Cursor c = game_db.rawQuery("SELECT * FROM items WHERE _id = " + String.valueOf(id), null);

			item = null;

			try
			{
				item = this.CursorToJsonArray(c).getJSONObject(0);
			}
			catch (JSONException e)
			{
				CustomLog.ex(e);
			}

			c.close();
			game_db.close();
		}
		else
		{
			item = new JSONObject();
		}

		return item;

	}

	/**
	 * Turns each row into a JSONObject keyed by column name and reads every value with getString,
	 * so numbers become strings and SQL NULL becomes an empty string.
	 */
	private JSONArray CursorToJsonArray(Cursor cursor)
	{
		JSONArray resultSet = new JSONArray();

		// On an empty cursor isAfterLast is already true, so the loop never runs and an empty
		// array is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{

			int totalColumn = cursor.getColumnCount();
			JSONObject rowObject = new JSONObject();
			for (int i = 0; i < totalColumn; i++)
			{
				if (cursor.getColumnName(i) != null)
				{
					try
					{
						if (cursor.getString(i) != null)
						{
							rowObject.put(cursor.getColumnName(i), cursor.getString(i));
						}
						else
						{
							rowObject.put(cursor.getColumnName(i), "");
						}
					}
					catch (Exception e)
					{
						// A failed put for one column is logged and that column is left out, but
						// the row is still added.
						CustomLog.ex(e);
					}
				}
			}
			resultSet.put(rowObject);
			cursor.moveToNext();
		}

		return resultSet;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}
}
