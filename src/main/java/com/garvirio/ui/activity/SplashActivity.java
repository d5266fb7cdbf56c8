/*
 * Shows the splash layout, initializes the Facebook SDK and app setup, and after a two-second
 * delay routes on whichever saved login exists. A stored browser login wins: it signs in to
 * Firebase anonymously, starts the chat service, writes the browser profile under USERS and opens
 * category selection. A stored designer login opens the designer's own profile, and with neither
 * the user selection screen opens. Both logged-in paths also start push registration when Google
 * Play services is available.
 */
package com.garvirio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.facebook.FacebookSdk;
import com.garvirio.R;
import com.garvirio.browser.SelectCategoryActivity;
import com.garvirio.gcm.ChatManager;
import com.garvirio.gcm.RegistrationIntentService;
import com.garvirio.model.BrowserLoginModel;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.service.ChatService;
import com.garvirio.setup.AppSetup;
import com.garvirio.util2.AppUtils;
import com.garvirio.storage.AppPreferences;
import com.garvirio.util2.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

public class SplashActivity extends BaseActivity {
    private Animation scaleAnimation;
    /**
     * Static, so one value is shared by every instance; onCreate sets it to true.
     */
    public static boolean isActive;
    private DesignerLoginModel designerLogin;

    /**
     * Returns true only when Play services is ready. A problem the user can fix shows the standard
     * error dialog with request code 9000; otherwise the splash finishes as unsupported. Either
     * failure skips push registration.
     */
    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                Logger.info("SplashActivity", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void navigateToNextScreen() {
        // The Handler is created on the main thread in onCreate, so the routing runs there after
        // 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                designerLogin = AppUtils.loadObject(SplashActivity.this, DesignerLoginModel.class, "app_data");

                BrowserLoginModel browserLoginModel = AppPreferences.getInstance(SplashActivity.this).getBrowserLogin();
                Intent intent;
                // A browser login is checked first, so it takes priority when both logins are
                // stored.
                if (browserLoginModel != null) {
                    FirebaseAuth mAuth = FirebaseAuth.getInstance();
                    mAuth.signInAnonymously();
                    startService(new Intent(getBaseContext(), ChatService.class));
                    HashMap<String, Object> profileMap = new HashMap<>();
                    profileMap.put("ImageUrl", browserLoginModel.image);
                    profileMap.put("ImageUrlMedium", browserLoginModel.imageThumb);
                    profileMap.put("name", browserLoginModel.profileName);
                    profileMap.put("Type", "browser");
                    profileMap.put("userId", String.valueOf(browserLoginModel.browserId));

                    // Writes the profile at USERS/<browserId>; the outcome is only logged and does
                    // not hold up navigation.
                    FirebaseDatabase.getInstance().getReference().child("USERS").child(String.valueOf(browserLoginModel.browserId))
                            .setValue(profileMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Logger.info("myLog", "on complete profile::" + task.isSuccessful());
                        }
                    });
                    ChatManager.getInstance(getApplicationContext()).setUserInTime(browserLoginModel.browserId);
                    intent = new Intent(SplashActivity.this, SelectCategoryActivity.class);
                    startRegistrationService();

                } else if (designerLogin != null) {
                    ChatManager.getInstance(getApplicationContext()).setUserInTime(String.valueOf(designerLogin.getId()));
                    intent = new Intent(SplashActivity.this, DesignerOwnProfileActivity.class);
                    intent.putExtra("designerowndata", designerLogin);
                    startRegistrationService();
                } else {
                    intent = new Intent(SplashActivity.this, UserSelectionActivity.class);
                }

                // NEW_TASK with CLEAR_TASK removes the splash and any earlier activities, so back
                // from the next screen leaves the app.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_layout);
        //facebook
        try {
            FacebookSdk.sdkInitialize(getApplicationContext());
            com.facebook.appevents.AppEventsLogger.activateApp(getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }
        isActive = true;
        AppSetup.init(this);

        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_animation);
        Animation fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_animation);

        scaleAnimation.setRepeatCount(1);
        navigateToNextScreen();
    }

    /**
     * Starts RegistrationIntentService only when the Play services check passes.
     */
    public void startRegistrationService() {
        if (isPlayServicesAvailable()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }
}
