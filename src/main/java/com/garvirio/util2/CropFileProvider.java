/*
 * A content provider that only answers MIME type lookups: getType maps URIs ending in .jpg or
 * .jpeg to image/jpeg. Query and insert return null, and delete and update return 0.
 */
package com.garvirio.util2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;

public class CropFileProvider extends ContentProvider {

    /**
     * Keys include the leading dot. getType checks them against the end of the whole URI string
     * case-sensitively, so ".JPG" gets null.
     */
    private static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();

    /**
     * The provider's base URI. It opens no files, so it is no camera output target.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://eu.janmuller.android.simplecropimage.example/");

    static {
        MIME_TYPES.put(".jpg", "image/jpeg");
        MIME_TYPES.put(".jpeg", "image/jpeg");
    }

    @Override
    public boolean onCreate() {
        // Has nothing to set up; returning true reports the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    // Resolves the MIME type from the file extension of the uri
    @Override
    public String getType(Uri uri) {
        String path = uri.toString();
        for (String extension : MIME_TYPES.keySet()) {
            if (path.endsWith(extension)) {
                return MIME_TYPES.get(extension);
            }
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
