/*
 * Plain holder for a chat participant's profile as stored in the Firebase Realtime Database. The
 * field annotations name the keys ImageUrl, ImageUrlMedium, name, Type and userId, three of them
 * capitalized. The public no-argument constructor with the getters and setters lets the mapper
 * build instances.
 */
package com.garvirio.model;

import com.google.firebase.database.PropertyName;

public class ChatUser {

    @PropertyName("ImageUrl")
    String ImageUrl;

    @PropertyName("ImageUrlMedium")
    String ImageUrlMedium;

    @PropertyName("name")
    String name;

    @PropertyName("Type")
    String Type;

    @PropertyName("userId")
    String userId;

    public ChatUser() {
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getImageUrlMedium() {
        return ImageUrlMedium;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return Type;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The parameter differs from the field only in case, so the bare assignment reaches the field
     * ImageUrl; the same holds for setImageUrlMedium and setType.
     */
    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public void setImageUrlMedium(String imageUrlMedium) {
        ImageUrlMedium = imageUrlMedium;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "ChatUser{" +
                "Type='" + Type + '\'' +
                ", userId='" + userId + '\'' +
                ", Name='" + name + '\'' +
                ", ImageUrlMedium='" + ImageUrlMedium + '\'' +
                ", ImageUrl='" + ImageUrl + '\'' +
                '}';
    }
}
