/*
 * Stores the user's chosen cities in one SQLite table behind a content URI. Query, delete and
 * update pass the URI through whereOf, so a URI ending in a row id acts on that row only. Insert
 * ignores the URI's form and always writes to the table. The helper creates the database file and
 * the table on first open, and version 1 has no upgrade steps.
 */
package yong.desk.weather;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 说明：保存用户所选城市的ContentProvider，表中列依次为_id, city_name, city_name_code。
 */
public class ForecastProvider extends ContentProvider {

	public static final String AUTHORITY = "yong.desk.weather.google.forecast";

	private static final String TABLE_CITYNAME = "city_name";

	public static final Uri CITYNAME_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_CITYNAME);

	private static final int CITYNAME = 1;

	private static final int CITYNAME_ID = 2;

	/**
	 * With NO_MATCH, any other URI falls to the default branch of whereOf, which throws
	 * IllegalArgumentException.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, TABLE_CITYNAME, CITYNAME);
		URI_MATCHER.addURI(AUTHORITY, TABLE_CITYNAME + "/#", CITYNAME_ID);
	}

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// SQLiteOpenHelper opens the database lazily, at the first getReadableDatabase or
		// getWritableDatabase call, so the table is created then and not here.
		mOpenHelper = new SQLiteOpenHelper(getContext(), "forecast.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE_CITYNAME
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " city_name TEXT, city_name_code TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
			}
		};
		return true;
	}

	/** 按uri取得where条件，带id的uri只对应这一行 */
	private String whereOf(Uri uri, String selection) {
		switch (URI_MATCHER.match(uri)) {
		case CITYNAME:
			return selection;
		case CITYNAME_ID:
			// Example: .../city_name/3 with selection "city_name=?" gives "_id=3 AND
			// (city_name=?)". The parentheses keep an OR in the caller's selection inside the id
			// test.
			return "_id=" + ContentUris.parseId(uri)
					+ (selection == null ? "" : " AND (" + selection + ")");
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return mOpenHelper.getReadableDatabase().query(TABLE_CITYNAME,
				projection, whereOf(uri, selection), selectionArgs, null,
				null, sortOrder == null ? "_id" : sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return URI_MATCHER.match(uri) == CITYNAME_ID ? "vnd.android.cursor.item/city_name"
				: "vnd.android.cursor.dir/city_name";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mOpenHelper.getWritableDatabase().insert(TABLE_CITYNAME,
				null, values);
		// The result is always built from the table URI. SQLiteDatabase.insert returns -1 when no
		// row is written, and that -1 is then appended as the id.
		return ContentUris.withAppendedId(CITYNAME_CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().delete(TABLE_CITYNAME,
				whereOf(uri, selection), selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().update(TABLE_CITYNAME,
				values, whereOf(uri, selection), selectionArgs);
	}
}
