/*
 * Stand-in for the device's contacts provider (authority "com.android.contacts"), which
 * Robolectric lacks: a few contacts, one with two e-mail addresses and one with none.
 */
package com.belbefen.onetrack.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;

import org.robolectric.shadows.ShadowContentResolver;

public class ContactsProviderStub extends ContentProvider {

	private static final Object[][] CONTACTS = {{1L, "Anna Becker"}, {2L, "Jonas Weber"}, {3L, "Lea Wolf"}};
	private static final Object[][] MAILS = {{10L, 1L, "anna.becker@example.com"},
			{11L, 2L, "jonas.weber@example.com"}, {12L, 2L, "jonas@weber.example"}};

	/** Registers a fresh instance; needs no Context, so it can run before the Application's onCreate. */
	public static void register() {
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContactsProviderStub());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Contacts, or the e-mail rows of the contact whose id is the first selection argument. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.toString().startsWith(Email.CONTENT_URI.toString())) {
			MatrixCursor c = new MatrixCursor(new String[] {Email._ID, Email.CONTACT_ID, Email.DATA});
			for (Object[] row : MAILS) {
				if (selectionArgs == null || selectionArgs[0].equals(String.valueOf(row[1]))) c.addRow(row);
			}
			return c;
		}
		MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
		for (Object[] row : CONTACTS) c.addRow(row);
		return c;
	}

	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
	@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
