/*
 * Holds one grid product's id, name, prices, sale flag and three image URLs, with setters for
 * every field but getters only for the id, the full image and the regular price.
 */
package com.garvirio.model;

/**
 * One product in the shop grid.
 */
public class ProductListing {

    /**
     * Primitive int, so an unset id reads as 0 rather than null.
     */
    private int id;
    private String name;
    private String price;
    /**
     * Prices are kept as text, so a regular_price of "25.00" is returned exactly as stored and
     * needs parsing before arithmetic.
     */
    private String regular_price;
    private String sale_price;
    /**
     * Primitive boolean, so a listing starts with on_sale false until setOn_sale(true) is called.
     */
    private boolean on_sale;
    private String image_thumb;
    private String image_url;
    private String image_full;

    public int getId() {
        return id;
    }

    public String getImage_full() {
        return image_full;
    }

    public String getRegular_price() {
        return regular_price;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage_full(String image_full) {
        this.image_full = image_full;
    }

    public void setImage_thumb(String image_thumb) {
        this.image_thumb = image_thumb;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOn_sale(boolean on_sale) {
        this.on_sale = on_sale;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRegular_price(String regular_price) {
        this.regular_price = regular_price;
    }

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }
}
