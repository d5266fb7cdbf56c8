/*
 * Carries a server message plus a local isShown flag; Gson fills the four annotated fields, while
 * the five-argument constructor builds a full record with the flag included, as read back from the
 * local table.
 */
package com.garvirio.model;

import com.google.gson.annotations.SerializedName;

/**
 * A message the server wants shown once a shopper has visited profile_views designers. Gson fills
 * it from the server's data[]; isShown ("0" or "1") is kept locally in the profile_message table.
 */
public class ProfileMessage {

    @SerializedName("id")
    private String id;
    @SerializedName("content")
    private String content;
    @SerializedName("timestamp")
    private String timestamp;
    /**
     * Arrives as text, so comparing it with a visit count needs Integer.parseInt, which throws on
     * a non-numeric value.
     */
    @SerializedName("profile_views")
    private String profile_views;
    /**
     * Has no SerializedName, so Gson matches it by field name; when the server sends no such key,
     * it stays null until it is set.
     */
    private String isShown;

    /**
     * Gson uses this no-argument constructor when it is present, and every field stays null until
     * the data is applied.
     */
    public ProfileMessage() {
    }

    public ProfileMessage(String id, String content, String timestamp, String profile_views, String isShown) {
        this.id = id;
        this.content = content;
        this.timestamp = timestamp;
        this.profile_views = profile_views;
        this.isShown = isShown;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public String getIsShown() {
        return isShown;
    }

    public String getProfile_views() {
        return profile_views;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsShown(String isShown) {
        this.isShown = isShown;
    }

    public void setProfile_views(String profile_views) {
        this.profile_views = profile_views;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
