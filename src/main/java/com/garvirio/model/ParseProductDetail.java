package com.garvirio.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns product JSON into a ProductDetail with its image, variation, attribute and meta-data
 * lists. Parse errors are logged and swallowed. Each method keeps whatever it built before the
 * failure.
 */
public class ParseProductDetail {

    /**
     * True only when the key exists and is not JSON null. has() alone is true for an explicit
     * null, and getInt or getBoolean would then throw.
     */
    public boolean checkValueExist(JSONObject dataItem, String colName) {

        if (dataItem.has(colName)) {
            if (!dataItem.isNull(colName)) {
                return true;

            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A null input returns an empty ProductDetail. Keys are read in order, and the first getter
     * that throws ends the whole try. Examples are "id" sent as non-numeric text or a boolean key
     * sent as "yes". Every later key then stays unset, including images, variations and meta_data.
     */
    public ProductDetail getProductDetails(JSONObject orderObj) {
        ProductDetail productDetails = new ProductDetail();

        if (orderObj != null) {
            try {


                if (checkValueExist(orderObj, "id"))
                    productDetails.setId(orderObj.getInt("id"));

                if (checkValueExist(orderObj, "name"))
                    productDetails.setName(orderObj.getString("name"));

                if (checkValueExist(orderObj, "slug"))
                    productDetails.setSlug(orderObj.getString("slug"));

                if (checkValueExist(orderObj, "permalink"))
                    productDetails.setPermalink(orderObj.getString("permalink"));
                // Dates are stored as the strings sent, with no parsing or time-zone handling.
                if (checkValueExist(orderObj, "date_created"))
                    productDetails.setDateCreated(orderObj.getString("date_created"));
                if (checkValueExist(orderObj, "date_created_gmt"))
                    productDetails.setDateCreatedGmt(orderObj.getString("date_created_gmt"));

                if (checkValueExist(orderObj, "date_modified"))
                    productDetails.setDateModified(orderObj.getString("date_modified"));
                if (checkValueExist(orderObj, "date_modified_gmt"))
                    productDetails.setDateModifiedGmt(orderObj.getString("date_modified_gmt"));


                if (checkValueExist(orderObj, "type"))
                    productDetails.setType(orderObj.getString("type"));


                if (checkValueExist(orderObj, "status"))
                    productDetails.setStatus(orderObj.getString("status"));
                if (checkValueExist(orderObj, "featured"))
                    productDetails.setFeatured(orderObj.getBoolean("featured"));
                if (checkValueExist(orderObj, "catalog_visibility"))
                    productDetails.setCatalogVisibility(orderObj.getString("catalog_visibility"));

                if (checkValueExist(orderObj, "description"))
                    productDetails.setDescription(orderObj.getString("description"));

                if (checkValueExist(orderObj, "short_description"))
                    productDetails.setShortDescription(orderObj.getString("short_description"));


                if (checkValueExist(orderObj, "sku"))
                    productDetails.setSku(orderObj.getString("sku"));
                // prices
                if (checkValueExist(orderObj, "price"))
                    productDetails.setPrice(orderObj.getString("price"));
                // Prices are kept as strings as sent, so an empty sale price stays "" rather than
                // 0.
                if (checkValueExist(orderObj, "regular_price"))
                    productDetails.setRegularPrice(orderObj.getString("regular_price"));
                if (checkValueExist(orderObj, "sale_price"))
                    productDetails.setSalePrice(orderObj.getString("sale_price"));

                if (checkValueExist(orderObj, "date_on_sale_from"))
                    productDetails.setDateOnSaleFrom(orderObj.getString("date_on_sale_from"));
                if (checkValueExist(orderObj, "date_on_sale_from_gmt"))
                    productDetails.setDateOnSaleFromGmt(orderObj.getString("date_on_sale_from_gmt"));

                if (checkValueExist(orderObj, "date_on_sale_to"))
                    productDetails.setDateOnSaleTo(orderObj.getString("date_on_sale_to"));
                if (checkValueExist(orderObj, "date_on_sale_to_gmt"))
                    productDetails.setDateOnSaleToGmt(orderObj.getString("date_on_sale_to_gmt"));
    //price_html

                if (checkValueExist(orderObj, "price_html"))
                    productDetails.setPriceHtml(orderObj.getString("price_html"));

                // getBoolean accepts true/false or the strings "true"/"false" in any case;
                // anything else throws.
                if (checkValueExist(orderObj, "on_sale"))
                    productDetails.setOnSale(orderObj.getBoolean("on_sale"));

                if (checkValueExist(orderObj, "purchasable"))
                    productDetails.setPurchasable(orderObj.getBoolean("purchasable"));
                //virtual
                if (checkValueExist(orderObj, "virtual"))
                    productDetails.setVirtual(orderObj.getBoolean("virtual"));
                //downloadable
                if (checkValueExist(orderObj, "downloadable"))
                    productDetails.setDownloadable(orderObj.getBoolean("downloadable"));
                //download_limit
                if (checkValueExist(orderObj, "download_limit"))
                    productDetails.setDownloadLimit(orderObj.getInt("download_limit"));
                //download_expiry
                if (checkValueExist(orderObj, "download_expiry"))
                    productDetails.setDownloadExpiry(orderObj.getInt("download_expiry"));
                //external_url
                if (checkValueExist(orderObj, "external_url"))
                    productDetails.setExternalUrl(orderObj.getString("external_url"));
                //button_text
                if (checkValueExist(orderObj, "button_text"))
                    productDetails.setButtonText(orderObj.getString("button_text"));
                //tax_status
                if (checkValueExist(orderObj, "tax_status"))
                    productDetails.setTaxStatus(orderObj.getString("tax_status"));
                //manage_stock
                if (checkValueExist(orderObj, "manage_stock"))
                    productDetails.setManageStock(orderObj.getBoolean("manage_stock"));
                //stock_quantity
                if (checkValueExist(orderObj, "stock_quantity"))
                    productDetails.setStockQuantity(orderObj.getInt("stock_quantity"));
                //in_stock
                if (checkValueExist(orderObj, "in_stock"))
                    productDetails.setInStock(orderObj.getBoolean("in_stock"));
                //backorders
                if (checkValueExist(orderObj, "backorders"))
                    productDetails.setBackorders(orderObj.getString("backorders"));
                //backorders_allowed
                if (checkValueExist(orderObj, "backorders_allowed"))
                    productDetails.setBackordersAllowed(orderObj.getBoolean("backorders_allowed"));
                //backordered
                if (checkValueExist(orderObj, "backordered"))
                    productDetails.setBackordered(orderObj.getBoolean("backordered"));
                //sold_individually
                if (checkValueExist(orderObj, "sold_individually"))
                    productDetails.setSoldIndividually(orderObj.getBoolean("sold_individually"));
                //weight
                if (checkValueExist(orderObj, "weight"))
                    productDetails.setWeight(orderObj.getString("weight"));
                //shipping_required
                if (checkValueExist(orderObj, "shipping_required"))
                    productDetails.setShippingRequired(orderObj.getBoolean("shipping_required"));
                //shipping_taxable
                if (checkValueExist(orderObj, "shipping_taxable"))
                    productDetails.setShippingTaxable(orderObj.getBoolean("shipping_taxable"));
                //shipping_class
                if (checkValueExist(orderObj, "shipping_class"))
                    productDetails.setShippingClass(orderObj.getString("shipping_class"));
                //shipping_class_id
                if (checkValueExist(orderObj, "shipping_class_id"))
                    productDetails.setShippingClassId(orderObj.getInt("shipping_class_id"));
                //reviews_allowed
                if (checkValueExist(orderObj, "reviews_allowed"))
                    productDetails.setReviewsAllowed(orderObj.getBoolean("reviews_allowed"));
                //average_rating
                if (checkValueExist(orderObj, "average_rating"))
                    productDetails.setAverageRating(orderObj.getString("average_rating"));
                //rating_count
                if (checkValueExist(orderObj, "rating_count"))
                    productDetails.setRatingCount(orderObj.getInt("rating_count"));
                //parent_id
                if (checkValueExist(orderObj, "parent_id"))
                    productDetails.setParentId(orderObj.getInt("parent_id"));
                //purchase_note
                if (checkValueExist(orderObj, "purchase_note"))
                    productDetails.setPurchaseNote(orderObj.getString("purchase_note"));
                //menu_order
                if (checkValueExist(orderObj, "menu_order"))
                    productDetails.setMenuOrder(orderObj.getInt("menu_order"));
                //author_id
                if (checkValueExist(orderObj, "author_id"))
                    productDetails.setAuthorId(orderObj.getString("author_id"));
                //author_name

                if (checkValueExist(orderObj, "author_name"))
                    productDetails.setAuthorName(orderObj.getString("author_name"));

                if (checkValueExist(orderObj, "product_delivery"))
                    productDetails.setProductDelivery(orderObj.getString("product_delivery"));

                // images
                if (checkValueExist(orderObj, "images"))
                    setImages(productDetails, orderObj.getJSONArray("images"));
                // Variations

                if (checkValueExist(orderObj, "variations"))
                    setVariation(productDetails, orderObj.getJSONArray("variations"));
                //meta_data

                if (checkValueExist(orderObj, "meta_data"))
                    setMetaData(productDetails, orderObj.getJSONArray("meta_data"));
            } catch (Exception ex) {
                // Only the message is logged, and the partly filled productDetails is still
                // returned.
                Log.v("@@@", " exception " + ex.getMessage());
            }
        }

        return productDetails;
    }


    /**
     * Flattens attribute objects. An entry with an "options" array yields one Atrribute per
     * option, each repeating the entry's id and name. An entry without it yields one Atrribute
     * holding its single "option". For example, {id:3, name:"Size", options:["S","M"]} gives (3,
     * Size, S) and (3, Size, M).
     */
    public List<Atrribute> setAttributes(JSONArray images) {
        List<Atrribute> imagesList = new ArrayList<>();

        try {

            for (int i = 0; i < images.length(); i++) {
                JSONObject image = images.getJSONObject(i);
                if (checkValueExist(image, "options")) {
                    // one attribute entry per option value
                    JSONArray array = image.getJSONArray("options");
                    if (array != null) {
                        // An empty options array adds nothing for that entry, not even its id and
                        // name.
                        if (array.length() > 0) {
                            for (int k = 0; k < array.length(); k++) {
                                String value = array.getString(k);
                                Atrribute imageObj = new Atrribute();
                                if (checkValueExist(image, "id"))
                                    imageObj.setId(image.getInt("id"));
                                if (checkValueExist(image, "name"))
                                    imageObj.setName(image.getString("name"));
                                imageObj.setOption(value);
                                imagesList.add(imageObj);
                            }
                        }
                    }

                } else {
                    Atrribute imageObj = new Atrribute();
                    if (checkValueExist(image, "id"))
                        imageObj.setId(image.getInt("id"));
                    if (checkValueExist(image, "name"))
                        imageObj.setName(image.getString("name"));
                    if (checkValueExist(image, "option"))
                        imageObj.setOption(image.getString("option"));
                    imagesList.add(imageObj);
                }
                // optString returns "" when "src" is absent, so this log line never throws.
                Log.v("@@@", "(" + i + ") Image Url  : " + image.optString("src"));
            }


        } catch (Exception ex) {
            Log.v("@@@", " exception " + ex.getMessage());
        }

        return imagesList;
    }

    /**
     * Unlike the other parsers, every key here is required. A missing or null src, id, position or
     * name throws and ends the loop. The images read before that are still stored.
     */
    public void setImages(ProductDetail productDetail, JSONArray images) {
        List<Image> imagesList = new ArrayList<>();

        try {

            for (int i = 0; i < images.length(); i++) {
                JSONObject image = images.getJSONObject(i);
                Image imageObj = new Image();
                imageObj.setSrc(image.getString("src"));
                imageObj.setId(image.getInt("id"));
                imageObj.setPosition(image.getInt("position"));
                imageObj.setName(image.getString("name"));
                imagesList.add(imageObj);
                Log.v("@@@", "(" + i + ") Image Url  : " + image.getString("src"));
            }


        } catch (Exception ex) {
            Log.v("@@@", " exception " + ex.getMessage());
        }

        // Runs after the catch, so the ProductDetail always gets a list, possibly empty or
        // partial.
        productDetail.setImages(imagesList);
    }


    /**
     * One MetaDatum per entry. Missing id, key or value leave that field at its default.
     */
    public void setMetaData(ProductDetail productDetail, JSONArray metaOBjects) {
        List<MetaDatum> vairationList = new ArrayList<>();

        Log.v("@@@@#@", " setVariation " + metaOBjects.toString());
        try {

            for (int i = 0; i < metaOBjects.length(); i++) {
                JSONObject variationObj = metaOBjects.getJSONObject(i);
                MetaDatum metaDatum = new MetaDatum();
                if (checkValueExist(variationObj, "id")) {
                    metaDatum.setId(variationObj.getInt("id"));
                }
                if (checkValueExist(variationObj, "key")) {
                    metaDatum.setKey(variationObj.getString("key"));
                }
                if (checkValueExist(variationObj, "value")) {
                    metaDatum.setValue(variationObj.getString("value"));
                }

                // Added even when the entry had none of id, key or value.
                vairationList.add(metaDatum);
            }


        } catch (Exception ex) {
            Log.v("@@@", " exception " + ex.getMessage());
        }
        productDetail.setMetaData(vairationList);
    }


    /**
     * Builds one Variation per entry. A missing price key leaves that price unset rather than
     * failing.
     */
    public void setVariation(ProductDetail productDetail, JSONArray variations) {
        List<com.garvirio.model.Variation> vairationList = new ArrayList<>();

        Log.v("@@@@#@", " setVariation " + variations.toString());
        try {

            for (int i = 0; i < variations.length(); i++) {
                JSONObject variationObj = variations.getJSONObject(i);
                com.garvirio.model.Variation vairation = new com.garvirio.model.Variation();
                if (checkValueExist(variationObj, "id")) {
                    vairation.setId(variationObj.getInt("id"));
                }
                if (checkValueExist(variationObj, "price")) {
                    vairation.setPrice(variationObj.getString("price"));
                }
                if (checkValueExist(variationObj, "sale_price")) {
                    vairation.setSalePrice(variationObj.getString("sale_price"));
                }
                if (checkValueExist(variationObj, "regular_price")) {
                    vairation.setRegularPrice(variationObj.getString("regular_price"));
                }
                if (checkValueExist(variationObj, "attributes")) {
                    // setAttributes catches its own errors, so a bad attribute array shortens that
                    // list but does not stop this loop.
                    vairation.setAttributes(setAttributes(variationObj.getJSONArray("attributes")));
                }

                vairationList.add(vairation);
            }


        } catch (Exception ex) {
            Log.v("@@@", " exception " + ex.getMessage());
        }
        // Always set after the loop, even when it is empty or stopped early.
        productDetail.setVariations(vairationList);
    }
}
