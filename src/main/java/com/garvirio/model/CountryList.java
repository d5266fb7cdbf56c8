/*
 * Eager singleton whose public, mutable County list is shared by every caller; no method guards
 * it.
 */
package com.garvirio.model;

import java.util.ArrayList;

public class CountryList {

    private static CountryList ourInstance = new CountryList();

    public static CountryList getInstance() {
        return ourInstance;
    }
    public ArrayList<County> countyArrayList = new ArrayList<>();

    private CountryList() {
    }
}
