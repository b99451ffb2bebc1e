package com.dorsaza.ebp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Schema of the records and the alarm settings. HandleDatabase updates the alarm table with no
 * WHERE clause, so it holds exactly one settings row, created here with the alarm off and the
 * starting ranges that AlarmActivity shows.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE records (rid INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "starttime TEXT, endtime TEXT, sys INTEGER, dia INTEGER, hr INTEGER)");
		db.execSQL("CREATE TABLE alarm (open INTEGER, sys1 INTEGER, sys2 INTEGER, "
				+ "dias1 INTEGER, dias2 INTEGER, heart1 INTEGER, heart2 INTEGER)");
		db.execSQL("INSERT INTO alarm (open, sys1, sys2, dias1, dias2, heart1, heart2) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[] { 0, 90, 140, 60, 90, 60, 100 });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
