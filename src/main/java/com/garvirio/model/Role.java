/*
 * Holds a role's id and name; because matching uses the name, two roles with the same name but
 * different ids can't be told apart by a spinner selection.
 */
package com.garvirio.model;

/**
 * A designer role. A spinner selection is matched by the name, which toString also gives.
 */
public class Role implements SpinnerGetValueCallBack {

    public int id;
    public String name;

    public Role(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getSpinnerValue() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
