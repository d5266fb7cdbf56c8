/*
 * Holds helpers that the app's activities share: two static price-rounding functions, a modal
 * alert, a progress dialog created on first use, status bar tinting, and a listing-screen
 * analytics event tagged with the signed-in profile name. A static flag, appStopped, is shared by
 * every subclass instance. It is set true in the two-argument onCreate and in onResume, set false
 * in onPause, and read anywhere through isAppStopped. onPause also dismisses the progress dialog,
 * so a dialog opened by showProgressDialog does not stay up while the screen is paused.
 */
package com.garvirio.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.garvirio.R;
import com.garvirio.firebase.AnalyticsEvents;
import com.garvirio.model.BrowserLoginModel;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.storage.AppPreferences;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.Logger;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

/*
    To reduce the common functions in all the activities
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static, so the last lifecycle callback of any subclass instance decides its value.
     */
    private static boolean appStopped;
    /**
     * Only permission results that carry request code 44 reach the check in
     * onRequestPermissionsResult.
     */
    int permissionRequestCode = 44;
    public List<String> countryNames = new ArrayList<>();

    {
        new com.google.android.gms.location.LocationCallback() {
        };
    }

    /**
     * Null until the first showProgressDialog call, then reused for every later call.
     */
    private ProgressDialog progressDialog;

    /**
     * Adds the discount fraction of mrp and rounds the total: discount 0.15 and mrp 200 give 200 +
     * 30 = 230, returned as "230". If an exception occurs, the unrounded mrp text, such as
     * "200.0", is returned.
     */
    public static String roundedSum(double discount, double mrp) {
        String priceRounded;
        try {
            priceRounded = String.valueOf((int) Math.round((mrp + (mrp * discount))));
        } catch (Exception ex) {
            Log.v("@@@", " exception " + ex.getMessage());
            priceRounded = String.valueOf(mrp);
        }
        return priceRounded;
    }

    /**
     * Multiplies instead of adding: discount 0.9 and mrp 250 give 225, returned as "225". The
     * fallback is the plain mrp digits.
     */
    public static String roundedProduct(double discount, long mrp) {
        String priceRounded;
        try {
            priceRounded = String.valueOf((int) Math.round(mrp * discount));
        } catch (Exception ex) {
            Log.v("@@@", " exception " + ex.getMessage());
            priceRounded = String.valueOf(mrp);
        }
        return priceRounded;
    }


    public static boolean isAppStopped() {
        return appStopped;
    }

    /**
     * Because setCancelable(false) is set, only the OK button dismisses the alert; its listener is
     * null, so it just closes it.
     */
    protected void showMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.button_ok, null).setCancelable(false).show();
    }

    public void setStatusBarColorCompat(@ColorInt int color) {
        // Below Lollipop nothing changes. The system-bar flag is needed before the color set next
        // is drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    protected void showMessageFromRes(int messageResId) {
        String message = getString(messageResId);
        showMessage(message);
    }

    protected void showProgressDialog(int messageResId) {
        // A dialog that is already showing keeps its current text. Otherwise the single instance
        // is built once as non-cancelable, then given the new message and shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getString(messageResId));
        progressDialog.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

        setAppStopped(true);
        LocationServices.getFusedLocationProviderClient(this);

        countryNames.add("Saudi Arabia");
    }

    @Override
    protected void onPause() {
        super.onPause();
        setAppStopped(false);
        dismissProgressDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0) {
                int result = grantResults[0];
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAppStopped(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void dismissProgressDialog() {
        // Returns early when no dialog was ever created, which is the case if showProgressDialog
        // was never called.
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
    }

    public static void setAppStopped(boolean appStopped) {
        BaseActivity.appStopped = appStopped;
        // Every change is logged with its new value.
        Logger.info("BaseActivity", "Stop Application:" + appStopped);
    }

    protected void updateFirebaseStatus(AnalyticsEvents.ListingScreen screen) {
        // The browser login's profile name wins whenever it is present. Otherwise the designer
        // profile stored under "app_data" is used, and with neither the event carries an empty id.
        String userId = "";
        BrowserLoginModel bModel = AppPreferences.getInstance(getApplicationContext()).getBrowserLogin();
        DesignerLoginModel dModel = AppUtils.loadObject(getApplicationContext(), DesignerLoginModel.class, "app_data");
        if (bModel == null || bModel.profileName == null) {
            if (dModel != null && dModel.getProfile_Name() != null) {
                userId = dModel.getProfile_Name();
            }
        } else {
            userId = bModel.profileName;
        }
        AnalyticsEvents.logListingScreenView(getBaseContext(), screen, userId);
    }

}
