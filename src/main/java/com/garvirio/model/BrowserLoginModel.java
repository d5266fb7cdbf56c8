/*
 * Gson-mapped record of a browser login's email, id, profile name, image and thumbnail; each field
 * starts as "" so a key missing from the JSON leaves an empty string rather than null.
 */
package com.garvirio.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BrowserLoginModel {
    @Expose
    @SerializedName("browser_email")
    public String emailId = "";

    @Expose
    @SerializedName("browser_id")
    public String browserId = "";

    @Expose
    @SerializedName("profile_name")
    public String profileName = "";

    @Expose
    @SerializedName("browser_image")
    public String image = "";

    @Expose
    @SerializedName("browser_image_thumb")
    public String imageThumb = "";
}
