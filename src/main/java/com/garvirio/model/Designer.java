/*
 * Describes one designer profile built from a JSON object. setData copies the keys through its
 * setters, defaulting absent text to empty strings and an absent user_id to 0, and Designer
 * objects compare equal when their user_id matches. Visibility flags for the phone and each link
 * are stored as ints. The nested Portfolio class holds one portfolio entry with its image values,
 * description and price; setJsonData fills it with strict lookups that throw on a missing key.
 * Serializable lets a Designer be carried whole in an Intent or Bundle.
 */
package com.garvirio.model;

import android.graphics.Bitmap;

import com.garvirio.util2.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Designer implements Serializable {

    int user_id;
    String user_name;
    String user_role;
    String user_image;
    String user_category;
    String user_country;
    String user_state;
    String user_city;
    String user_email;
    String user_phone;
    String facebook_link;
    String tweeter_link;
    String instagram_link;
    String web_link;
    /**
     * Public and 0 by default; getUSer_City_Address shows the country only when it is non-zero.
     * setData never changes it.
     */
    public int is_Favorite = 0;
    /**
     * Visibility values for the phone and each link, stored as ints by setData.
     */
    int user_phone_status, facebook_link_status, twitter_link_status, instagram_link_status, web_link_status;
    /**
     * Both false unless setData finds sale_mode or chat_mode set to "1", or a setter changes them.
     */
    boolean isSaleMode,isChatMode;
    /**
     * Taken from new_added_portfolio_count; stays 0 when that key is absent.
     */
    int newCount = 0;

    /**
     * Two Designers are equal when their user_id values match, whatever their other fields. For
     * any other type the call compares this object with an Integer through Object.equals, which
     * gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Designer) {
            Designer brand = (Designer) obj;
            return brand.getUser_id() == getUser_id();
        } else {
            return super.equals(0);
        }
    }

    public String getFacebook_link() {
        return facebook_link;
    }

    public int getFacebook_link_status() {
        return facebook_link_status;
    }

    public String getInstagram_link() {
        return instagram_link;
    }

    public int getInstagram_link_status() {
        return instagram_link_status;
    }

    public int getNewCount() {
        return newCount;
    }

    public String getTweeter_link() {
        return tweeter_link;
    }

    public int getTwitter_link_status() {
        return twitter_link_status;
    }

    /**
     * With is_Favorite 0 it returns the city alone; otherwise it returns city, comma, country,
     * e.g. city "Lyon" and country "France" give "Lyon, France".
     */
    public String getUSer_City_Address() {
        if (is_Favorite == 0) return getUser_city();
        return getUser_city() + ", " + getUser_country();
    }

    public String getUser_category() {
        return user_category;
    }

    public String getUser_city() {
        return user_city;
    }

    public String getUser_country() {
        return user_country;
    }

    public String getUser_email() {
        return user_email;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_image() {
        return user_image;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public int getUser_phone_status() {
        return user_phone_status;
    }

    public String getUser_role() {
        return user_role;
    }

    public String getUser_state() {
        return user_state;
    }

    public String getWeb_link() {
        return web_link;
    }

    public int getWeb_link_status() {
        return web_link_status;
    }

    public boolean isChatMode() {
        return isChatMode;
    }

    public boolean isSaleMode() {
        return isSaleMode;
    }

    public void setChatMode(boolean chatMode) {
        isChatMode = chatMode;
    }

    /**
     * Missing text keys become "" through optString and a missing user_id becomes 0 through
     * optInt; the key twitter_link fills tweeter_link. Fields are set in order, so if a later
     * getString or getInt throws JSONException, the fields set before it keep their new values.
     */
    public void setData(JSONObject jsonObject) throws JSONException {
        setUser_id(jsonObject.optInt("user_id"));
        setUser_name(jsonObject.optString("user_name"));
        setUser_role(jsonObject.optString("user_role"));
        setUser_image(jsonObject.optString("user_image"));
        setUser_category(jsonObject.optString("user_category"));
        setUser_country(jsonObject.optString("user_country"));
        setUser_state(jsonObject.optString("user_state"));
        setUser_city(jsonObject.optString("user_city"));
        setUser_email(jsonObject.optString("user_email"));
        setUser_phone(jsonObject.optString("user_phone"));
        setFacebook_link(jsonObject.optString("facebook_link"));
        setTweeter_link(jsonObject.optString("twitter_link"));
        setInstagram_link(jsonObject.optString("instagram_link"));
        setWeb_link(jsonObject.optString("web_link"));
        // The five visibility values arrive as strings and go through AppUtils.parseIntSafe before
        // being stored as ints.
        setUser_phone_status(AppUtils.parseIntSafe(jsonObject.optString("user_phone_visibility")));
        setFacebook_link_status(AppUtils.parseIntSafe(jsonObject.optString("facebook_link_visibility")));
        setTwitter_link_status(AppUtils.parseIntSafe(jsonObject.optString("twitter_link_visibility")));
        setInstagram_link_status(AppUtils.parseIntSafe(jsonObject.optString("instagram_link_visibility")));
        setWeb_link_status(AppUtils.parseIntSafe(jsonObject.optString("web_link_visibility")));
        // Only the exact string "1" switches a mode on; "0", "true" or any other value turns it
        // off, and an absent key leaves the current value.
        if (jsonObject.has("sale_mode"))
            setSaleMode(jsonObject.getString("sale_mode").equals("1") ? true : false);
        if (jsonObject.has("chat_mode"))
            setChatMode(jsonObject.getString("chat_mode").equals("1") ? true : false);


        // getInt accepts a number or a numeric string; any other value throws JSONException out of
        // setData after every earlier field is set.
        if (jsonObject.has("new_added_portfolio_count"))
            setNewCount(jsonObject.getInt("new_added_portfolio_count"));
    }

    public void setFacebook_link(String facebook_link) {
        this.facebook_link = facebook_link;
    }

    public void setFacebook_link_status(int facebook_link_status) {
        this.facebook_link_status = facebook_link_status;
    }

    public void setInstagram_link(String instagram_link) {
        this.instagram_link = instagram_link;
    }

    public void setInstagram_link_status(int instagram_link_status) {
        this.instagram_link_status = instagram_link_status;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    public void setSaleMode(boolean saleMode) {
        isSaleMode = saleMode;
    }

    public void setTweeter_link(String tweeter_link) {
        this.tweeter_link = tweeter_link;
    }

    public void setTwitter_link_status(int twitter_link_status) {
        this.twitter_link_status = twitter_link_status;
    }

    public void setUser_category(String user_category) {
        this.user_category = user_category;
    }

    public void setUser_city(String user_city) {
        this.user_city = user_city;
    }

    public void setUser_country(String user_country) {
        this.user_country = user_country;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public void setUser_phone_status(int user_phone_status) {
        this.user_phone_status = user_phone_status;
    }

    public void setUser_role(String user_role) {
        this.user_role = user_role;
    }

    public void setUser_state(String user_state) {
        this.user_state = user_state;
    }

    public void setWeb_link(String web_link) {
        this.web_link = web_link;
    }

    public void setWeb_link_status(int web_link_status) {
        this.web_link_status = web_link_status;
    }

    /**
     * One portfolio entry: full, medium and thumb image strings, a local file path, a description,
     * a price and an optional in-memory Bitmap.
     */
    public static class Portfolio {
        /**
         * Public and null until a caller assigns a decoded image; setJsonData never touches it.
         */
        public Bitmap bitmap = null;
        String absoluteFilePath;
        String description;
        String portfolio_full;
        /**
         * Read with getLong, so a numeric string such as "42" also parses.
         */
        long portfolio_id;
        String portfolio_medium;
        String portfolio_thumb;
        String price;

        /**
         * Equal when portfolio_id matches; other fields, including bitmap and paths, are ignored.
         */
        @Override
        public boolean equals(Object obj) {
            Portfolio portfolio = (Portfolio) obj;
            return portfolio.getPortfolio_id() == getPortfolio_id();
        }

        public String getAbsoluteFilePath() {
            return absoluteFilePath;
        }

        public String getDescription() {
            return description;
        }

        public String getPortfolio_full() {
            return portfolio_full;
        }

        public long getPortfolio_id() {
            return portfolio_id;
        }

        public String getPortfolio_medium() {
            return portfolio_medium;
        }

        public String getPortfolio_thumb() {
            return portfolio_thumb;
        }

        public String getPrice() {
            return price;
        }

        /**
         * Returns this so the call can be chained, as setPortfolio_medium also does.
         */
        public Portfolio setAbsoluteFilePath(String absoluteFilePath) {
            this.absoluteFilePath = absoluteFilePath;
            return this;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Uses getLong and getString, so a missing key throws JSONException and leaves earlier
         * fields already set. portfolio_desc fills description and portfolio_price fills price,
         * which is kept as text.
         */
        public void setJsonData(JSONObject jsonObject) throws JSONException {
            setPortfolio_id(jsonObject.getLong("portfolio_id"));
            setPortfolio_thumb(jsonObject.getString("portfolio_thumb"));
            setPortfolio_full(jsonObject.getString("portfolio_full"));
            setPortfolio_medium(jsonObject.getString("portfolio_medium"));
            setDescription(jsonObject.getString("portfolio_desc"));
            setPrice(jsonObject.getString("portfolio_price"));
        }

        public void setPortfolio_full(String portfolio_full) {
            this.portfolio_full = portfolio_full;
        }

        public void setPortfolio_id(long portfolio_id) {
            this.portfolio_id = portfolio_id;
        }

        public Portfolio setPortfolio_medium(String portfolio_medium) {
            this.portfolio_medium = portfolio_medium;
            return this;
        }

        public void setPortfolio_thumb(String portfolio_thumb) {
            this.portfolio_thumb = portfolio_thumb;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
