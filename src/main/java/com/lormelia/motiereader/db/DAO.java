package com.lormelia.motiereader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lormelia.android.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters read on this device, kept in SQLite: one row per chapter with userId "" for the
 * device and one per chapter and logged-in user. distributionTask hands the device's reads to
 * the user who is logged in now.
 */
public class DAO {

	private static final String TABLE = "read_chapter";
	private final Helper helper;

	public DAO(Context context) {
		helper = new Helper(context.getApplicationContext());
	}

	/** Records that this device read the chapter. */
	public void insertData(String chapterId) {
		insert("", chapterId);
	}

	/** Records that the user read the chapter. */
	public void insertDataAndUserId(String userId, String chapterId) {
		insert(userId, chapterId);
	}

	private void insert(String userId, String chapterId) {
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("chapterId", chapterId);
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/** The chapter ids read on this device. */
	public List<Object> query() {
		List<Object> list = new ArrayList<Object>();
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT chapterId FROM " + TABLE + " WHERE userId = ?",
				new String[] { "" });
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		return list;
	}

	/** Records every chapter read on this device for the logged-in user (SP user_id) as well. */
	public void distributionTask() {
		String userId = SPUtil.getString("user_id", "");
		helper.getWritableDatabase().execSQL("INSERT OR IGNORE INTO " + TABLE
				+ " (userId, chapterId) SELECT ?, chapterId FROM " + TABLE + " WHERE userId = ?",
				new Object[] { userId, "" });
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "read_chapter.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT NOT NULL,"
					+ " chapterId TEXT NOT NULL, UNIQUE (userId, chapterId))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
