/*
 * Keeps alarms in a SQLite table behind a content provider. onCreate only builds the open helper,
 * and each query, insert, update and delete gets the database from it and routes the URI through
 * one shared UriMatcher. The table URI serves queries and inserts; the single-row URI serves
 * queries, updates and deletes, with the id taken from the last path segment. Query cursors watch
 * CONTENT_URI, so the notifyChange after a write reaches holders of any earlier result.
 */
package com.rennotia.desk.alarm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the alarms in table alarms. content://com.rennotia.activity.alarm/alarm is the whole
 * table and .../alarm/# one row; every change notifies CONTENT_URI.
 */
public class AlarmProvider extends ContentProvider {

	public static final String AUTHORITY = "com.rennotia.activity.alarm";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/alarm");

	private static final String TABLE = "alarms";
	private static final int ALARMS = 1;
	private static final int ALARMS_ID = 2;
	/**
	 * Unknown URIs map to NO_MATCH, which makes each method throw.
	 */
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sURLMatcher.addURI(AUTHORITY, "alarm", ALARMS);
		// # matches only a numeric segment, so .../alarm/abc gets NO_MATCH; the digits are later
		// passed as a string selection argument.
		sURLMatcher.addURI(AUTHORITY, "alarm/#", ALARMS_ID);
	}

	private DatabaseHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// Raising this version number makes SQLiteOpenHelper call onUpgrade instead of
			// onCreate on an existing alarms.db.
			super(context, "alarms.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet; _id as INTEGER PRIMARY KEY is
			// the SQLite row id, so the id insert returns is the one used in row URIs.
			db.execSQL("CREATE TABLE " + TABLE + " (" + Alarm._ID + " INTEGER PRIMARY KEY, "
					+ Alarm.HOUR + " INTEGER, " + Alarm.MINUTES + " INTEGER, "
					+ Alarm.DAYS_OF_WEEK + " INTEGER, " + Alarm.ENABLED + " INTEGER, "
					+ Alarm.VIBRATE + " INTEGER, " + Alarm.MESSAGE + " TEXT, "
					+ Alarm.ALERT + " TEXT, " + Alarm.IMAGE + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// The file is opened or created on the first getReadableDatabase or getWritableDatabase
		// call, not here.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c;
		switch (sURLMatcher.match(uri)) {
		case ALARMS:
			c = db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case ALARMS_ID:
			// A single-row URI ignores the caller's selection and selectionArgs: .../alarm/7
			// becomes _id=? with arguments {"7"}.
			c = db.query(TABLE, projection, Alarm._ID + "=?",
					new String[] { uri.getLastPathSegment() }, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		// 数据变化时通知列表的CursorAdapter重新查询
		c.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		switch (sURLMatcher.match(uri)) {
		case ALARMS:
			return "vnd.android.cursor.dir/alarms";
		case ALARMS_ID:
			return "vnd.android.cursor.item/alarms";
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sURLMatcher.match(uri) != ALARMS) {
			throw new IllegalArgumentException("Cannot insert into URL: " + uri);
		}
		long rowId = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
		// insert returns -1 on failure; the caller then gets null and no listener is notified.
		if (rowId < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return ContentUris.withAppendedId(CONTENT_URI, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Updates must name one row, and selection is ignored; the table URI throws
		// UnsupportedOperationException here rather than IllegalArgumentException.
		if (sURLMatcher.match(uri) != ALARMS_ID) {
			throw new UnsupportedOperationException("Cannot update URL: " + uri);
		}
		int count = mOpenHelper.getWritableDatabase().update(TABLE, values, Alarm._ID + "=?",
				new String[] { uri.getLastPathSegment() });
		// Notifies even when count is 0 because no row had that id.
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes also need a single-row URI, so the whole table cannot be cleared through this
		// method.
		if (sURLMatcher.match(uri) != ALARMS_ID) {
			throw new IllegalArgumentException("Cannot delete from URL: " + uri);
		}
		int count = mOpenHelper.getWritableDatabase().delete(TABLE, Alarm._ID + "=?",
				new String[] { uri.getLastPathSegment() });
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}
}
