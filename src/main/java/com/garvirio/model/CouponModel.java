/*
 * Holds a coupon's id, description, code and amount, all as strings, read and written only through
 * its getters and setters.
 */
package com.garvirio.model;

/**
 * A promo code the server accepted, with its discount amount as text.
 */
public class CouponModel {

    private String id;
    private String description;
    private String couponcode;
    /**
     * Kept as text rather than a number, so a caller must parse an amount such as "5.00" before
     * doing arithmetic with the discount.
     */
    private String amount;

    public String getAmount() {
        return amount;
    }

    public String getCouponcode() {
        return couponcode;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCouponcode(String couponcode) {
        this.couponcode = couponcode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }
}
