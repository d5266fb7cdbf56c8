/*
 * Holds one colour option together with the ids of its product and variation; only option,
 * productid and variationid have getters, and the remaining fields, including selected, are
 * written through setters.
 */
package com.garvirio.model;

/**
 * One colour choice of a product, tied to the variation that sells it.
 */
public class ProductColor {

    private Integer productid;
    private Integer variationid;
    private Integer id;
    private String name;
    private String option;
    /**
     * Defaults to false, so a newly built colour starts unselected until setSelected(true) is
     * called on it.
     */
    private boolean selected;

    public String getOption() {
        return option;
    }

    public Integer getProductid() {
        return productid;
    }

    public Integer getVariationid() {
        return variationid;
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

    public void setProductid(Integer productid) {
        this.productid = productid;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setVariationid(Integer variationid) {
        this.variationid = variationid;
    }
}
