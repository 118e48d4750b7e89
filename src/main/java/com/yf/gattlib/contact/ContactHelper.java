/*
 * Finds the display name for a phone number through the contacts provider's phone lookup. It
 * returns null when the number is empty, when nothing matches, or when the query fails.
 */
package com.yf.gattlib.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.yf.lib.log.Logger;

/**
 * Looks up contact names in the phone's address book.
 */
public class ContactHelper {

    private static final String TAG = "ContactHelper";

    /** The display name of the contact with this number, or null. */
    public static String getContactName(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // The number is URI-encoded before it is appended, so characters such as + or spaces stay
        // inside one path segment of the filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME};
        try (Cursor c = context.getContentResolver().query(uri, projection, null, null, null)) {
            // Only the first row is read, so when several contacts share the number, the
            // provider's row order decides which name is returned.
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (RuntimeException e) {
            // A provider failure, such as the SecurityException raised when the contacts
            // permission is missing, is logged and treated as no match.
            Logger.warn(TAG, "contact lookup failed: " + e);
        }
        return null;
    }
}
