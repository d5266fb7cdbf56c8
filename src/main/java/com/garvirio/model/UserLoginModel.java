/*
 * Keeps one eagerly created shared instance whose public selected country and category id any
 * caller can read or replace.
 */
package com.garvirio.model;

public class UserLoginModel {
    private static UserLoginModel ourInstance = new UserLoginModel();

    public County selectedCountry = new County();
    public int categoryId;

    public static UserLoginModel getInstance() {
        return ourInstance;
    }

    private UserLoginModel() {
    }
}
