/*
 * Three callbacks, each handing one CartModel to a listener to select, delete or update it.
 */
package com.garvirio.model;

public interface   CartItemCallBack{
    void getselectedItem(CartModel cartModel);
    void deleteSelectedItem(CartModel cartModel);
    void updateItem(CartModel cartModel);


}
