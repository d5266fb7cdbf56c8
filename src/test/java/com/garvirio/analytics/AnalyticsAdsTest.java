/*
 * Uses ShopTest's shopper home to check two things. Tapping a category and opening the pop-up shop
 * must log named events, carrying the shopper's name, to the FirebaseAnalytics instance. The
 * shop's AdView must be shown only when StubServer's ad setting is 1. That setting reaches the app
 * through the stored is_ad_enable preference, which the test waits on before it opens the shop.
 */
package com.garvirio.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garvirio.AppTestCase;
import com.garvirio.R;
import com.garvirio.browser.SelectCategoryActivity;
import com.garvirio.payments.PopupShopActivity;
import com.garvirio.payments.ShopTest;
import com.garvirio.server.StubServer;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;

/** What the screens log reaches the analytics stand-ins; the banner follows the server's ad setting. */
public class AnalyticsAdsTest extends AppTestCase {

    /**
     * Returns the newest logged event; an empty list makes get(-1) throw.
     */
    private static FirebaseAnalytics.LoggedEvent last(FirebaseAnalytics analytics) {
        return analytics.getLoggedEvents().get(analytics.getLoggedEvents().size() - 1);
    }

    @Before
    public void noAdvertisingIdService() {
        // This device has no advertising-id service for AppsFlyer to bind.
        org.robolectric.Shadows.shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    @Test
    public void screensLogEventsToAnalytics() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        SelectCategoryActivity home = ShopTest.home(app, "9311");
        home.findViewById(R.id.iv_Cloth).performClick();
        // The last event is checked, not the first, because the screens may already have logged
        // others while opening.
        assertEquals("fashtoryapp_category_selections", last(analytics).name);
        assertEquals("Noura", last(analytics).params.getString("clothing"));

        home.findViewById(R.id.iv_pop_up_shop).performClick();
        // ShopTest.open follows the shop screen that the tap started; opening it logs the
        // country-list view event, which is then the newest.
        ShopTest.open(home);
        assertEquals("fashtoryapp_countrylist_screen_views", last(analytics).name);
        assertEquals("Noura", last(analytics).params.getString("user_name"));
    }

    @Test
    public void bannerShownOnlyWhenServerAdSettingIsOn() {
        try {
            for (int setting : new int[]{0, 1}) {
                // Settings 0 and then 1 run in one test, each with a new home under id 9312, so
                // the wait on is_ad_enable must see the value of the current pass before the shop
                // opens.
                StubServer.setAdsDisplay(setting);
                SelectCategoryActivity home = ShopTest.home(app, "9312");
                waitFor(() -> String.valueOf(setting).equals(com.garvirio.storage.AppPreferences.getInstance(app).getString("is_ad_enable")));
                home.findViewById(R.id.iv_pop_up_shop).performClick();
                PopupShopActivity shop = ShopTest.open(home);
                AdView banner = shop.findViewById(R.id.adView);
                assertEquals(setting == 1 ? View.VISIBLE : View.GONE, banner.getVisibility());
                // When the banner is shown it must also have a positive minimum height; with
                // setting 0 this check is skipped.
                assertTrue(setting == 0 || banner.getMinimumHeight() > 0);
            }
        } finally {
            // finally puts the server back to 0, ads off, even when an assertion fails, so later
            // tests start without the banner.
            StubServer.setAdsDisplay(0);
        }
    }
}
