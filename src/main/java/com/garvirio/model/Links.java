/*
 * Gson-mapped holder for two JSON arrays, "self" and "collection", each read into a list. Both
 * stay null when their key is absent from the input, so callers must check before iterating.
 */
package com.garvirio.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Links {

    @SerializedName("self")
    @Expose
    private List<Self> self = null;
    @SerializedName("collection")
    @Expose
    private List<Collection> collection = null;

    public List<Collection> getCollection() {
        return collection;
    }

    public List<Self> getSelf() {
        return self;
    }

    public void setCollection(List<Collection> collection) {
        this.collection = collection;
    }

    public void setSelf(List<Self> self) {
        this.self = self;
    }

}
