/*
 * Maps one variation record from a JSON API onto a Gson-bound bean. Each field pairs a snake_case
 * JSON key with a camelCase Java name through @SerializedName, and Gson fills the fields by
 * reflection when parsing and reads them back when writing. The getters and setters only pass
 * references in and out, with no checks, defaults or conversions, so every value keeps whatever
 * type and nullness the JSON gave it.
 */
package com.garvirio.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Variation {

    /**
     * Boxed types are used throughout, so a key that is missing or set to JSON null leaves the
     * field null rather than zero or false.
     */
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("date_created")
    private String dateCreated;
    @Expose
    @SerializedName("date_created_gmt")
    private String dateCreatedGmt;
    @Expose
    @SerializedName("date_modified")
    private String dateModified;
    @Expose
    @SerializedName("date_modified_gmt")
    private String dateModifiedGmt;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("permalink")
    private String permalink;
    @Expose
    @SerializedName("sku")
    private String sku;
    /**
     * Prices arrive and stay as text, for example "19.99"; nothing here parses them and an empty
     * string is kept as is, so callers doing arithmetic must parse and handle a blank value
     * themselves.
     */
    @Expose
    @SerializedName("price")
    private String price;
    @Expose
    @SerializedName("regular_price")
    private String regularPrice;
    @Expose
    @SerializedName("sale_price")
    private String salePrice;
    /**
     * Declared as Object, so Gson picks the runtime type from the JSON itself: null stays null, a
     * string becomes a String, a number a Double and an object a map, and the same holds for the
     * other three sale-date fields.
     */
    @Expose
    @SerializedName("date_on_sale_from")
    private Object dateOnSaleFrom;
    @Expose
    @SerializedName("date_on_sale_from_gmt")
    private Object dateOnSaleFromGmt;
    @Expose
    @SerializedName("date_on_sale_to")
    private Object dateOnSaleTo;
    @Expose
    @SerializedName("date_on_sale_to_gmt")
    private Object dateOnSaleToGmt;
    @Expose
    @SerializedName("on_sale")
    private Boolean onSale;
    @Expose
    @SerializedName("purchasable")
    private Boolean purchasable;
    @Expose
    @SerializedName("virtual")
    private Boolean virtual;
    @Expose
    @SerializedName("downloadable")
    private Boolean downloadable;
    /**
     * The null initializer means an absent downloads key leaves no list at all, not an empty one,
     * so iteration needs a null check.
     */
    @Expose
    @SerializedName("downloads")
    private List<Object> downloads = null;
    @Expose
    @SerializedName("download_limit")
    private Integer downloadLimit;
    @Expose
    @SerializedName("download_expiry")
    private Integer downloadExpiry;
    @Expose
    @SerializedName("tax_status")
    private String taxStatus;
    @Expose
    @SerializedName("tax_class")
    private String taxClass;
    @Expose
    @SerializedName("manage_stock")
    private Boolean manageStock;
    /**
     * Stays null when the key is missing or null in the JSON, so using it as an int throws a
     * NullPointerException on unboxing.
     */
    @Expose
    @SerializedName("stock_quantity")
    private Integer stockQuantity;
    @Expose
    @SerializedName("in_stock")
    private Boolean inStock;
    @Expose
    @SerializedName("backorders")
    private String backorders;
    @Expose
    @SerializedName("backorders_allowed")
    private Boolean backordersAllowed;
    @Expose
    @SerializedName("backordered")
    private Boolean backordered;
    @Expose
    @SerializedName("weight")
    private String weight;
    /**
     * Nested JSON objects become instances of their own types and are null when the key is absent.
     */
    @Expose
    @SerializedName("dimensions")
    private Dimensions dimensions;
    @Expose
    @SerializedName("shipping_class")
    private String shippingClass;
    @Expose
    @SerializedName("shipping_class_id")
    private Integer shippingClassId;
    @Expose
    @SerializedName("image")
    private Image image;
    /**
     * Each JSON array element is bound to one Atrribute by the same reflection rules; like the
     * other lists it is null when the key is missing.
     */
    @Expose
    @SerializedName("attributes")
    private List<Atrribute> attributes = null;
    @Expose
    @SerializedName("menu_order")
    private Integer menuOrder;
    /**
     * With Object as the element type, each metadata entry that is a JSON object comes back as a
     * map of strings to loosely typed values rather than a typed class.
     */
    @Expose
    @SerializedName("meta_data")
    private List<Object> metaData = null;
    @Expose
    @SerializedName("_links")
    private Links links;
    @Expose
    @SerializedName("visible")
    private Boolean visible;

    /**
     * Returns the stored list itself, not a copy, so adding to or removing from the result changes
     * this object; the same is true of getDownloads and getMetaData.
     */
    public List<Atrribute> getAttributes() {
        return attributes;
    }

    public Boolean getBackordered() {
        return backordered;
    }

    public String getBackorders() {
        return backorders;
    }

    public Boolean getBackordersAllowed() {
        return backordersAllowed;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getDateCreatedGmt() {
        return dateCreatedGmt;
    }

    public String getDateModified() {
        return dateModified;
    }

    public String getDateModifiedGmt() {
        return dateModifiedGmt;
    }

    /**
     * Callers get an untyped value and must test it with instanceof before casting, since its
     * class depends on what the JSON held.
     */
    public Object getDateOnSaleFrom() {
        return dateOnSaleFrom;
    }

    public Object getDateOnSaleFromGmt() {
        return dateOnSaleFromGmt;
    }

    public Object getDateOnSaleTo() {
        return dateOnSaleTo;
    }

    public Object getDateOnSaleToGmt() {
        return dateOnSaleToGmt;
    }

    public String getDescription() {
        return description;
    }

    public Dimensions getDimensions() {
        return dimensions;
    }

    public Integer getDownloadExpiry() {
        return downloadExpiry;
    }

    public Integer getDownloadLimit() {
        return downloadLimit;
    }

    public Boolean getDownloadable() {
        return downloadable;
    }

    public List<Object> getDownloads() {
        return downloads;
    }

    public Integer getId() {
        return id;
    }

    public Image getImage() {
        return image;
    }

    public Boolean getInStock() {
        return inStock;
    }

    public Links getLinks() {
        return links;
    }

    public Boolean getManageStock() {
        return manageStock;
    }

    public Integer getMenuOrder() {
        return menuOrder;
    }

    public List<Object> getMetaData() {
        return metaData;
    }

    public Boolean getOnSale() {
        return onSale;
    }

    public String getPermalink() {
        return permalink;
    }

    public String getPrice() {
        return price;
    }

    public Boolean getPurchasable() {
        return purchasable;
    }

    public String getRegularPrice() {
        return regularPrice;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getShippingClass() {
        return shippingClass;
    }

    public Integer getShippingClassId() {
        return shippingClassId;
    }

    public String getSku() {
        return sku;
    }

    public Integer getStockQuantity() {
        return stockQuantity;
    }

    public String getTaxClass() {
        return taxClass;
    }

    public String getTaxStatus() {
        return taxStatus;
    }

    public Boolean getVirtual() {
        return virtual;
    }

    public Boolean getVisible() {
        return visible;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * Stores the caller's list reference directly, so later changes the caller makes to that list
     * show through this object, and passing null clears the field.
     */
    public void setAttributes(List<Atrribute> attributes) {
        this.attributes = attributes;
    }

    public void setBackordered(Boolean backordered) {
        this.backordered = backordered;
    }

    public void setBackorders(String backorders) {
        this.backorders = backorders;
    }

    public void setBackordersAllowed(Boolean backordersAllowed) {
        this.backordersAllowed = backordersAllowed;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateCreatedGmt(String dateCreatedGmt) {
        this.dateCreatedGmt = dateCreatedGmt;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public void setDateModifiedGmt(String dateModifiedGmt) {
        this.dateModifiedGmt = dateModifiedGmt;
    }

    /**
     * Accepts any object; when written back out, Gson serializes it by its runtime class, so a
     * value set here need not match what was parsed.
     */
    public void setDateOnSaleFrom(Object dateOnSaleFrom) {
        this.dateOnSaleFrom = dateOnSaleFrom;
    }

    public void setDateOnSaleFromGmt(Object dateOnSaleFromGmt) {
        this.dateOnSaleFromGmt = dateOnSaleFromGmt;
    }

    public void setDateOnSaleTo(Object dateOnSaleTo) {
        this.dateOnSaleTo = dateOnSaleTo;
    }

    public void setDateOnSaleToGmt(Object dateOnSaleToGmt) {
        this.dateOnSaleToGmt = dateOnSaleToGmt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDimensions(Dimensions dimensions) {
        this.dimensions = dimensions;
    }

    public void setDownloadExpiry(Integer downloadExpiry) {
        this.downloadExpiry = downloadExpiry;
    }

    public void setDownloadLimit(Integer downloadLimit) {
        this.downloadLimit = downloadLimit;
    }

    public void setDownloadable(Boolean downloadable) {
        this.downloadable = downloadable;
    }

    public void setDownloads(List<Object> downloads) {
        this.downloads = downloads;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setInStock(Boolean inStock) {
        this.inStock = inStock;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    public void setManageStock(Boolean manageStock) {
        this.manageStock = manageStock;
    }

    public void setMenuOrder(Integer menuOrder) {
        this.menuOrder = menuOrder;
    }

    public void setMetaData(List<Object> metaData) {
        this.metaData = metaData;
    }

    public void setOnSale(Boolean onSale) {
        this.onSale = onSale;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    /**
     * The string is stored without checking that it is a number, so any text set here is what a
     * later serialization sends.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public void setPurchasable(Boolean purchasable) {
        this.purchasable = purchasable;
    }

    public void setRegularPrice(String regularPrice) {
        this.regularPrice = regularPrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public void setShippingClass(String shippingClass) {
        this.shippingClass = shippingClass;
    }

    public void setShippingClassId(Integer shippingClassId) {
        this.shippingClassId = shippingClassId;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setStockQuantity(Integer stockQuantity) {
        this.stockQuantity = stockQuantity;
    }

    public void setTaxClass(String taxClass) {
        this.taxClass = taxClass;
    }

    public void setTaxStatus(String taxStatus) {
        this.taxStatus = taxStatus;
    }

    public void setVirtual(Boolean virtual) {
        this.virtual = virtual;
    }

    /**
     * Setting null here means Gson leaves the visible key out on output, since Gson skips null
     * fields unless serializeNulls is enabled.
     */
    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    /**
     * Weight is text like the prices, with no numeric check applied on the way in.
     */
    public void setWeight(String weight) {
        this.weight = weight;
    }
}
