/*
 * Owns the SQLite file events.db, which has two tables: events, and notify, whose rows link an
 * event_id to a notify_date. One helper and one open database are kept in static fields and shared
 * by all callers. getDb reopens the database if it has been closed. close() clears both fields, so
 * the next getInstance builds a new helper.
 */
package vn.tordavio.reminder.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class EventsOpenHelper extends SQLiteOpenHelper {

	private static final String TAG = "EventOpenHelper";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "events.db";

	private static SQLiteDatabase db;
	private static EventsOpenHelper mInstance;

	public EventsOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static EventsOpenHelper getInstance(Context context) {

		if (mInstance == null) {
			mInstance = new EventsOpenHelper(context);
		}
		return mInstance;
	}

	/**
	 * Synchronized on the helper, so that two callers on the same instance do not open the
	 * database twice.
	 */
	public synchronized SQLiteDatabase getDb() {
		if (db == null || !db.isOpen()) {
			db = getWritableDatabase();
		}
		return db;
	}

	@Override
	public void close() {
		super.close();
		if (db != null) {
			db.close();
			db = null;
		}
		// Dropping the instance as well means a later getInstance starts from a fresh helper and a
		// fresh connection.
		mInstance = null;
	}

	/**
	 * The tabs and spaces inside these statements are only whitespace to SQLite.
	 */
	private static final String[] CREATE_SCRIPT = new String[] {
			"CREATE TABLE IF NOT EXISTS\t events    (_id \t\t\t"
					+ "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name\t \t\t\t\t"
					+ "text,event_date\t\t\t\t" + "int,data\t\t \t\t\t"
					+ "text)",

			"CREATE TABLE IF NOT EXISTS\t notify    (_id \t\t\t"
					+ "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, event_id\t \t\t"
					+ "int,notify_date        " + "int)", };

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each statement runs in its own try, so if one fails it is logged and the next is still
		// attempted.
		for (String sql_line : CREATE_SCRIPT) {
			try {
				db.execSQL(sql_line);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage() == null ? "Unknown Error" : e.getMessage());
			}
		}
	}

	/**
	 * At version 1 there is no older schema to migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static String DB_FILEPATH = "/data/data/vn.tordavio.reminder/databases/" + DATABASE_NAME;
}
