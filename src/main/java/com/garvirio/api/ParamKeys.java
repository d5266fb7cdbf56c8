/*
 * Holds, as string constants, the field names that requests put into RequestParams, grouped by the
 * kind of request that uses them. TYPE is the shared selector key. NotificationMessageManager
 * sends it as "designer" or "browser" alongside the message paging key.
 */
package com.garvirio.api;

/**
 * Request field names that the web service reads. UserKeys are the same names that
 * DesignerLoginModel.setJson reads back from a designer's "userinfo".
 */
public class ParamKeys {

    /**
     * Key whose value picks the variant of a request, such as a user type, or a click kind from
     * ClickKeys.
     */
    public static final String TYPE = "type";

    /**
     * Profile and registration fields for a designer account. The phone and each link have a
     * matching *_VISIBILITY key beside them.
     */
    public static class UserKeys {
        public static final String USER_NAME = "user_name";
        public static final String USER_EMAIL = "user_email";
        public static final String USER_PASSWORD = "user_password";
        public static final String USER_ROLE = "user_role";
        public static final String USER_IMAGE = "user_image";
        public static final String USER_CATEGORY_ID = "user_category_id";
        public static final String USER_CATEGORY_NAME = "user_category_name";
        public static final String USER_COUNTRY_ID = "user_country_id";
        public static final String USER_COUNTRY_NAME = "user_country_name";
        public static final String USER_STATE = "user_state";
        public static final String USER_CITY = "user_city";
        public static final String USER_PHONE = "user_phone";
        public static final String USER_PHONE_VISIBILITY = "user_phone_visibility";
        public static final String FACEBOOK_LINK = "facebook_link";
        public static final String FACEBOOK_LINK_VISIBILITY = "facebook_link_visibility";
        public static final String TWITTER_LINK = "twitter_link";
        public static final String TWITTER_LINK_VISIBILITY = "twitter_link_visibility";
        public static final String INSTAGRAM_LINK = "instagram_link";
        public static final String INSTAGRAM_LINK_VISIBILITY = "instagram_link_visibility";
        public static final String WEB_LINK = "web_link";
        public static final String WEB_LINK_VISIBILITY = "web_link_visibility";
    }

    /**
     * Fields for a browser account: a profile name, an e-mail and a password. They are kept apart
     * from the designer's user_ fields.
     */
    public static class BrowserKeys {
        public static final String PROFILE_NAME = "profile_name";
        public static final String BROWSER_EMAIL = "browser_email";
        public static final String BROWSER_PASSWORD = "browser_password";
    }

    /** Values of TYPE for Set_Track_Performance_Anlaytics. */
    public static class ClickKeys {
        public static final String WWW_CLICK = "www_click";
        public static final String PHONE_CLICK = "phone_click";
        public static final String EMAIL_CLICK = "email_click";
    }

    /**
     * Keys used by the feed requests.
     */
    public static class FeedKeys {
        public static final String FEED_ID = "feed_id";
        public static final String FEED_PER_PAGE = "feed_per_page";
    }

    public static class MessageKeys {
        /**
         * NotificationMessageManager sends this with the value 20. It also sends a literal
         * page_number key that has no constant here.
         */
        public static final String MSG_PER_PAGE = "message_per_page";
    }
}
