/*
 * Maps one product image from JSON through Gson's SerializedName keys; only src has a getter,
 * while id, name and position are set through setters and travel with the object when it is
 * serialized.
 */
package com.garvirio.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A product image; Serializable so the image list can go into an Intent whole.
 */
public class Image implements Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("src")
    @Expose
    private String src;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Integer fields stay null when the JSON lacks their key, and Java serialization carries that
     * null along unchanged.
     */
    @SerializedName("position")
    @Expose
    private Integer position;

    public String getSrc() {
        return src;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
