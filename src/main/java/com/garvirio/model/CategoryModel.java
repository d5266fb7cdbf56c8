/*
 * Holds a category id and name in public fields that the constructor sets; there are no setters,
 * though the fields can be written directly.
 */
package com.garvirio.model;

/**
 * A designer category. A spinner selection is matched by the id as text; the name is shown.
 */
public class CategoryModel implements SpinnerGetValueCallBack {

    public int id;
    public String name;

    public CategoryModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getSpinnerValue() {
        // String.valueOf turns id 7 into "7", so a selection is compared against the decimal text
        // of the id.
        return String.valueOf(id);
    }

    @Override
    public String toString() {
        return name;
    }
}
