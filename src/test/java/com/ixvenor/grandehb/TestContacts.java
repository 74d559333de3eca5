/*
 * Serves a fake contacts provider to Robolectric. Contact lookups under /contacts return a row
 * only for id 7. Any other query is treated as a phone lookup, which returns the number only when
 * its first argument or its selection names 7.
 */
package com.ixvenor.grandehb;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * Test helper: the contacts the picker's provider gives: contact 7 "O'Brien" with number 138 0000 0000;
 * any other contact cannot be read.
 */
public class TestContacts extends ContentProvider {
    /**
     * PICKED matches the row for id 7; UNREADABLE, id 8, gets empty cursors from both kinds of
     * lookup.
     */
    public static final Uri PICKED = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
    public static final Uri UNREADABLE = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8");

    public static void install() {
        // Registers under the contacts authority, so queries on ContactsContract Uris during a
        // test reach this class.
        Robolectric.setupContentProvider(TestContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String path = uri.getPath();
        if (path.startsWith("/contacts")) {
            // Contact queries get id and name columns whatever projection is asked for.
            MatrixCursor contact = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            if (path.equals("/contacts/7")) {
                contact.addRow(new Object[] {"7", "O'Brien"});
            }
            return contact;
        }
        MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
        // The id comes from the first selection argument when there are arguments, otherwise from
        // a selection ending in =7 with spaces ignored, so "contact_id = 7" matches.
        boolean seven = args != null ? "7".equals(args[0]) : selection.replace(" ", "").endsWith("=7");
        if (seven) {
            // The number keeps its spaces, so the app under test has to handle them.
            phones.addRow(new Object[] {"138 0000 0000"});
        }
        return phones;
    }

    @Override
    public String getType(Uri uri) {
        // Nothing can be written: getType and insert give null, and delete and update report no
        // rows.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
