/*
 * Eagerly created singleton holding the app's category list, filled by addCategoryModel.
 */
package com.garvirio.model;

import java.util.ArrayList;

public class CategoryList {

    private ArrayList<CategoryModel> categoryModelArrayList = new ArrayList<>();
    private static CategoryList ourInstance = new CategoryList();

    public static CategoryList getInstance() {
        return ourInstance;
    }

    private CategoryList() {
    }

    public void addCategoryModel(CategoryModel model) {
        categoryModelArrayList.add(model);
    }

    /**
     * Linear scan returning the first name whose id matches; with no match or an empty list it
     * returns "Concept".
     */
    public String getCategoryNameFromID(int catId) {
        for (CategoryModel categoryModel : categoryModelArrayList)
            if (catId == categoryModel.id) return categoryModel.name;

        return "Concept";
    }

    public ArrayList<CategoryModel> getcategoryList() {
        return categoryModelArrayList;
    }
}
