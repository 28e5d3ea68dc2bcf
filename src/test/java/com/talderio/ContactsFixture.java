/*
 * A content provider, registered through Robolectric under ContactsContract's authority, that
 * answers any query with the rows install was given. The URI, selection and sort order make no
 * difference. Writes throw UnsupportedOperationException.
 */
package com.talderio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/** The phone's contacts, as a test fills them: numbers with their names, for Phone.CONTENT_URI. */
public class ContactsFixture extends ContentProvider {
	private final java.util.List<String[]> contacts = new java.util.ArrayList<String[]>();

	public static ContactsFixture install(String... namesAndNumbers) {
		ContactsFixture fixture = Robolectric.buildContentProvider(ContactsFixture.class).create(ContactsContract.AUTHORITY).get();
		// Arguments come as name, number pairs, so install("a", "1", "b", "2") makes two rows. An
		// odd count throws ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < namesAndNumbers.length; i += 2) {
			fixture.contacts.add(new String[] { namesAndNumbers[i], namesAndNumbers[i + 1] });
		}
		return fixture;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The cursor has exactly the requested columns, in the requested order.
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int i = 0; i < contacts.size(); i++) {
			Object[] row = new Object[projection.length];
			for (int c = 0; c < projection.length; c++) {
				switch (projection[c]) {
				case ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME:
					row[c] = contacts.get(i)[0];
					break;
				case ContactsContract.CommonDataKinds.Phone.NUMBER:
					row[c] = contacts.get(i)[1];
					break;
				default:
					// Any other column, such as an id, gets the row's 1-based position. With
					// projection {_id, display_name, data1}, the second row is {2, name, number}.
					row[c] = i + 1;
				}
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
