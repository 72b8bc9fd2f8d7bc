/*
 * Opens payrecord.db at version 1 and creates both record tables the first time the database is
 * created.
 */
package com.qualatec.securitypay.record;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 支付记录数据库：PayRecord 与 InitRecord 两张表，列依次为 _id、record、sync
 */
final class RecordDbHelper extends SQLiteOpenHelper {
	private static final String[] TABLES = { "PayRecord", "InitRecord" };

	RecordDbHelper(Context context) {
		super(context, "payrecord.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES) {
			// Table names come only from TABLES; new rows get sync 0 unless it is set.
			db.execSQL("CREATE TABLE " + table
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, record TEXT, sync INTEGER DEFAULT 0)");
		}
	}

	/**
	 * Runs only if the version in the constructor is raised, and as written it leaves the tables
	 * unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
