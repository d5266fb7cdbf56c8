/*
 * Wraps AppsFlyer in a lazily created shared instance. The first getInstance call starts the SDK
 * with that Activity's Application. trackEvent then forwards named events together with their
 * parameter map. AnalyticsEvent pairs event keys with readable labels.
 */
package com.garvirio.analytics;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class AnalyticsManager {

    private static AnalyticsManager instance;
    /**
     * When this is false, trackEvent drops events without telling the caller.
     */
    private static boolean enabled = true;

    /**
     * Each direct call to this public constructor starts the SDK again and creates a separate
     * object outside the shared instance.
     */
    public AnalyticsManager(Activity context) {
        initSdk(context);
    }

    /**
     * Later calls return the first instance and ignore the Activity they are given.
     */
    public static AnalyticsManager getInstance(Activity context) {
        if (instance == null) {
            instance = new AnalyticsManager(context);
        }
        return instance;
    }

    private void initSdk(Activity context) {
        AppsFlyerLib.getInstance().start(context.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
    }

    public void trackEvent(Context context, String name, Map params) {
        if (!enabled) return;
        AppsFlyerLib.getInstance().logEvent(context, name, params);
    }


    public enum AnalyticsEvent {
        click_on_category("Clicks on Category"),
        click_on_country("Clicks on Country"),
        click_on_phone("Clicks on Phone"),
        click_on_www("Clicks on Www"),
        click_on_Message("Clicks on Email"),
        click_on_Designer("Designer Profile Screen");

        /**
         * A readable name for each event key. It is public and mutable, so any caller can change
         * it.
         */
        public String label;

        AnalyticsEvent(String label) {
            this.label = label;
        }
    }



}
