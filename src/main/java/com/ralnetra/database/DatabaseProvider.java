/*
 * Maps each content URI directly onto a table. getType also uses the number of path segments to
 * choose between the item and directory MIME types. query and insert pass the table name and the
 * caller's arguments unchanged to the SQLite database from DatabaseOpenHelper, which is opened
 * when first requested. delete and update always throw, so only reads and inserts go through this
 * provider.
 */
package com.ralnetra.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the tables of {@link DatabaseOpenHelper} under {@link DatabaseContract#CONTENT_AUTHORITY}:
 * the first path segment of a URI names the table.
 */
public class DatabaseProvider extends ContentProvider {

	private DatabaseOpenHelper mDbHelper;

	@Override
	public boolean onCreate() {
		mDbHelper = new DatabaseOpenHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Any URI with more than one segment, for example table/7, counts as a single item.
		// Nothing in this class reads the segment after the table.
		boolean item = uri.getPathSegments().size() > 1;
		if (DatabaseContract.Messenger.TABLE_NAME.equals(uri.getPathSegments().get(0))) {
			return item ? DatabaseContract.Messenger.CONTENT_ITEM_TYPE : DatabaseContract.Messenger.CONTENT_TYPE;
		}
		if (DatabaseContract.Contacts.TABLE_NAME.equals(uri.getPathSegments().get(0))) {
			return item ? DatabaseContract.Contacts.CONTENT_ITEM_TYPE : DatabaseContract.Contacts.CONTENT_TYPE;
		}
		// Any name other than the two checked above, including an unknown one, gets the
		// congratulations types.
		return item ? DatabaseContract.Congratulations.CONTENT_ITEM_TYPE : DatabaseContract.Congratulations.CONTENT_TYPE;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The id segment is not used, so a query on table/7 covers the whole table unless the
		// selection narrows it. No grouping or having is applied.
		return mDbHelper.getReadableDatabase().query(uri.getPathSegments().get(0), projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// insertOrThrow throws on failure instead of returning -1, so the appended id is a real
		// row id. The id is added to the URI exactly as given.
		long id = mDbHelper.getWritableDatabase().insertOrThrow(uri.getPathSegments().get(0), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported: delete " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported: update " + uri);
	}
}
