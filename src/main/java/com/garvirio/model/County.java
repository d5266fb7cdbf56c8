/*
 * Holds a country record with id, name, flag and designer count; the no-argument constructor
 * allows filling it field by field through setters, and the two-argument one builds an entry with
 * only id and name.
 */
package com.garvirio.model;

/**
 * A country as the server lists it. toString gives the name, which spinners show.
 */
public class County {

    public int id;
    public String name;
    /**
     * Package-private, so code outside the package reaches flag and designer_count only through
     * the getters and setters.
     */
    String flag;
    int designer_count;

    public County() {
    }

    public County(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getDesigner_count() {
        return designer_count;
    }

    public String getFlag() {
        return flag;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setDesigner_count(int designer_count) {
        this.designer_count = designer_count;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Returns name unchanged, so an entry made with the no-argument constructor shows null
        // until setName runs.
        return name;
    }
}
