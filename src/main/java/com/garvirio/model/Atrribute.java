/*
 * Holds one variation attribute as Gson maps it: each field is tied to a JSON key by
 * SerializedName and marked Expose, so Gson includes it even when set to skip fields without
 * Expose.
 */
package com.garvirio.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One attribute option of a variation, such as name "Size" with option "M".
 */
public class Atrribute {

    /**
     * Boxed Integer, so an absent id stays null rather than becoming 0.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("option")
    @Expose
    private String option;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOption() {
        return option;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOption(String option) {
        this.option = option;
    }
}
