/*
 * Holds one size option with the ids of its product and variation, plus a selected flag that,
 * unlike the one in ProductColor, can be read back through getSelected.
 */
package com.garvirio.model;

/**
 * One size choice of a product, tied to the variation that sells it.
 */
public class ProductSize {

    private Integer productid;
    private Integer variationid;
    private Integer id;
    /**
     * productSize and option are separate strings, and only option has a getter.
     */
    private String productSize;
    private String option;
    /**
     * Starts false for every new size, so no size reads as selected until setSelected(true) runs
     * on it.
     */
    private boolean selected;

    public String getOption() {
        return option;
    }

    public Integer getProductid() {
        return productid;
    }

    public boolean getSelected() {
        return selected;
    }

    public Integer getVariationid() {
        return variationid;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setProductid(Integer productid) {
        this.productid = productid;
    }

    public void setProductSize(String productSize) {
        this.productSize = productSize;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setVariationid(Integer variationid) {
        this.variationid = variationid;
    }
}
