package com.dordavo.voice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dordavo.voice.model.LocalFileModel;
import com.dordavo.voice.model.LocationBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The local recordings, one row each; local_number is the row's number. A recording without a
 * location has NULL in the location columns.
 */
public class DBManager extends SQLiteOpenHelper {
	/**
	 * onCreate runs only when no database file exists. Schema changes reach existing installs only
	 * through onUpgrade with a higher DB_VERSION.
	 */
	private static final String DB_NAME = "voice.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "local_file";

	public DBManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT never reuses a deleted number, so a local_number always names the same
		// recording.
		db.execSQL("CREATE TABLE " + TABLE + " ("
				+ "local_number INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "title TEXT, time TEXT, length INTEGER, path TEXT, fileName TEXT, uniqueID TEXT, "
				+ "city TEXT, district TEXT, address TEXT, latitude REAL, longitude REAL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * All recordings, oldest first.
	 */
	public List<LocalFileModel> queryAll() {
		return query(null, null);
	}

	/**
	 * The recordings whose title contains the text, oldest first.
	 */
	public List<LocalFileModel> queryByTitle(String title) {
		// The title is bound as an argument, but % and _ inside it still act as wildcards.
		return query("title LIKE '%' || ? || '%'", new String[] { title });
	}

	private List<LocalFileModel> query(String selection, String[] args) {
		List<LocalFileModel> list = new ArrayList<LocalFileModel>();
		// A null column list returns all columns.
		Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null,
				"local_number ASC");
		try {
			while (c.moveToNext()) {
				LocalFileModel model = new LocalFileModel();
				// Read as text, because models carry local_number as a string for the update and
				// delete arguments.
				model.setLocal_number(c.getString(c.getColumnIndex("local_number")));
				model.setTitle(c.getString(c.getColumnIndex("title")));
				model.setTime(c.getString(c.getColumnIndex("time")));
				// A NULL length reads as 0.
				model.setLength(c.getInt(c.getColumnIndex("length")));
				model.setPath(c.getString(c.getColumnIndex("path")));
				model.setFileName(c.getString(c.getColumnIndex("fileName")));
				model.setUniqueID(c.getString(c.getColumnIndex("uniqueID")));
				// latitude alone decides whether a location exists. addModel writes all five
				// location columns together.
				if (!c.isNull(c.getColumnIndex("latitude"))) {
					model.setmLocationBean(new LocationBean(
							c.getString(c.getColumnIndex("city")),
							c.getString(c.getColumnIndex("district")),
							c.getString(c.getColumnIndex("address")),
							c.getDouble(c.getColumnIndex("latitude")),
							c.getDouble(c.getColumnIndex("longitude"))));
				}
				list.add(model);
			}
		} finally {
			// Closed even if reading a row throws.
			c.close();
		}
		return list;
	}

	/**
	 * Saves the recording; returns its new local_number, or "" when it was not saved.
	 */
	public String addModel(LocalFileModel model) {
		ContentValues values = new ContentValues();
		values.put("title", model.getTitle());
		values.put("time", model.getTime());
		values.put("length", model.getLength());
		values.put("path", model.getPath());
		values.put("fileName", model.getFileName());
		values.put("uniqueID", model.getUniqueID());
		LocationBean location = model.getmLocationBean();
		if (location != null) {
			values.put("city", location.getCity());
			values.put("district", location.getDistrict());
			values.put("address", location.getAddress());
			values.put("latitude", location.getLatitude());
			values.put("longitude", location.getLongitude());
		}
		try {
			// insert returns -1 on failure, and otherwise the new rowid, which equals local_number
			// here.
			long number = getWritableDatabase().insert(TABLE, null, values);
			return number == -1 ? "" : String.valueOf(number);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public void deleteModel(LocalFileModel model) {
		// Deletes nothing when no row has that number. Only the row goes; the file is left in
		// place.
		getWritableDatabase().delete(TABLE, "local_number = ?",
				new String[] { model.getLocal_number() });
	}

	/**
	 * Stores the model's new title and the new file name (the title plus the old file's
	 * extension) and returns that name, or "" when nothing was changed or a file of that name
	 * exists. model.getFileName() stays the old name: the caller renames the file afterwards.
	 */
	public String updateName(LocalFileModel model) {
		String oldName = model.getFileName();
		// Only the last extension is kept. For example, "memo.v2.mp3" with title "talk" gives
		// "talk.mp3".
		int dot = oldName.lastIndexOf('.');
		String newName = model.getTitle() + (dot > 0 ? oldName.substring(dot) : "");
		// This also covers an unchanged title, because the old file already has that name.
		if (new File(model.getPath(), newName).exists()) {
			return "";
		}
		ContentValues values = new ContentValues();
		values.put("title", model.getTitle());
		values.put("fileName", newName);
		try {
			int rows = getWritableDatabase().update(TABLE, values, "local_number = ?",
					new String[] { model.getLocal_number() });
			// 0 rows means no recording has this local_number.
			return rows > 0 ? newName : "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Stores the UniqueID the service gave the uploaded recording.
	 */
	public void updateUniqueID(LocalFileModel model) {
		ContentValues values = new ContentValues();
		values.put("uniqueID", model.getUniqueID());
		getWritableDatabase().update(TABLE, values, "local_number = ?",
				new String[] { model.getLocal_number() });
	}

	/**
	 * A later getReadableDatabase or getWritableDatabase opens it again.
	 */
	public void closeDB() {
		close();
	}
}
