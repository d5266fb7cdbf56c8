/*
 * Sets up process-wide behaviour for the app. Multidex is installed as the base context attaches,
 * and activity destroy events are logged. When the app's UI is hidden, the signed-in user's chat
 * out time is recorded. onTrimMemory takes the user id from the stored browser login first and
 * falls back to the designer login saved under "app_data", so a browser login wins when both
 * exist.
 */
package com.garvirio;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.garvirio.gcm.ChatManager;
import com.garvirio.model.BrowserLoginModel;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.storage.AppPreferences;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.Logger;

public class GarvirioApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, right after the base context is attached and before
        // onCreate, so that classes in secondary dex files can be loaded.
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(new ActivityLifecycleLogger());

        AppUtils.clearGmsAppId(this);
    }

    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_UI_HIDDEN is delivered once all of the app's UI has gone to the background,
        // so this marks the moment the user left. Every other trim level only reaches the super
        // call.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            BrowserLoginModel browserLoginVo = AppPreferences.getInstance(getApplicationContext())
                    .getBrowserLogin();
            DesignerLoginModel loginVo = AppUtils.loadObject(getApplicationContext(), DesignerLoginModel.class, "app_data");

            String myId = null;
            if (browserLoginVo != null) {
                myId = browserLoginVo.browserId;
            } else if (loginVo != null) {
                // The designer id is numeric and is turned into a string so both login kinds give
                // ChatManager the same id form.
                myId = String.valueOf(loginVo.getId());
            }
            // With neither login stored, myId stays null and nothing is sent to ChatManager.
            if (myId != null) {
                ChatManager.getInstance(getApplicationContext()).setUserOutTime(myId);
            }
        }
        super.onTrimMemory(level);
    }

    /**
     * Of all the lifecycle callbacks, only onActivityDestroyed does anything; it logs the
     * activity's local class name.
     */
    private final class ActivityLifecycleLogger implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger.log("onActivityDestroyed:" + activity.getLocalClassName());
        }
    }

    /**
     * Returns a fixed literal and does not read the installed package's version.
     */
    public static String getVersion() {
        return "3.6";
    }
}
