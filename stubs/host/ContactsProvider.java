package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which these
 * machines lack; not part of the app. It keeps the contacts added through insert in an in-memory
 * table with the display name and number columns, and answers ContactsContract.Data.CONTENT_URI
 * and CommonDataKinds.Phone.CONTENT_URI with the given projection, selection, arguments and sort
 * order. Register it with Robolectric.setupContentProvider, as Device.install does.
 */
public class ContactsProvider extends ContentProvider {

	private static final String TABLE = "data";

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE " + TABLE + " (" + ContactsContract.Data._ID + " INTEGER PRIMARY KEY, "
				+ ContactsContract.Data.DISPLAY_NAME + " TEXT, " + ContactsContract.CommonDataKinds.Phone.NUMBER + " TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, mDb.insert(TABLE, null, values));
	}

	@Override
	public String getType(Uri uri) {
		return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
	}

	/**
	 * Delete and update throw here, unlike the phone's contacts provider, which supports both.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported: delete " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported: update " + uri);
	}
}
