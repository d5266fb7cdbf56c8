/*
 * Holds one designer's profile: identity, contact number, location, category, social links with a
 * visibility flag for each, and subscription details. setJson fills it from a server JSON object
 * key by key. Keys the object lacks keep whatever value the model already had. A parse failure
 * leaves the fields read before it set and the rest untouched. setJson never touches the
 * subscription fields, viewers, password or the two mode flags; they change only through their
 * setters or, for the public flags, by direct assignment. getDeviceID works apart from any
 * instance and caches the device id in a static field shared by the whole process.
 */
package com.garvirio.model;

import android.content.Context;
import android.provider.Settings;

import com.garvirio.util2.Logger;

import java.io.Serializable;

import org.json.JSONObject;

public class DesignerLoginModel implements Serializable {

    /**
     * Static, so one cached value serves every instance. The empty string means not fetched yet,
     * and getDeviceID is the only code that assigns it.
     */
    private static String deviceID = "";
    private long id = 0;
    private String profile_Name = "";
    private String profile_Image = "";
    private String email_Id = "";
    private String password = "";

    /**
     * Starts at 0, and setJson reads no viewer count, so only setViewers changes it.
     */
    private long viewers = 0;
    private long contact_Number = 0;
    private int contact_Number_Status = 1; // 1= Public and 0 = PRIVATE
    private String role = "";
    private String categoryName = "";
    private String state = "";
    private String city = "";
    private String countryName = "";
    /**
     * Public fields, so other code can change them without the setters. A new model starts with
     * sale mode off and chat mode on.
     */
    public boolean saleMode = false;
    public boolean chatMode = true;
    private int countryId = 0;
    private int categoryId = 0;

    private String facebook_link = "";
    private int facebook_Link_Status = 0; // 1= Public and 0 = PRIVATE
    private String twitter_link = "";
    private int twitter_Link_Status = 0; // 1= Public and 0 = PRIVATE
    private String instagram_link = "";
    /**
     * Uses the same 1/0 convention as the other link statuses. Like Facebook and Twitter it starts
     * at 0, while the phone and web link statuses start at 1.
     */
    private int instagram_Link_Status = 0;
    private String webLink = "";
    private int webLink_Status = 1; // 1= Public and 0 = PRIVATE
    /**
     * Plain strings with no parsing; an unset value is "" rather than null.
     */
    private String subsription_type = "";
    private String subsription_status = "";
    private String expireDate = "";


    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCity() {
        return city;
    }

    public long getContact_Number() {
        return contact_Number;
    }

    public int getContact_Number_Status() {
        return contact_Number_Status;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getEmail_Id() {
        return email_Id;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public int getFacebook_Link_Status() {
        return facebook_Link_Status;
    }

    public String getFacebook_link() {
        return facebook_link;
    }

    public long getId() {
        return id;
    }

    public int getInstagram_Link_Status() {
        return instagram_Link_Status;
    }

    public String getInstagram_link() {
        return instagram_link;
    }

    public String getPassword() {
        return password;
    }

    public String getProfile_Image() {
        return profile_Image;
    }

    public String getProfile_Name() {
        return profile_Name;
    }

    public String getRole() {
        return role;
    }

    public String getState() {
        return state;
    }

    public String getSubsription_status() {
        return subsription_status;
    }

    public String getSubsription_type() {
        return subsription_type;
    }

    public int getTwitter_Link_Status() {
        return twitter_Link_Status;
    }

    public String getTwitter_link() {
        return twitter_link;
    }

    public long getViewers() {
        return viewers;
    }

    public String getWebLink() {
        return webLink;
    }

    public int getWebLink_Status() {
        return webLink_Status;
    }

    public boolean isChatMode() {
        return chatMode;
    }

    public boolean isSaleMode() {
        return saleMode;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setChatMode(boolean chatMode) {
        this.chatMode = chatMode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setContact_Number(long contact_Number) {
        this.contact_Number = contact_Number;
    }

    public void setContact_Number_Status(int contact_Number_Status) {
        this.contact_Number_Status = contact_Number_Status;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setEmail_Id(String email_Id) {
        this.email_Id = email_Id;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setFacebook_Link_Status(int facebook_Link_Status) {
        this.facebook_Link_Status = facebook_Link_Status;
    }

    public void setFacebook_link(String facebook_link) {
        this.facebook_link = facebook_link;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInstagram_Link_Status(int instagram_Link_Status) {
        this.instagram_Link_Status = instagram_Link_Status;
    }

    public void setInstagram_link(String instagram_link) {
        this.instagram_link = instagram_link;
    }

    /**
     * Applies only the keys present in jsonObject, in the order written, so the same model can be
     * refreshed from a partial object without clearing other fields. getLong and getInt throw when
     * a value cannot be read as a number, for example "user_id": "abc". Control then leaves the
     * try and every later key is skipped. The error is only printed, so the caller gets no signal
     * and sees a half-updated model. A null jsonObject also lands in the catch, with a
     * NullPointerException printed.
     */
    public void setJson(JSONObject jsonObject) {
        try {

            if (jsonObject.has("user_id")) {
                setId(jsonObject.getLong("user_id"));
            }
            if (jsonObject.has("user_name")) {
                setProfile_Name(jsonObject.getString("user_name"));
            }
            if (jsonObject.has("user_email")) {
                setEmail_Id(jsonObject.getString("user_email"));
            }
            if (jsonObject.has("user_role")) {
                setRole(jsonObject.getString("user_role"));
            }
            if (jsonObject.has("user_image")) {
                setProfile_Image(jsonObject.getString("user_image"));
            }
            if (jsonObject.has("user_category_name")) {
                setCategoryName(jsonObject.getString("user_category_name"));
            }
            if (jsonObject.has("user_country_name")) {
                setCountryName(jsonObject.getString("user_country_name"));
            }
            if (jsonObject.has("user_category_id")) {
                // getInt accepts a number or a numeric string such as "12"; a fractional value
                // like 3.7 is truncated to 3.
                setCategoryId(jsonObject.getInt("user_category_id"));
            }
            if (jsonObject.has("user_country_id")) {
                setCountryId(jsonObject.getInt("user_country_id"));
            }
            if (jsonObject.has("user_state")) {
                setState(jsonObject.getString("user_state"));
            }
            if (jsonObject.has("user_city")) {
                setCity(jsonObject.getString("user_city"));
            }
            // The phone number arrives as text. Only its digits are kept, so "+966 50-123" gives
            // 96650123, and "" maps to 0. A number past Long.MAX_VALUE such as
            // "99999999999999999999" throws. That skips every link and visibility key after this
            // one.
            if (jsonObject.has("user_phone")) {
                String contact_Number = jsonObject.getString("user_phone").replaceAll("[^0-9]", "");
                setContact_Number(contact_Number.isEmpty() ? 0 : Long.parseLong(contact_Number));
            }

            if (jsonObject.has("facebook_link")) {
                setFacebook_link(jsonObject.getString("facebook_link"));
            }
            if (jsonObject.has("twitter_link")) {
                setTwitter_link(jsonObject.getString("twitter_link"));
            }
            if (jsonObject.has("instagram_link")) {
                setInstagram_link(jsonObject.getString("instagram_link"));
            }
            if (jsonObject.has("web_link")) {
                setWebLink(jsonObject.getString("web_link"));
            }
            // Visibility values are stored as sent; nothing limits them to 0 or 1.
            if (jsonObject.has("user_phone_visibility")) {
                setContact_Number_Status(jsonObject.getInt("user_phone_visibility"));
            }
            if (jsonObject.has("facebook_link_visibility")) {
                setFacebook_Link_Status(jsonObject.getInt("facebook_link_visibility"));
            }
            if (jsonObject.has("twitter_link_visibility")) {
                setTwitter_Link_Status(jsonObject.getInt("twitter_link_visibility"));
            }
            if (jsonObject.has("instagram_link_visibility")) {
                setInstagram_Link_Status(jsonObject.getInt("instagram_link_visibility"));
            }
            if (jsonObject.has("web_link_visibility")) {
                setWebLink_Status(jsonObject.getInt("web_link_visibility"));
            }


        } catch (Exception e) {
            e.printStackTrace();

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProfile_Image(String profile_Image) {
        this.profile_Image = profile_Image;
    }

    public void setProfile_Name(String profile_Name) {
        this.profile_Name = profile_Name;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSaleMode(boolean saleMode) {
        this.saleMode = saleMode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSubsription_status(String subsription_status) {
        this.subsription_status = subsription_status;
    }

    public void setSubsription_type(String subsription_type) {
        this.subsription_type = subsription_type;
    }

    public void setTwitter_Link_Status(int twitter_Link_Status) {
        this.twitter_Link_Status = twitter_Link_Status;
    }

    public void setTwitter_link(String twitter_link) {
        this.twitter_link = twitter_link;
    }

    public void setViewers(long viewers) {
        this.viewers = viewers;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }

    public void setWebLink_Status(int webLink_Status) {
        this.webLink_Status = webLink_Status;
    }

    /**
     * The first call reads Settings.Secure.ANDROID_ID through the context's content resolver, logs
     * it and keeps it in deviceID. Later calls return the cached value and ignore context. If the
     * lookup yields an empty string the method throws NullPointerException and the cache stays
     * empty, so the next call queries again.
     */
    public static String getDeviceID(Context context) {
        if (deviceID.isEmpty()) {
            deviceID = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Logging happens before the empty check, so an empty id is logged too.
            Logger.log("DesignerLoginModel", "getDeviceID: " + deviceID);
            if (deviceID.isEmpty()) {
                throw new NullPointerException();
            }
            return deviceID;
        }
        return deviceID;
    }
}
