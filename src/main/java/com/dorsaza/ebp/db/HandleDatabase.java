/*
 * Wraps the app's SQLite database named EBP, with one row per measurement in records and the alarm
 * thresholds in alarm. The constructor opens a write and a read handle once and every method
 * reuses them, so close should only be called when the object is no longer used. Queries return
 * open Cursors that the caller must close.
 */
package com.dorsaza.ebp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

// 数据库
public class HandleDatabase {
	DatabaseHelper helper = null;
	SQLiteDatabase dbWrite = null;
	SQLiteDatabase dbRead = null;
	String dbName = "";

	public HandleDatabase(Context ctx) {

		dbName = "EBP";

		helper = new DatabaseHelper(ctx, dbName);
		dbWrite = helper.getWritableDatabase();
		dbRead = helper.getReadableDatabase();
	}

	public void close() {
		helper.close();
	}

	public long saveRecords(String startTime, String endTime, int sys,
			float dia, int hr) {
		ContentValues values = new ContentValues();
		values.put("starttime", startTime);
		values.put("endtime", endTime);
		values.put("sys", sys);
		values.put("dia", dia);
		values.put("hr", hr);
		// insert returns the new row id, or -1 if the insert fails; rid is passed as the
		// null-column hack for an empty set of values.
		return dbWrite.insert("records", "rid", values);
	}

	public Cursor getRecords(int startIndex, int total) {
		String tableName = "records";
		// SQLite reads LIMIT a , b as skip a rows and return b: startIndex 20 with total 10 gives
		// the 21st to 30th newest records.
		String sqlLimit = " LIMIT " + startIndex + " , " + total;
		String sqlOrderBy = " ORDER BY starttime DESC";
		String sqlQuery = "SELECT rid , starttime ,endtime ,sys , dia , hr FROM "
				+ tableName + sqlOrderBy + sqlLimit;
		return dbRead.rawQuery(sqlQuery, null);
	}

	public Cursor getRecordsByDate(String date, int startIndex, int total) {
		String tableName = "records";
		String sqlLimit = " LIMIT " + startIndex + " , " + total;
		String sqlOrderBy = " ORDER BY starttime DESC";
		String sqlQuery = "SELECT rid,starttime,endtime,sys,dia,hr FROM "
				+ tableName + " WHERE starttime like ?"
				+ sqlOrderBy + sqlLimit;
		// The date is bound as a parameter and wrapped in % on both sides, so it matches anywhere
		// inside the starttime text.
		return dbRead.rawQuery(sqlQuery, new String[] { "%" + date + "%" });
	}

	/**
	 * Unpaged and oldest first, which suits building a time-ordered series.
	 */
	public Cursor getRecordsByDate(String date) {
		String tableName = "records";
		String sqlOrderBy = " ORDER BY starttime asc";
		String sqlQuery = "SELECT rid,starttime,endtime,sys,dia,hr FROM "
				+ tableName + " WHERE starttime like ?"
				+ sqlOrderBy;
		return dbRead.rawQuery(sqlQuery, new String[] { "%" + date + "%" });
	}

	/**
	 * No ORDER BY, so rows come back in whatever order SQLite returns them.
	 */
	public Cursor getRecordsByDateForMark(String date) {
		String tableName = "records";

		String sqlQuery = "SELECT rid,starttime,endtime,sys,dia,hr FROM "
				+ tableName + " WHERE starttime like ?";
		return dbRead.rawQuery(sqlQuery, new String[] { "%" + date + "%" });
	}

	public Cursor getAlarmConfig() {
		String tableName = "alarm";
		String sqlQuery = "SELECT open,sys1,sys2,dias1,dias2,heart1,heart2 FROM "
				+ tableName;
		return dbRead.rawQuery(sqlQuery, null);
	}

	// 更新报警是否启用
	public int updateAlarmIsOpen(int isOpen) {
		String tableName = "alarm";
		ContentValues values = new ContentValues();
		values.put("open", isOpen);

		// A null where clause updates every row in alarm; the return value is the number of rows
		// changed.
		return dbWrite.update(tableName, values, null, null);
	}

	// 更新报警sys
	public int updateAlarmSys(int minSys, int maxSys) {
		String tableName = "alarm";
		ContentValues values = new ContentValues();
		values.put("sys1", minSys);
		values.put("sys2", maxSys);

		return dbWrite.update(tableName, values, null, null);
	}

	// 更新报警dias
	public int updateAlarmDias(int minDias, int maxDias) {
		String tableName = "alarm";
		ContentValues values = new ContentValues();
		values.put("dias1", minDias);
		values.put("dias2", maxDias);

		return dbWrite.update(tableName, values, null, null);
	}

	// 更新报警heart
	public int updateAlarmHeart(int minHeart, int maxHeart) {
		String tableName = "alarm";
		ContentValues values = new ContentValues();
		values.put("heart1", minHeart);
		values.put("heart2", maxHeart);

		return dbWrite.update(tableName, values, null, null);
	}
}
