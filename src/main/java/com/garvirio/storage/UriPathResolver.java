/*
 * A static helper with one lookup: the Uri's scheme picks the branch, and only the content branch
 * touches the content resolver, reading one column from the first row.
 */
package com.garvirio.storage;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns an image Uri into a file path: a file Uri or a bare path gives its path, a content Uri
 * gives the file that the provider's DATA column names. Anything else gives null.
 */
public class UriPathResolver {

    public static String getPath(Activity activity, Uri uri) {
        String scheme = uri.getScheme();
        // A null scheme means a bare path such as /sdcard/a.jpg, which getPath returns as it is.
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(scheme)) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // A provider without the DATA column gives index -1, and an empty cursor fails
                    // moveToFirst; both fall through to null, and finally closes the cursor even
                    // after the return.
                    if (column >= 0 && cursor.moveToFirst()) {
                        return cursor.getString(column);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
