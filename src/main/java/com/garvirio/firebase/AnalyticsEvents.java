/*
 * Sends named usage events to Firebase Analytics. Each public log method packs its arguments into
 * a Bundle and passes it to logEvent with an event name that is either fixed or taken from one of
 * the nested enums. logEvent writes a debug trace and then posts the event through the
 * FirebaseAnalytics instance for the given Context. No state is kept between calls, so the methods
 * can be called in any order.
 */
package com.garvirio.firebase;

import android.content.Context;
import android.os.Bundle;

import com.garvirio.util2.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsEvents {

    // Enums

    public enum CategorySelection {
        category_clothing("clothing"),
        category_jewellery("jewellery"),
        category_footwear("footwear"),
        category_accessory("accessory"),
        category_concept("concept");


        public String paramKey;

        CategorySelection(String paramKey) {
            this.paramKey = paramKey;
        }
    }

    /**
     * Each constant gives a list screen its own event name, so logListingScreenView sends a
     * different event per screen while the parameters stay the same.
     */
    public enum ListingScreen {
        listing_category("fashtoryapp_categorylist_screen_views"),
        listing_country("fashtoryapp_countrylist_screen_views"),
        listing_designer("fashtoryapp_designerlist_screen_views"),
        listing_feed("fashtoryapp_feedlist_screen_views");

        public String eventName;

        ListingScreen(String eventName) {
            this.eventName = eventName;
        }
    }

    /**
     * Each kind of click on a designer maps to its own event name; logDesignerClick adds the same
     * designer and user parameters to all of them.
     */
    public enum DesignerClick {
        click_on_phone("fashtoryapp_designer_phone_clicks"),
        click_on_web("fashtoryapp_designer_website_clicks"),
        click_on_email("fashtoryapp_designer_email_clicks"),
        click_on_favourite("fashtoryapp_designer_favourite_clicks");

        public String eventName;

        DesignerClick(String eventName) {
            this.eventName = eventName;
        }
    }


    public static void logDesignerAppOpen(Context context, String designerName ) {
        Bundle params = new Bundle();
        params.putString("designer_name", designerName);
        logEvent( context,"fashtoryapp_designer_app_opens", params );
    }

    public static void logDesignerProfileView(Context context, String designerName, String userName ) {
        Bundle params = new Bundle();
        params.putString("designer_name", designerName);
        params.putString("user_name", userName);
        logEvent( context,"fashtoryapp_designer_profile_views", params );
    }

    public static void logListingScreenView(Context context, ListingScreen listingScreen, String userName ) {
        Bundle params = new Bundle();
        params.putString("user_name", userName);
        logEvent( context, listingScreen.eventName,params );
    }

    /**
     * The chosen category's key holds the user name as its value; for example, category_footwear
     * produces a Bundle mapping footwear to the user name under the single category-selection
     * event.
     */
    public static void logCategorySelection(Context context, CategorySelection categorySelection, String userName ) {
        Bundle params = new Bundle();
        params.putString(categorySelection.paramKey,userName);
        logEvent( context,"fashtoryapp_category_selections", params );
    }

    public static void logCountrySelection(Context context, String countryName, String userName) {
        Bundle params = new Bundle();
        params.putString("country_name", countryName);
        params.putString("user_name", userName);
        logEvent( context,"fashtoryapp_country_selections", params );
    }

    public static void logDesignerClick(Context context, DesignerClick designerClick, String designerName, String userName ) {
        Bundle params = new Bundle();
        params.putString("designer_name", designerName);
        params.putString("user_name", userName);
        logEvent( context, designerClick.eventName, params );
    }


    /**
     * The trace lines are written before the event is posted. eventName.length() throws on a null
     * name, so callers must pass a non-null name; names taken from the enums are always set.
     */
    private static void logEvent(Context context, String eventName,Bundle bundle) {
        Logger.debug("\n");
        Logger.debug("-----------------------------------------------");
        Logger.debug("\tEventName:"+eventName+" Length: "+eventName.length());
        Logger.debug("\tParams:"+bundle);

        Logger.debug("-----------------------------------------------\n");

        FirebaseAnalytics.getInstance( context ).logEvent(eventName,bundle);

    }

}
