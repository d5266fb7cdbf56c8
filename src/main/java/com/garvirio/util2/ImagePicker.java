/*
 * Shows a camera-or-gallery chooser on a stored Activity and starts the matching intent, whose
 * result returns to that activity. It uses request code 2 for a camera capture into imageFile, and
 * 1 for a gallery pick or the multi-image screen. One shared instance comes from with(), which
 * swaps in the activity on each call; getInstance() returns it without creating one. open()
 * requests any missing camera or storage permission with code 3 instead of showing the dialog, so
 * show() has to be called after a grant.
 */
package com.garvirio.util2;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.garvirio.ui.activity.AddPortfolioActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ImagePicker {
    /**
     * Set to the capture file's path when Take Photo is tapped; it is empty until then and keeps
     * the last value afterwards.
     */
    public static String imagePath = "";
    private static ImagePicker instance;
    private static String TAG = "ImagePicker";
    public SelectionMode selectionMode = SelectionMode.single;
    /**
     * Replaced on each with() call, so dialogs and results go to the most recently passed
     * activity.
     */
    private Activity activity;

    /**
     * open() checks all three, and any one denied requests the whole set again.
     */
    private String[] permissions = new String[]{
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private String title = "Send Photo";
    private File imageFile = null;


    private ImagePicker(Activity activity) {
        this.activity = activity;
    }


    public static ImagePicker getInstance() {
        return instance;
    }

    private void showPickerDialog() {
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);

        // A new file name is picked each time the dialog opens, whichever item is then tapped.
        // Only the directory is created on disk.
        createImageFile("");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Each tap is matched by comparing text with the same array, so renaming an entry
                // keeps its branch working.
                if (items[item].equals(items[0])) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        Uri mImageCaptureUri = null;
                        String state = Environment.getExternalStorageState();
                        // Output goes through FileProvider, whether imageFile sits on mounted
                        // external storage or, without it, in the app files directory.
                        if (Environment.MEDIA_MOUNTED.equals(state)) {
                            mImageCaptureUri = getUriForFile(activity, imageFile);
                        } else {
                            mImageCaptureUri = getUriForFile(activity, imageFile);

                        }
                        imagePath = imageFile.getPath();

                        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                                mImageCaptureUri);
                        intent.putExtra("return-data", true);
                        activity.startActivityForResult(intent, 2);
                    } catch (ActivityNotFoundException e) {
                        Logger.error(TAG, "cannot take picture");
                    }

                } else if (items[item].equals(items[1])) {
                    // Single mode opens the system picker, and multiple mode opens
                    // AddPortfolioActivity. Both report back with request code 1.
                    if (selectionMode == SelectionMode.single) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        activity.startActivityForResult(Intent.createChooser(intent, "Select File"), 1);
                    } else if (selectionMode == SelectionMode.multiple) {


                        Intent intent = new Intent(activity, AddPortfolioActivity.class);
                        activity.startActivityForResult(intent, 1);
                    }
                } else if (items[item].equals(items[2])) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    public ImagePicker open() {
        // Below API 23, permissions are granted at install, so the dialog shows at once.
        if (Build.VERSION.SDK_INT < 23) {

            showPickerDialog();

        } else {
            String[] deniedPermissions = getDeniedPermissions(permissions);

            if (deniedPermissions.length > 0) {
                requestPermissions(permissions, 3);

            } else {
                showPickerDialog();
            }
        }

        return this;
    }

    /**
     * Keeps one instance across calls, so title, selectionMode and imageFile carry over from
     * earlier uses unless set again.
     */
    public static ImagePicker with(Activity activity) {
        if (instance == null) {
            instance = new ImagePicker(activity);
        } else {
            instance.activity = activity;
        }

        return instance;
    }

    private boolean hasPermission(String permission) {
        int permissionState = ContextCompat.checkSelfPermission(activity, permission);

        return (permissionState == PackageManager.PERMISSION_GRANTED);
    }

    public void show() {
        showPickerDialog();
    }

    public static Uri getUriForFile(Context activity, File imageFile) {

        Uri photoURI = null;

        if (android.os.Build.VERSION.SDK_INT >= 24) {
            photoURI = FileProvider.getUriForFile(activity, activity.getApplicationContext()
                    .getPackageName() + ".fileprovider", imageFile);
        } else {
            photoURI = Uri.fromFile(imageFile);
        }
        return photoURI;
    }

    /**
     * With an empty name, it builds "photo_" plus the current millis plus "temp_photo.jpg", so
     * millis 1700000000000 gives photo_1700000000000temp_photo.jpg. Mounted external storage puts
     * the file in the Camera folder created above; otherwise it goes in the app's files directory.
     */
    private void createImageFile(String photoname) {
        File mediaStorageDir = null;
        String state = Environment.getExternalStorageState();
        Calendar cal = Calendar.getInstance();
        mediaStorageDir = new File(Environment
                .getExternalStorageDirectory().getAbsolutePath()
                + "/Garvirio/Camera");

        mediaStorageDir.mkdirs();
        if (photoname.isEmpty()) {
            photoname = "photo_" + cal.getTimeInMillis() + "temp_photo.jpg";
        }

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            imageFile = new File(mediaStorageDir, photoname);
        } else {
            imageFile = new File(activity.getFilesDir(), photoname);
        }

    }

    public ImagePicker setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Returns only the permissions not yet granted, in input order. An empty array means all are
     * granted.
     */
    private String[] getDeniedPermissions(String[] permissions) {
        List<String> requestedPermissions = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            if (!hasPermission(permissions[i])) {
                requestedPermissions.add(permissions[i]);
            }
        }

        return requestedPermissions.toArray(new String[requestedPermissions.size()]);
    }

    private void requestPermissions(String[] permissions, int reqCode) {


        ActivityCompat.requestPermissions(activity, permissions, reqCode);
    }

    public ImagePicker setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    /**
     * Throws until a picker dialog has been shown, since that is what first sets imageFile.
     */
    public File getImageFile() {
        if (imageFile == null) {
            throw new NullPointerException("No file found which contain image");
        }

        return imageFile;
    }

    public enum SelectionMode {
        single, multiple
    }
}
