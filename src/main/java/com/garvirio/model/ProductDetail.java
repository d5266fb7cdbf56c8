/*
 * Holds the full data of one product, with a setter for every field but getters only for name,
 * descriptions, regular and sale prices, stock, permalink, delivery text, images, variations and
 * meta data. Boxed types let each field stay null when it was never set, and the list fields keep
 * the exact list reference that was handed to the setter.
 */
package com.garvirio.model;

import java.util.List;

/**
 * A product as ParseProductDetail fills it. Unset fields stay null.
 */
public class ProductDetail {

    /**
     * Integer rather than int, so a missing id reads as null; a caller that unboxes it without a
     * check throws NullPointerException.
     */
    private Integer id;
    private String name;
    private String slug;
    private String permalink;
    /**
     * Timestamps are kept as text, each in a local and a Gmt form; nothing here parses or compares
     * them, so the reader must handle their format.
     */
    private String dateCreated;
    private String dateCreatedGmt;
    private String dateModified;
    private String dateModifiedGmt;
    private String type;
    private String status;
    /**
     * Boolean flags are boxed, giving three states: true, false, or null when the value was never
     * set.
     */
    private Boolean featured;
    private String catalogVisibility;
    private String description;
    private String shortDescription;
    private String sku;
    /**
     * Prices stay as strings, so "19.99" is held exactly as given and arithmetic needs an explicit
     * parse by the caller; price, regularPrice and salePrice are set independently, and nothing
     * checks that they agree.
     */
    private String price;
    private String regularPrice;
    private String salePrice;
    private String dateOnSaleFrom;
    private String dateOnSaleFromGmt;
    private String dateOnSaleTo;
    private String dateOnSaleToGmt;
    /**
     * Holds markup as text; this class never renders or strips it.
     */
    private String priceHtml;
    private Boolean onSale;
    private Boolean purchasable;
    private Boolean virtual;
    private Boolean downloadable;
    private Integer downloadLimit;
    private Integer downloadExpiry;
    private String externalUrl;
    private String buttonText;
    private String taxStatus;
    private Boolean manageStock;
    /**
     * Null when unset, so a caller comparing it against 0 must check for null first or unboxing
     * throws.
     */
    private Integer stockQuantity;
    private Boolean inStock;
    private String backorders;
    private Boolean backordersAllowed;
    private Boolean backordered;
    private Boolean soldIndividually;
    /**
     * Kept as text, so a value with a unit, or a blank value, passes through as given.
     */
    private String weight;
    private Boolean shippingRequired;
    private Boolean shippingTaxable;
    private String shippingClass;
    /**
     * A boxed Integer beside the shippingClass text; the two are set separately and nothing keeps
     * them in step.
     */
    private Integer shippingClassId;
    private Boolean reviewsAllowed;
    /**
     * averageRating is text while ratingCount is an Integer, so a rating such as "4.50" needs
     * parsing before use.
     */
    private String averageRating;
    private Integer ratingCount;
    /**
     * Null when unset, which is distinct from a stored 0.
     */
    private Integer parentId;
    private String purchaseNote;
    private Integer menuOrder;
    private String authorId;
    private String authorName;
    private String productDelivery;
    /**
     * These lists are stored by reference: setImages(list) keeps the caller's list, and later
     * changes to that list show through getImages.
     */
    private List<Image> images;
    private List<Variation> variations;
    /**
     * Stays null until setMetaData runs, so code iterating it needs a null check.
     */
    private List<MetaDatum> metaData;

    public String getDescription() {
        return description;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through the result
     * changes this product.
     */
    public List<Image> getImages() {
        return images;
    }

    /**
     * Returns the stored list or null, with no copy.
     */
    public List<MetaDatum> getMetaData() {
        return metaData;
    }

    public String getName() {
        return name;
    }

    public String getPermalink() {
        return permalink;
    }

    public String getProductDelivery() {
        return productDelivery;
    }

    public String getRegularPrice() {
        return regularPrice;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public Integer getStockQuantity() {
        return stockQuantity;
    }

    /**
     * Returns null when setVariations was never called, and the caller's own list otherwise.
     */
    public List<Variation> getVariations() {
        return variations;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setAverageRating(String averageRating) {
        this.averageRating = averageRating;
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

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setCatalogVisibility(String catalogVisibility) {
        this.catalogVisibility = catalogVisibility;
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

    public void setDateOnSaleFrom(String dateOnSaleFrom) {
        this.dateOnSaleFrom = dateOnSaleFrom;
    }

    public void setDateOnSaleFromGmt(String dateOnSaleFromGmt) {
        this.dateOnSaleFromGmt = dateOnSaleFromGmt;
    }

    public void setDateOnSaleTo(String dateOnSaleTo) {
        this.dateOnSaleTo = dateOnSaleTo;
    }

    public void setDateOnSaleToGmt(String dateOnSaleToGmt) {
        this.dateOnSaleToGmt = dateOnSaleToGmt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadable(Boolean downloadable) {
        this.downloadable = downloadable;
    }

    public void setDownloadExpiry(Integer downloadExpiry) {
        this.downloadExpiry = downloadExpiry;
    }

    public void setDownloadLimit(Integer downloadLimit) {
        this.downloadLimit = downloadLimit;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    public void setFeatured(Boolean featured) {
        this.featured = featured;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Stores the list reference as given; passing null clears the images.
     */
    public void setImages(List<Image> images) {
        this.images = images;
    }

    public void setInStock(Boolean inStock) {
        this.inStock = inStock;
    }

    public void setManageStock(Boolean manageStock) {
        this.manageStock = manageStock;
    }

    public void setMetaData(List<MetaDatum> metaData) {
        this.metaData = metaData;
    }

    public void setMenuOrder(Integer menuOrder) {
        this.menuOrder = menuOrder;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnSale(Boolean onSale) {
        this.onSale = onSale;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceHtml(String priceHtml) {
        this.priceHtml = priceHtml;
    }

    /**
     * Held as plain text and returned unchanged by getProductDelivery.
     */
    public void setProductDelivery(String productDelivery) {
        this.productDelivery = productDelivery;
    }

    public void setPurchasable(Boolean purchasable) {
        this.purchasable = purchasable;
    }

    public void setPurchaseNote(String purchaseNote) {
        this.purchaseNote = purchaseNote;
    }

    public void setRatingCount(Integer ratingCount) {
        this.ratingCount = ratingCount;
    }

    /**
     * Stores the text as given with no format or range check, so a sale price above the regular
     * price is not rejected.
     */
    public void setRegularPrice(String regularPrice) {
        this.regularPrice = regularPrice;
    }

    public void setReviewsAllowed(Boolean reviewsAllowed) {
        this.reviewsAllowed = reviewsAllowed;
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

    public void setShippingRequired(Boolean shippingRequired) {
        this.shippingRequired = shippingRequired;
    }

    public void setShippingTaxable(Boolean shippingTaxable) {
        this.shippingTaxable = shippingTaxable;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setSoldIndividually(Boolean soldIndividually) {
        this.soldIndividually = soldIndividually;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Accepts null, which getStockQuantity then returns unchanged.
     */
    public void setStockQuantity(Integer stockQuantity) {
        this.stockQuantity = stockQuantity;
    }

    public void setTaxStatus(String taxStatus) {
        this.taxStatus = taxStatus;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Keeps the caller's list reference; the Variation objects are not copied.
     */
    public void setVariations(List<Variation> variations) {
        this.variations = variations;
    }

    public void setVirtual(Boolean virtual) {
        this.virtual = virtual;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
