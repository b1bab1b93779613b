/*
 * An SQLite database of ads queued for download, with one row per insert in table install, looked
 * up by package. The helper is closed after each call, so every call opens the database again.
 */
package com.sk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sk.data.AdInfo;

/** The ads whose apps were queued for download, by package. */
public class InstallDb extends SQLiteOpenHelper {

	private InstallDb(Context context, String name) {
		// This is schema version 1, and onUpgrade runs only when this number rises.
		super(context, name, null, 1);
	}

	public static InstallDb open(Context context, String name) {
		return new InstallDb(context, name);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE install (_id INTEGER PRIMARY KEY AUTOINCREMENT, ad_id TEXT, name TEXT, package TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops every stored row.
		db.execSQL("DROP TABLE IF EXISTS install");
		onCreate(db);
	}

	public long insert(AdInfo ad) {
		ContentValues values = new ContentValues();
		values.put("ad_id", ad.id);
		values.put("name", ad.name);
		values.put("package", ad.packageName);
		try {
			// Returns the new row id, or -1 on failure; the same package may be inserted more than
			// once.
			return getWritableDatabase().insert("install", null, values);
		} finally {
			close();
		}
	}

	public boolean isInstalled(String packageName) {
		Cursor cursor = getReadableDatabase().query("install", new String[] {"_id"}, "package = ?",
				new String[] {packageName}, null, null, null);
		try {
			// True when any row has the package, whether or not the app is on the device.
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
			close();
		}
	}
}
