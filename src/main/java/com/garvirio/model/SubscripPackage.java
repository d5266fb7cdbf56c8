/*
 * Holds one package's three strings in public fields, filled once by the constructor in SKU,
 * description, price order and read directly.
 */
package com.garvirio.model;

/**
 * A membership package offered for purchase: the store SKU, a description and the price text.
 */
public class SubscripPackage {

    public String SkU_Number;
    public String information;
    public String price;

    public SubscripPackage(String SkU_Number, String information, String price) {
        this.SkU_Number = SkU_Number;
        this.information = information;
        this.price = price;
    }
}
