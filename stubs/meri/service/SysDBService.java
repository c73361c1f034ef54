package meri.service;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for the host app's system database service, on the app's ContentResolver.
 */
public class SysDBService {
	private final ContentResolver mResolver;

	public SysDBService(ContentResolver resolver) {
		mResolver = resolver;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	public int delete(Uri uri, String where, String[] selectionArgs) {
		return mResolver.delete(uri, where, selectionArgs);
	}
}
