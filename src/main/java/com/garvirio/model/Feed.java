/*
 * Gson-mapped feed entry: @SerializedName ties each public field to its JSON key, and @Expose
 * marks all seven for inclusion when Gson is set to honour that annotation. The timestamp is held
 * as an int.
 */
package com.garvirio.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Feed {

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("timestamp")
    @Expose
    public int timestamp;
    @SerializedName("content")
    @Expose
    public String content;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("image_thumb")
    @Expose
    public String imageThumb;
    @SerializedName("image_medium")
    @Expose
    public String imageMedium;
    @SerializedName("image_full")
    @Expose
    public String imageFull;

}
