package com.garvirio.model;

import com.google.gson.t.a_2;
import com.google.gson.t.c_2;

import java.util.List;

/**
 * Plain data holder: every field is private with a matching getter and setter, and no method
 * checks, converts or copies what it stores or returns.
 */
public class Variation {

    @a_2
    @c_2("id")
    private Integer id;
    /**
     * Each date is stored twice as separate strings, plain and with a Gmt suffix; nothing here
     * keeps the two consistent or converts between them.
     */
    @a_2
    @c_2("date_created")
    private String dateCreated;
    @a_2
    @c_2("date_created_gmt")
    private String dateCreatedGmt;
    @a_2
    @c_2("date_modified")
    private String dateModified;
    @a_2
    @c_2("date_modified_gmt")
    private String dateModifiedGmt;
    @a_2
    @c_2("description")
    private String description;
    @a_2
    @c_2("permalink")
    private String permalink;
    @a_2
    @c_2("sku")
    private String sku;
    /**
     * Prices are kept as text and nothing here parses them, so arithmetic or comparison needs an
     * explicit conversion that can fail on non-numeric text.
     */
    @a_2
    @c_2("price")
    private String price;
    @a_2
    @c_2("regular_price")
    private String regularPrice;
    @a_2
    @c_2("sale_price")
    private String salePrice;
    /**
     * The sale-window dates are typed as Object, so this class does not fix their runtime type and
     * readers must check it before casting.
     */
    @a_2
    @c_2("date_on_sale_from")
    private Object dateOnSaleFrom;
    @a_2
    @c_2("date_on_sale_from_gmt")
    private Object dateOnSaleFromGmt;
    @a_2
    @c_2("date_on_sale_to")
    private Object dateOnSaleTo;
    @a_2
    @c_2("date_on_sale_to_gmt")
    private Object dateOnSaleToGmt;
    /**
     * Flags use boxed Boolean, so an unset flag is null rather than false, and unboxing it into a
     * boolean throws NullPointerException.
     */
    @a_2
    @c_2("on_sale")
    private Boolean onSale;
    @a_2
    @c_2("purchasable")
    private Boolean purchasable;
    @a_2
    @c_2("virtual")
    private Boolean virtual;
    @a_2
    @c_2("downloadable")
    private Boolean downloadable;
    /**
     * The three lists start as null, not empty, and stay null until something assigns them, so
     * callers must check before iterating or reading the size.
     */
    @a_2
    @c_2("downloads")
    private List<Object> downloads = null;
    @a_2
    @c_2("download_limit")
    private Integer downloadLimit;
    @a_2
    @c_2("download_expiry")
    private Integer downloadExpiry;
    @a_2
    @c_2("tax_status")
    private String taxStatus;
    @a_2
    @c_2("tax_class")
    private String taxClass;
    @a_2
    @c_2("manage_stock")
    private Boolean manageStock;
    /**
     * Counts and ids are boxed Integer and may be null. Compare them with equals, since == on two
     * Integer objects compares references.
     */
    @a_2
    @c_2("stock_quantity")
    private Integer stockQuantity;
    @a_2
    @c_2("in_stock")
    private Boolean inStock;
    @a_2
    @c_2("backorders")
    private String backorders;
    @a_2
    @c_2("backorders_allowed")
    private Boolean backordersAllowed;
    @a_2
    @c_2("backordered")
    private Boolean backordered;
    @a_2
    @c_2("weight")
    private String weight;
    /**
     * Nested objects such as dimensions, image and links are null until assigned, so dereference
     * them only after a check.
     */
    @a_2
    @c_2("dimensions")
    private Dimensions dimensions;
    @a_2
    @c_2("shipping_class")
    private String shippingClass;
    @a_2
    @c_2("shipping_class_id")
    private Integer shippingClassId;
    @a_2
    @c_2("image")
    private Image image;
    @a_2
    @c_2("attributes")
    private List<Atrribute> attributes = null;
    @a_2
    @c_2("menu_order")
    private Integer menuOrder;
    @a_2
    @c_2("meta_data")
    private List<Object> metaData = null;
    @a_2
    @c_2("_links")
    private Links links;
    @a_2
    @c_2("visible")
    private Boolean visible;

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it show up in this
     * object.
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

    /**
     * Returns null when unset, and a test such as if (getInStock()) then throws
     * NullPointerException.
     */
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

    /**
     * Null when unset, which is not the same as a quantity of zero.
     */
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
     * Keeps the caller's list reference as is, including null, so later changes to that list are
     * visible through getAttributes.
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

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
