/*
 * Holds one cart line as exchanged in JSON, with @SerializedName tying each field to its JSON key,
 * so several JSON names differ from the Java ones: productName fills product_title, productQty
 * fills qty and images fills image. Implementing Serializable lets the object be put into an
 * Intent or Bundle whole. Quantities, prices and stock counts are kept as strings, so any
 * arithmetic needs parsing first. The Boolean flags are boxed and stay null when their key is
 * absent.
 */
package com.garvirio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CartModel implements Serializable {

    /**
     * Identifier of the cart entry itself, distinct from productid and variationID.
     */
    @SerializedName("cartid")
    String cartid;

    @SerializedName("productid")
    String productid;
    @SerializedName("images")
    String image;
    @SerializedName("productName")
    String product_title;
    /**
     * Quantity as text, such as "2"; callers parse it before counting.
     */
    @SerializedName("productQty")
    String qty;
    /**
     * Four price fields arrive side by side: productPrice, regular_price, sale_price and the
     * on_sale flag; the class picks none of them, so choosing which one to show is left to
     * callers.
     */
    @SerializedName("productPrice")
    private String productPrice;
    @SerializedName("regular_price")
   private String regular_price;
    @SerializedName("sale_price")
    private String sale_price;

    @SerializedName("on_sale")
    private Boolean on_sale;
    @SerializedName("sar")
    private String sar;
    @SerializedName("productSize")
    String size;
    @SerializedName("productColor")
    String color;
    @SerializedName("userID")
    String userID;
    @SerializedName("variationID")
    String variationID;
    /**
     * stock and stockQuantity are both strings, separate from the boxed inStock flag, which is
     * null when its key is missing.
     */
    @SerializedName("stock")
    String stock;
    @SerializedName("stockQuantity")
    String stockQuantity;
    @SerializedName("inStock")
    private Boolean inStock;

    /**
     * No-argument constructor, so Gson can create instances and fill fields from JSON.
     */
    public CartModel() {
    }

    public String getCartid() {
        return cartid;
    }

    public String getColor() {
        return color;
    }

    public String getImage() {
        return image;
    }

    public Boolean getInStock() {
        return inStock;
    }

    public Boolean getOn_sale() {
        return on_sale;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProduct_title() {
        return product_title;
    }

    public String getProductid() {
        return productid;
    }

    public String getQty() {
        return qty;
    }

    public String getRegular_price() {
        return regular_price;
    }

    public String getSale_price() {
        return sale_price;
    }

    public String getSar() {
        return sar;
    }

    public String getSize() {
        return size;
    }

    public String getStock() {
        return stock;
    }

    public String getStockQuantity() {
        return stockQuantity;
    }

    public String getUserID() {
        return userID;
    }

    public String getVariationID() {
        return variationID;
    }

    public void setCartid(String cartid) {
        this.cartid = cartid;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setInStock(Boolean inStock) {
        this.inStock = inStock;
    }

    public void setOn_sale(Boolean on_sale) {
        this.on_sale = on_sale;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setProduct_title(String product_title) {
        this.product_title = product_title;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public void setRegular_price(String regular_price) {
        this.regular_price = regular_price;
    }

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }

    public void setSar(String sar) {
        this.sar = sar;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public void setStockQuantity(String stockQuantity) {
        this.stockQuantity = stockQuantity;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setVariationID(String variationID) {
        this.variationID = variationID;
    }

    /**
     * Log text covering ids, title, qty, sar, size, color and stock; prices, flags, user and
     * variation ids are left out.
     */
    @Override
    public String toString() {
        return "CartModel{" +
                "cartid='" + cartid + '\'' +
                ",productid='" + productid + '\'' +
                ", image='" + image + '\'' +
                ", product_title='" + product_title + '\'' +
                ", qty='" + qty + '\'' +
                ", sar=" + sar +
                ", size='" + size + '\'' +
                ", color='" + color + '\'' +
                ", stock='" + stock +
                '}';
    }
}
