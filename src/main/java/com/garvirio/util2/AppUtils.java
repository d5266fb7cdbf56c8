/*
 * Gathers static helpers shared across screens: input validation, network checks, date formatting,
 * Picasso image loading, dialogs, call and email intents, and JSON storage of objects through
 * AppPreferences. Two dialogs, progressDialog and waitDialog, are kept in static fields. This lets
 * a later show call dismiss the earlier dialog, and a separate dismiss call reach it without
 * holding a reference. saveObject and loadObject also cache any DesignerLoginModel they handle in
 * loginModel, which getLoginModel returns. isDesignerLoggedIn and getUserType instead read the
 * stored "app_data" entry again on each call.
 */
package com.garvirio.util2;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.garvirio.R;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.storage.AppPreferences;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains all common functions which is used in this project like internet connection check.
 */
public class AppUtils {
    /**
     * Holds the dialog last shown by showProgressDialog. Each show dismisses a visible earlier one
     * before replacing it, and dismissProgressDialog reads this field.
     */
    public static Dialog progressDialog;

    /**
     * Replaced on every showWaitDialogImpl call, which first dismisses the one shown before, so
     * dismissWaitDialog reaches the only wait dialog showing.
     */
    public static ProgressDialog waitDialog;
    /**
     * Cached login model. saveObject or loadObject set it whenever they handle a
     * DesignerLoginModel, and getLoginModel creates an empty one while it is still null.
     */
    private static DesignerLoginModel loginModel;
    /**
     * Used by formatTimestamp for dates other than today and yesterday. It uses a 12-hour clock
     * with an AM/PM marker in the default time zone.
     */
    static DateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
    static DateFormat timeFormat = new SimpleDateFormat("hh:mm a");

    /**
     * Copies in 1 KB chunks until read returns -1, writing only bytesRead bytes so a short final
     * read leaves no stale buffer bytes behind. Neither stream is flushed or closed here; the
     * caller owns both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];

        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * The user can cancel this wait dialog with back; an empty message falls back to the
     * wait_progress string.
     */
    public static void showWaitDialog(Context context, String waitingMassage) {
        showWaitDialogImpl(context, waitingMassage, true);
    }

    ///Email Validation
    public static boolean isValidEmail(String target) {
        // TextUtils.isEmpty rejects null and empty input before the pattern runs, and the whole
        // string must match.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    ///Phone Validation
    public static boolean isValidPhone(String phone) {
        // An empty number counts as valid, so the field is optional; phone itself must not be
        // null.
        if (phone.isEmpty()) {
            return true;
        }

        Pattern pattern = Patterns.PHONE;
        return pattern.matcher(phone).matches();
    }

    /**
     * Check if user connected to wifi or data connection
     *
     * @param context where method called through app activities
     * @return true if connected to internet, else false
     */
    public static boolean isNetworkConnected(Context context) {
        // Reports connected only when an active network exists and its state is CONNECTED. A
        // missing service or no active network yields false.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean is_connected = false;

        if (connectivity != null)  {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();

            if (networkInfo != null) {
                is_connected = networkInfo.getState() == NetworkInfo.State.CONNECTED;
            }
        }
        return is_connected;
    }

    ///Url Validation
    public static boolean isValidUrl(String expression) {
        // The whole string must match WEB_URL, not merely contain a URL, and expression must not
        // be null.
        Pattern urlPattern = Patterns.WEB_URL;
        return urlPattern.matcher(expression).matches();
    }

    /**
     * Same as showWaitDialog, but the caller decides whether back cancels the dialog.
     */
    public static void showCancelableWaitDialog(Context context, String waitingMassage, boolean cancelable) {
        showWaitDialogImpl(context, waitingMassage, cancelable);
    }

    /**
     * Picasso resizes the image with ResizeTransformation to the shared ImageSize bounds and shows
     * side_transp while loading and on error, then reports the outcome to callback. A null path or
     * view does nothing and leaves callback uncalled. Errors while building the request are
     * printed and swallowed.
     */
    public static void loadImageWithCallback(Context context, ImageView imageView, String path,
                                             Callback callback) {
        if (path != null && imageView != null) {
            try {
                RequestCreator request = Picasso.get().load(path);
                request.transform(new ResizeTransformation(ImageSize.width, ImageSize.height));

                request.placeholder(R.drawable.side_transp);
                request.error(R.drawable.side_transp);
                request.into(imageView, callback);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * timeInMillis is in milliseconds. Today gives the time only, yesterday gives "Yesterday "
     * plus the time, and any other day gives date and time. Day of year and year are both compared
     * so the same day in another year is not taken as today.
     */
    public static String formatTimestamp(long timeInMillis) {
        //current calendar
        Calendar dateTime = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        dateTime.setTimeInMillis(timeInMillis);

        int day_dateTime = dateTime.get(Calendar.DAY_OF_YEAR);
        int day_today = today.get(Calendar.DAY_OF_YEAR);

        if (day_dateTime == day_today && dateTime.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {  //today
            return timeFormat.format(dateTime.getTime());
        } else { //another date
            // Stepping back through Calendar handles the year boundary. On 1 January, yesterday
            // becomes the last day of the previous year, which the year check then matches.
            today.add(Calendar.DAY_OF_MONTH, -1);   //yesterday
            day_today = today.get(Calendar.DAY_OF_YEAR);

            if (day_dateTime == day_today && dateTime.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                return "Yesterday " + timeFormat.format(dateTime.getTime());

            } else {
                return dateTimeFormat.format(dateTime.getTime());
            }
        }
    }

    /**
     * The field is null before the first wait dialog, and a dialog that is not showing is left
     * alone. Exceptions from dismiss are printed and swallowed.
     */
    public static void dismissWaitDialog() {
        try {
            if (waitDialog != null)
                if (waitDialog.isShowing()) waitDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * context must be an Activity or the cast throws ClassCastException. The width is read in
     * pixels from the default display's metrics and logged.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        Logger.debug("width", "" + width);
        return width;
    }

    public static boolean isValidName(String value) {
        // The empty string matches, because each repetition of the group is itself optional. value
        // must not be null.
        Pattern pattern = Pattern.compile("^([a-zA-Z0-9\u0600-\u06FF-_. ]?)+$");
        Matcher matcher = pattern.matcher(value);
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }

    public static boolean isDesignerLoggedIn(Context context) {
        // Logged in means only that the "app_data" entry loads to a non-null object; its fields
        // are not checked.
        DesignerLoginModel object = loadObject(context, DesignerLoginModel.class, "app_data");
        return object != null;
    }

    /**
     * Works like loadImageWithCallback, with the same placeholder and callback, but applies no
     * ResizeTransformation.
     */
    public static void loadImageWithPlaceholder(Context context, ImageView imageView, String path,
                                                Callback callback) {
        if (path != null && imageView != null) {
            try {
                RequestCreator request = Picasso.get().load(path);
                request.placeholder(R.drawable.side_transp);
                request.error(R.drawable.side_transp);
                request.into(imageView, callback);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same rules as getScreenWidth: context must be an Activity, and the height comes in pixels
     * from the default display's metrics.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        Logger.debug("height", "" + height);
        return height;
        // returns the total height of the screen
    }

    /**
     * The text is trimmed before checking, so spaces alone count as empty. On failure the error is
     * set on the field, the field takes focus and the method returns false. The minimum is 6
     * characters: "abc12" (5) fails and "abc123" passes.
     */
    public static boolean isPasswordValid(Context context, EditText password) {
        String passString = password.getText().toString().trim();
        if (passString.isEmpty()) {
            password.setError(context.getString(R.string.enter_password));
            password.requestFocus();
            return false;
        }
        if (passString.length() < 6) {
            password.setError(context.getString(R.string.input_password_warning) + " 6 " + context.getString(R.string.characters));
            password.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Empty or unparsable text returns 0, for example "12a" gives 0, so 0 cannot tell a real zero
     * from bad input. value must not be null.
     */
    public static long parseLongSafe(String value) {
        if (value.isEmpty()) {
            return 0;
        }

        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static DesignerLoginModel getLoginModel() {
        // Creates an empty model on first use so callers get a non-null object even before any
        // login data is saved or loaded.
        if (loginModel == null) {
            loginModel = new DesignerLoginModel();
        }
        return loginModel;
    }

    public static String getUserType(Context context) {
        // Any stored "app_data" model makes the user a designer; without one the user is treated
        // as a browser.
        DesignerLoginModel object = AppUtils.loadObject(context, DesignerLoginModel.class, "app_data");
        if (object != null) {
            return "designer";
        }
        return "browser";
    }

    /**
     * timestamp is in seconds and is multiplied by 1000. Within two days, a matching weekday gives
     * "Today" and the previous weekday gives "Yesterday", each with an h:mm a time. Other weekdays
     * in that window keep the date pattern without AM/PM. Older messages get full date and time.
     * When no day word is set, the result starts with a space.
     */
    public static String formatChatDate(long timestamp) {
        DateFormat formatter;
        String day = "";
        String time;
        Date date = new Date(timestamp * 1000);
        long currentTimestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        Date today = new Date(currentTimestamp);
        // 1000*60*60*24*2 is 172,800,000 ms, two days, which still fits in an int.
        if (currentTimestamp - timestamp * 1000 < (1000 * 60 * 60 * 24 * 2)) {
            formatter = new SimpleDateFormat("MM/dd/yyyy h:mm");
            if (today.getDay() == date.getDay()) {
                formatter = new SimpleDateFormat("h:mm a");
                day = "Today";
            } else if (today.getDay() == (date.getDay() + 1) % 7) {
                formatter = new SimpleDateFormat("h:mm a");
                day = "Yesterday";
            }
        } else {
            formatter = new SimpleDateFormat("MM/dd/yyyy h:mm a");
        }

        // Formats in the device's default zone. The UTC calendar above only supplies the current
        // instant, which is the same in every zone.
        formatter.setTimeZone(TimeZone.getDefault());
        time = day + " " + formatter.format(date);
        return time;
    }

    public static String bytesToString(byte[] bytes) {
        String message = "";
        try {
            // From API 19 the bytes are decoded as UTF-8, and older versions use the platform
            // default charset. Any failure leaves the empty string.
            if (Build.VERSION.SDK_INT >= 19) {
                message = new String(bytes, StandardCharsets.UTF_8);
            } else {
                message = new String(bytes);
            }
        } catch (Exception e) {
            // do nothing on exception
        }
        return message;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A visible earlier dialog is dismissed first so only the new one is referenced. It shows
     * custom_progress_dialog with no title bar on a transparent window background, so only the
     * layout's content is drawn.
     */
    public static void showProgressDialog(Activity context, boolean cancelable) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new Dialog(context, R.style.dialog_progressBar);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(cancelable);
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        progressDialog.show();
    }

    /**
     * Defaults to a dialog the user can cancel.
     */
    public static void showProgressDialog(Activity context) {
        showProgressDialog(context, true);
    }

    /**
     * Calls dismiss on the stored dialog without checking whether it is showing; exceptions are
     * printed and swallowed.
     */
    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null) progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void showWaitDialogImpl(Context context, String waitingMassage, boolean cancelable) {
        // An empty message is replaced by the wait_progress string; waitingMassage must not be
        // null.
        String message = waitingMassage.isEmpty() ? context.getString(R.string.wait_progress) : waitingMassage;
        // The earlier wait dialog is dismissed before the field is overwritten, since after that
        // nothing could reach it.
        dismissWaitDialog();
        waitDialog = new ProgressDialog(context);
        waitDialog.setMessage(message);
        waitDialog.setCancelable(cancelable);
        // Touching outside does not close it even when cancelable is true, so back is the only way
        // to cancel.
        waitDialog.setCanceledOnTouchOutside(false);
        if (waitDialog != null)
            try {
                waitDialog.dismiss();
                waitDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * An empty title falls back to app_name. Only OK closes the dialog. With finishOnOk, the
     * context is cast to Activity and finished, so context must be an Activity in that case.
     */
    public static void showAlertDialog(final Context context, String title, String message, boolean finishOnOk) {
        String alertTitle = title.isEmpty() ? context.getString(R.string.app_name) : title;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(alertTitle);

        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dialog.cancel();
            if (finishOnOk)
                ((Activity) context).finish();
        });
        Dialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same OK-only, non-cancelable dialog as showAlertDialog, with the caller's listener run on OK
     * instead of the finish option.
     */
    public static void showAlertDialogWithListener(final Context context, String title, String message,
                                                   DialogInterface.OnClickListener listener) {
        String alertTitle = title.isEmpty() ? context.getString(R.string.app_name) : title;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(alertTitle);

        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, listener);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The buttons use the app's ok_label and cancel_label strings, and cancellable governs both
     * back and touching outside.
     */
    public static void showConfirmDialog(final Context context, String title, String message,
                                         DialogInterface.OnClickListener PosAction, DialogInterface.OnClickListener NegAction, boolean cancellable) {
        String alertTitle = title.isEmpty() ? context.getString(R.string.app_name) : title;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(alertTitle);

        builder.setMessage(message);
        builder.setCancelable(cancellable);
        builder.setPositiveButton(context.getString(R.string.ok_label), PosAction);
        builder.setNegativeButton(context.getString(R.string.cancel_label), NegAction);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancellable);
        dialog.show();
    }

    /**
     * The button labels come from the caller. Back and outside touches are disabled, so the dialog
     * closes only through a button.
     */
    public static void showCustomConfirmDialog(final Context context, String title, String message,
                                               String posText, String negText, DialogInterface.OnClickListener PosAction,
                                               DialogInterface.OnClickListener NegAction) {
        String alertTitle = title.isEmpty() ? context.getString(R.string.app_name) : title;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(alertTitle);

        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(posText, PosAction);
        builder.setNegativeButton(negText, NegAction);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Unlike the callback loaders, this one also skips an empty path. It shows the loading
     * drawable while loading and on error, and reports nothing back.
     */
    public static void loadImageSafe(Context context, ImageView imageView, String path) {
        try {
            if (path != null && imageView != null && !path.isEmpty()) {
                RequestCreator request = Picasso.get().load(path);
                request.transform(new ResizeTransformation(ImageSize.width, ImageSize.height));

                request.placeholder(R.drawable.loading);
                request.error(R.drawable.loading);
                request.into(imageView);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Without a path it still loads image_white_background through Picasso, so callback hears back
     * in both cases.
     */
    public static void loadImageOrPlaceholder(Context context, ImageView imageView, String path,
                                              Callback callback) {
        if (imageView != null) {
            try {

                if (path != null && !path.isEmpty()) {
                    RequestCreator request = Picasso.get().load(path);
                    request.transform(new ResizeTransformation(ImageSize.width, ImageSize.height));
                    request.placeholder(R.drawable.image_white_background);
                    request.error(R.drawable.image_white_background);
                    request.into(imageView, callback);
                } else {
                    RequestCreator request = Picasso.get().load(R.drawable.image_white_background);
                    request.transform(new ResizeTransformation(ImageSize.width, ImageSize.height));
                    request.placeholder(R.drawable.image_white_background);
                    request.error(R.drawable.image_white_background);
                    request.into(imageView, callback);
                }

            } catch (Throwable ex) {
                // Errors while building the request reach the same callback Picasso uses for load
                // errors, wrapped in an Exception.
                callback.onError(new Exception(ex));
                ex.printStackTrace();
            }
        }
    }

    /**
     * fit() scales the image to the view's measured size, and the caller's placeholder is shown
     * both while loading and on error. Build errors are passed to callback.onError.
     */
    public static void loadImageWithResource(Context context, ImageView imageView, String path,
                                             int placeholder, Callback callback) {
        if (path != null && imageView != null) {
            try {
                RequestCreator request = Picasso.get().load(path);
                request.transform(new ResizeTransformation(ImageSize.width, ImageSize.height));
                request.placeholder(placeholder);
                request.error(placeholder);
                request.fit();
                request.into(imageView, callback);
            } catch (Throwable ex) {
                callback.onError(new Exception(ex));
                ex.printStackTrace();
            }
        }
    }

    /**
     * Applies RoundedBitmapTransform with the given radius instead of resizing. Build errors are
     * only printed, and callback is not told about them.
     */
    public static void loadRoundedImage(Context context, ImageView imageView, String path, int placeholder,
                                        Callback callback, int radius) {
        if (path != null && imageView != null) {
            try {
                RequestCreator request = Picasso.get().load(path);
                request.transform(new RoundedBitmapTransform(radius, 0));
                request.placeholder(placeholder);
                request.error(placeholder);
                request.fit();
                request.into(imageView, callback);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Integer.valueOf is unboxed to int. Empty or unparsable text gives 0, and so do values
     * outside the int range, such as "3000000000".
     */
    public static int parseIntSafe(String value) {
        if (value.isEmpty()) {
            return 0;
        }

        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * saves your own objects to preferences
     *
     * @param context the class context
     */
    public static <T> void saveObject(Context context, T object, Class<T> type, String key) {
        // Gson serialises the object using the declared type, and the JSON string is stored under
        // key. Saving a DesignerLoginModel also refreshes loginModel, so getLoginModel sees it at
        // once.
        Gson gson = new Gson();
        String value = gson.toJson(object, type);
        AppPreferences.getInstance(context).setString(key, value);

        if (object instanceof DesignerLoginModel) {
            loginModel = (DesignerLoginModel) object;
        }
    }

    /**
     * loads your own objects from preferences
     *
     * @param context the class context
     */
    public static <T> T loadObject(Context context, Class<T> type, String key) {
        // A missing key gives null, which isDesignerLoggedIn and getUserType treat as logged out.
        // The raw JSON is logged before parsing.
        String value = AppPreferences.getInstance(context).getString(key);

        if (value == null) {
            return null;
        }
        Gson gson = new Gson();
        Logger.info("myLog", "value is::" + value);

        // Loading a DesignerLoginModel refreshes the cached loginModel, just as saving does.
        T object = gson.fromJson(value, type);
        if (object instanceof DesignerLoginModel) {
            loginModel = (DesignerLoginModel) object;
        }

        return object;
    }

    public static void callPhone(Activity context, String phoneNumber) {

        // A number of two characters or fewer is treated as missing, and only a toast is shown.
        if (phoneNumber.length() <= 2) {
            showToast(context, context.getString(R.string.Contace_Number_is_not_available));
            return;
        }

        // With CALL_PHONE granted, ACTION_CALL dials at once. Otherwise permission is requested
        // with code 101 and no call is placed, so the activity has to call again after a grant.
        try {
            // if call permission granted
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));

                context.startActivity(intent);
            }
            // if call permission not granted
            else {
                // ask for permission
                ActivityCompat.requestPermissions(context, new String[]
                                {Manifest.permission.CALL_PHONE},
                        101);
            }
        } catch (Exception e) {
            showToast(context, context.getString(R.string.something_went_wrong_warning));
            e.printStackTrace();
        }
    }

    public static void sendEmail(Activity context, String email, String username) {
        try {
            // Sends a mailto VIEW intent through a chooser. The body holds the greeting, the user
            // name, blank lines, then the app's closing string.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + email));
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_title));
            intent.putExtra(Intent.EXTRA_TEXT,
                    context.getString(R.string.Hello_label) + " " + username + ",\n\n\n\n\n\n\n" +
                            context.getString(R.string.Found_on_Garvirio)
            );

            context.startActivity(Intent.createChooser(intent, context.getString(R.string.Send_your_email_in_label)));
        } catch (Exception e) {
            showToast(context, context.getString(R.string.something_went_wrong_warning));
            e.printStackTrace();
        }
    }

    public static void sendEmailWithImages(Activity context, String email, String username, ArrayList<Parcelable> imageUris) {
        try {
            // ACTION_SEND_MULTIPLE of type text/plain attaches imageUris as EXTRA_STREAM. It
            // starts without a chooser, with request code 1, so the result comes back to this
            // activity.
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            intent.setType("text/plain");

            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_title));
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

            intent.putExtra(Intent.EXTRA_TEXT,
                    context.getString(R.string.Hello_label) + " " + username + ",\n\n" +
                            context.getString(R.string.Found_on_Garvirio)
            );

            context.startActivityForResult(intent, 1);
        } catch (Exception e) {
            showToast(context, context.getString(R.string.something_went_wrong_warning));
            e.printStackTrace();
        }
    }

    public static void startActivity(Context context, Class myClass) {
        Intent intent = new Intent(context, myClass);
        context.startActivity(intent);
    }

    /**
     * A maxChars of 0 disables truncation. Longer text keeps its first maxChars characters plus "
     * . . . .", so "Hello world" with 5 gives "Hello . . . .". A negative maxChars makes substring
     * throw, which is caught, and the text is returned whole.
     */
    public static String truncateText(String text, int maxChars) {
        if (maxChars == 0) {
            return text;
        }

        String truncatedValue = text;

        if (text.length() > maxChars) {
            try {
                truncatedValue = text.substring(0, maxChars) + " . . . .";
            } catch (Exception e) {
                // do nothing
            }
        }

        return truncatedValue;
    }

    public static float dpToPx(Resources res, float dp) {
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        // density is the scale relative to 160 dpi, so 16 dp at density 2.0 gives 32 px. The
        // result is not rounded.
        float px = dp * displayMetrics.density;
        return px;
    }

    public static ArrayList<String> getGalleryImageUris(Context context) {
        ArrayList<String> galleryImageUrls = new ArrayList<>();

        if (context != null) {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.MediaColumns.DATA};

            Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, projection, null,
                    null, MediaStore.Images.Media.DATE_ADDED + " DESC");

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String absolutePathOfImage = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                        galleryImageUrls.add(String.valueOf(Uri.fromFile(new File(absolutePathOfImage))));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block closes the cursor even when reading fails.
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }
        return galleryImageUrls;
    }

    /**
     * Clears every entry in the app-private preferences file named com.google.android.gms.appid;
     * any exception is ignored.
     */
    static public void clearGmsAppId(Application application) {
        try {
            //default gms preference file
            String GMS_APP_ID_PREFERENCE = "com.google.android.gms.appid";
            //get the saved preference
            SharedPreferences gmsPreferences = application
                    .getSharedPreferences(GMS_APP_ID_PREFERENCE, Context.MODE_PRIVATE);
            if (gmsPreferences != null)
                gmsPreferences.edit().clear().apply();

        } catch (Exception e) {
        }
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
}
