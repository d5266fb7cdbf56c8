/*
 * Helpers that turn a content Uri into a file path, decode an image file scaled to fit a box and
 * turned upright by its EXIF orientation, and write a bitmap back as a JPEG. Most failures are
 * logged and reported through return values instead of exceptions: "" or null for paths, and null
 * for bitmaps.
 */
package com.garvirio.storage;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.garvirio.util2.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    public static String getPathFromUri(Activity activity, Uri uri) {
        // A null resolved path makes new File throw, so the catch returns "" for that case as well
        // as for resolver errors.
        try {
            String path = UriPathResolver.getPath(activity, uri);
            File imgFile = new File(path);
            return imgFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the media DATA column, falls back to uri.getPath() when no cursor, no row or no value
     * is found, and turns "" into null. managedQuery ties the cursor to the activity's lifecycle.
     */
    public static String getDataPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.Images.Media.DATA};

        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        String path = null;
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(column_index);
        }

        if (path == null) {
            path = uri.getPath();
        }
        if (path.equals(""))
            path =  null;
         return path;
    }

    /**
     * Decodes bounds first, then a subsampled bitmap, then scales it to fit within width x height
     * keeping aspect ratio, then applies the EXIF rotation. Returns null on IOException or when the
     * file is not a decodable image.
     */
    public static Bitmap decodeScaled(String path, int width, int height) {
        int inWidth = 0;
        int inHeight = 0;
        try {
            // Decode image size (returns "null")
            InputStream in = new FileInputStream(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass allocates no pixels and puts the size in outWidth and
            // outHeight. An undecodable file gets -1 there, and the second pass then returns null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // Save the source image dimensions
            inWidth = options.outWidth;
            inHeight = options.outHeight;
            // Load the sub-sampled version
            in = new FileInputStream(path);
            options = new BitmapFactory.Options();
            // Width and height must be positive, or the integer division throws an
            // ArithmeticException that is not caught. A 4000x3000 file fitted into 800x800 gives
            // max(5,3)=5; the decoder rounds this down to a power of two, 4, and yields 1000x750.
            // A file smaller than the box gives 0 and is decoded at full size.
            options.inSampleSize = Math.max(inWidth / width, inHeight
                    / height);
            Bitmap decodedBitmap = BitmapFactory.decodeStream(in, null,
                    options);
            in.close();
            if (decodedBitmap == null) {
                return null;
            }
            // Resize to desired dimensions
            Matrix m = new Matrix();
            RectF inRect = new RectF(0, 0, decodedBitmap.getWidth(),
                    decodedBitmap.getHeight());
            RectF outRect = new RectF(0, 0, width, height);
            // CENTER keeps the aspect ratio, so values[0] and values[4], the x and y scales, are
            // equal: 1000x750 into 800x800 scales by 0.8 to 800x600. Smaller images are scaled up.
            m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);
            float[] values = new float[9];
            m.getValues(values);
            // resize bitmap
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(decodedBitmap,
                    (int) (decodedBitmap.getWidth() * values[0]),
                    (int) (decodedBitmap.getHeight() * values[4]), true);

            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Now check the ORIENTATION TAG
            Logger.error("log_tag", "orientation: " + orientation);
            int rotate = 0;
            // Only the three pure rotations are handled; mirrored orientations leave rotate at 0
            // and the bitmap unrotated.
            if( orientation == ExifInterface.ORIENTATION_ROTATE_90)
            {
                rotate = 90;
            }
            else if(orientation == ExifInterface.ORIENTATION_ROTATE_180)
            {
                rotate = 180;
            }
            else if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
            {
                rotate = 270;
            }
            Logger.debug("Tag", "Angle: " + rotate);

            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // A 90 or 270 degree turn swaps the sides, so 800x600 becomes 600x800; the unrotated
            // copy is recycled because only the rotated one is returned.
            if(rotate != 0) {
                Bitmap bitmap = Bitmap.createBitmap(resizedBitmap, 0, 0,
                        resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true);
                resizedBitmap.recycle();
                return bitmap;
            } else {
                return resizedBitmap;
            }
        } catch (IOException e) {
            Logger.error("Image", e.getMessage());
            return null;
        }
    }

    public static String saveBitmap(String path, Bitmap bitmap) {
        // The path must contain '/', or substring(0, -1) throws. The directory is the part before
        // the last '/' and the name is the part after it: "/sdcard/app/pic.jpg" gives
        // "/sdcard/app" and "pic.jpg".
        File directory = new File(path.substring(0, path.lastIndexOf('/')));
        directory.mkdirs();
        String filename = Uri.parse(path).getLastPathSegment();
        String name = Uri.parse(path).getLastPathSegment();
        File file = new File(directory, filename);
        // Any existing file of that name is replaced.
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Writes a JPEG at quality 100; a write failure is only printed, and the path is still
            // returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Uri.parse(file.getPath()).getPath();
    }

}
