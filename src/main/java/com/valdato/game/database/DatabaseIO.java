/*
 * Reads a word dictionary from an SQLite database shipped with the app, through one shared helper
 * instance returned by database(ctx). Each query method opens the readable database and runs a
 * query on the word table. It then copies the cursor columns into JSONObjects keyed by the same
 * column-name constants, so callers such as the meaning dialog read fields back with those
 * constants. Exceptions are caught and printed, and the methods then return null or an empty
 * string instead of throwing.
 */
package com.valdato.game.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class DatabaseIO extends SQLiteAssetHelper {
	/**
	 * Shared instance, created on the first call to database and reused afterwards, so contexts
	 * passed on later calls are ignored.
	 */
	private static DatabaseIO databaseIO;
	/**
	 * File name under which SQLiteAssetHelper finds and opens the packaged database.
	 */
	public static final String DATABASE_NAME = "app.db";
	public static final int DATABASE_VERSION = 1;

	/**
	 * Table name followed by its column names; the column constants double as the keys of every
	 * JSONObject these methods return.
	 */
	public static final String KEY_TABLE = "word";
	public static final String KEY_WORD = "sword";
	public static final String KEY_ID = "id";
	public static final String KEY_PHONETIC = "sphonetic";
	public static final String KEY_SUMMARY = "ssummary";
	public static final String KEY_MEANING = "smeanings";

	public DatabaseIO(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static DatabaseIO database(Context ctx) {
		if (databaseIO == null) {
			databaseIO = new DatabaseIO(ctx);
		}
		return databaseIO;
	}


	/**
	 * Returns every row ordered by id with id, word, phonetic and summary but no meanings; an
	 * empty table gives an empty list.
	 */
	public ArrayList<JSONObject> getWords() {
		ArrayList<JSONObject> jsonObjects = new ArrayList<>();
		try {
			SQLiteDatabase sqLiteDatabase = getReadableDatabase();
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			// Column order here fixes the cursor indexes 0 to 3 read below.
			final String[] SQL_SELECT = new String[]{KEY_ID, KEY_WORD, KEY_PHONETIC, KEY_SUMMARY};
			queryBuilder.setTables(KEY_TABLE);
			Cursor cursor = queryBuilder.query(sqLiteDatabase, SQL_SELECT,
					null, null, null, null, KEY_ID, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					jsonObjects.add(new JSONObject()
							.put(KEY_ID, cursor.getInt(0))
							.put(KEY_WORD, cursor.getString(1))
							.put(KEY_PHONETIC, cursor.getString(2))
							.put(KEY_SUMMARY, cursor.getString(3))
					);
				} while (cursor.moveToNext());
				cursor.close();
			} else {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Null tells callers the query failed, as opposed to an empty list for an empty table.
			jsonObjects = null;
		}
		return jsonObjects;
	}

	/**
	 * Returns word, phonetic, summary and meanings for the row with this id, or null when no row
	 * matches or the query throws; only the first matching row is read.
	 */
	public JSONObject getWord(int id) {
		JSONObject jsonObject = null;
		try {
			SQLiteDatabase sqLiteDatabase = getReadableDatabase();
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			final String[] SQL_SELECT = new String[]{KEY_WORD, KEY_PHONETIC, KEY_SUMMARY, KEY_MEANING};
			queryBuilder.setTables(KEY_TABLE);
			Cursor cursor = queryBuilder.query(sqLiteDatabase, SQL_SELECT,
					KEY_ID + " = " + id, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				jsonObject = new JSONObject()
						.put(KEY_WORD, cursor.getString(0))
						.put(KEY_PHONETIC, cursor.getString(1))
						.put(KEY_SUMMARY, cursor.getString(2))
						.put(KEY_MEANING, cursor.getString(3));

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Orders by RANDOM() with a limit of 1, so each call picks one word; an empty table or a
	 * failure leaves the empty string.
	 */
	public String getRandWord() {
		String res = "";
		try {
			SQLiteDatabase sqLiteDatabase = getReadableDatabase();
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			final String[] SQL_SELECT = new String[]{KEY_WORD};
			queryBuilder.setTables(KEY_TABLE);
			Cursor cursor = queryBuilder.query(sqLiteDatabase, SQL_SELECT,
					null, null, null, null, "RANDOM()", "1");
			if (cursor != null && cursor.moveToFirst()) {
				res = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * The argument is lowercased and bound as a parameter, so "Apple" matches a stored "apple" but
	 * nothing else; a miss returns null.
	 */
	public JSONObject getWord(String sword) {
		JSONObject jsonObject = null;
		try {
			SQLiteDatabase sqLiteDatabase = getReadableDatabase();
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			final String[] SQL_SELECT = new String[]{KEY_WORD, KEY_PHONETIC, KEY_SUMMARY, KEY_MEANING};
			queryBuilder.setTables(KEY_TABLE);
			Cursor cursor = queryBuilder.query(sqLiteDatabase, SQL_SELECT,
					KEY_WORD + " = ?", new String[]{sword.toLowerCase()}, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				jsonObject = new JSONObject()
						.put(KEY_WORD, cursor.getString(0))
						.put(KEY_PHONETIC, cursor.getString(1))
						.put(KEY_SUMMARY, cursor.getString(2))
						.put(KEY_MEANING, cursor.getString(3));

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
