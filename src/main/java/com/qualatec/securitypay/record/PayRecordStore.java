/*
 * Stores payment records as JSON text in SQLite tables opened through RecordDbHelper. Columns are
 * read by position: _id, the JSON text, and a sync flag. saveRecord inserts one row. loadRecords
 * returns the unsynced rows keyed "table._id" and trims each table toward 200 rows. markSynced
 * takes that same map and sets sync=1 on the listed ids. Each static entry point opens and closes
 * its own database connection.
 */
package com.qualatec.securitypay.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 支付记录持久化
 * 
 */
public final class PayRecordStore {
	Context context;
	String tableName;
	JSONObject record;

	@SuppressWarnings("rawtypes")
	private synchronized HashMap read(String[] tables) {
		if (tables == null) {
			return null;
		}
		HashMap result = new HashMap();
		RecordDbHelper helper = new RecordDbHelper(this.context);
		SQLiteDatabase db = null;
		Cursor reader = null;
		try {
			db = helper.getWritableDatabase();
			for (int t = 0; t < tables.length; t++) {
				String table = tables[t];
				if (reader != null)
					reader.close();
				reader = db.rawQuery("SELECT * FROM " + table, null);
				int[] keys = null;
				if (reader != null && reader.moveToFirst()) {
					// 超出 200 条的最早记录将被删除
					int overrun = reader.getCount() - 200;
					// With 250 rows, overrun is 50, so the _id values of the first 50 rows in
					// cursor order are gathered for deletion. With 200 rows or fewer, keys stays
					// null and nothing is deleted.
					if (overrun > 0) {
						keys = new int[overrun];
					}
					int c = 0;
					do {
						// A row whose text is not valid JSON throws and ends the whole read,
						// skipping the remaining rows and tables.
						JSONObject r = new JSONObject(reader.getString(1));
						if (reader.getInt(2) == 0) {
							// 两张表的 _id 各自编号，键带上表名
							result.put(table + "." + reader.getString(0), r);
						}
						if (c < overrun) {
							keys[c] = reader.getInt(0);
						}
						++c;
					} while (reader.moveToNext());
				}
				if (keys != null && keys.length > 0) {
					String sql = "DELETE FROM " + table + " WHERE _id IN (" + keys[0];
					for (int c = 1; c < keys.length; ++c) {
						sql += ("," + keys[c]);
					}
					sql += ")";
					db.execSQL(sql);
				}
			}
		} catch (Exception e) {
		} finally {
			if (reader != null)
				reader.close();
			if (db != null)
				db.close();
		}
		return result;
	}

	/**
	 * A null context or record does nothing. Insert failures are printed and dropped, and the sync
	 * column is not set here.
	 */
	public static void saveRecord(Context context, JSONObject record,String table,boolean savetonetwork) {
		if (context == null || record == null) {
			return;
		}
		PayRecordStore store = new PayRecordStore(context);
		if (record != null) {
			store.tableName = table;
			store.record = record;
			RecordDbHelper helper = new RecordDbHelper(store.context);
			SQLiteDatabase database = null;
			try {
				database = helper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("record", store.record.toString());
				database.insert(store.tableName, null, values);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			} finally {
				if (database != null)
					database.close();
			}
		}
	}

	/**
	 * 读出存储的记录，过滤掉已经同步过的
	 */
	@SuppressWarnings("rawtypes")
	public static HashMap loadRecords(Context context, String[] tables) {
		if (context == null) {
			return null;
		}
		PayRecordStore store = new PayRecordStore(context);
		return store.read(tables);
	}

	/**
	 * 标记数据库中的记录为已同步
	 */
	@SuppressWarnings("rawtypes")
	public static void markSynced(Context context, HashMap result, String[] tables) {
		if (context == null) {
			return;
		}
		PayRecordStore store = new PayRecordStore(context);
		// Keys are matched to a table by their "table." prefix, so the map from loadRecords with
		// the same tables array can be passed straight back. For example, the key "orders.7" with
		// the table "orders" updates _id 7. A null tables array or a non-String key throws inside
		// the try and is swallowed.
		if (result == null || result.isEmpty()) {
			return;
		}
		RecordDbHelper helper = new RecordDbHelper(store.context);
		SQLiteDatabase database = null;
		try {
			database = helper.getWritableDatabase();
			for (int i = 0; i < tables.length; ++i) {
				String table = tables[i];
				String ids = "";
				for (Object key : result.keySet()) {
					if (((String) key).startsWith(table + ".")) {
						ids += (ids.length() == 0 ? "" : ",") + ((String) key).substring(table.length() + 1);
					}
				}
				if (ids.length() > 0) {
					database.execSQL("UPDATE " + table + " SET sync=1 WHERE _id IN (" + ids + ")");
				}
			}
		} catch (Exception e) {
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * The store keeps the application context rather than the context that was passed in.
	 */
	private PayRecordStore(Context context) {
		this.context = context.getApplicationContext();
	}
}
