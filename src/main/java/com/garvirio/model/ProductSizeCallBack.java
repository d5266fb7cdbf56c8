/*
 * Has a single abstract method, so a lambda or an anonymous class can implement it.
 */
package com.garvirio.model;

/**
 * Told which size the user tapped.
 */
public interface ProductSizeCallBack {
    void getselectedSize(ProductSize productSize);
}
