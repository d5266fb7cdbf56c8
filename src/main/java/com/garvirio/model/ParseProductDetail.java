/*
 * Turns a product JSON object into a ProductDetail. getProductDetails copies each scalar key that
 * checkValueExist finds present and non-null. It then passes the images, variations and meta_data
 * arrays to setImages, setVariation and setMetaData, which build lists and store them on the same
 * ProductDetail. setVariation in turn calls setAttributes for each variation's attributes. Each
 * method catches and logs its own exceptions, so one bad value stops the rest of that method but
 * still yields a partly filled result. The class has no fields and keeps no state between calls.
 */
package com.garvirio.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseProductDetail {

    /**
     * True only when the key exists and holds something other than JSON null. An explicit null
     * such as {"sku": null} counts as missing, so callers skip the setter and the default stays.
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
     * Always returns a ProductDetail, never null; a null productObj gives one with only its
     * defaults. Keys are read in the fixed order below, each guarded by checkValueExist, so absent
     * or null keys keep their defaults. The first value of the wrong type, such as
     * "stock_quantity": "many", throws. The catch logs it, and every key after that one stays
     * unset, including images, variations and meta_data.
     */
    public ProductDetail getProductDetails(JSONObject productObj) {
        ProductDetail productDetails = new ProductDetail();

        if (productObj != null) {
            try {


                // getInt takes a number or a numeric string, so "id": "12" sets 12 while "abc"
                // throws.
                if (checkValueExist(productObj, "id"))
                    productDetails.setId(productObj.getInt("id"));

                if (checkValueExist(productObj, "name"))
                    productDetails.setName(productObj.getString("name"));

                if (checkValueExist(productObj, "slug"))
                    productDetails.setSlug(productObj.getString("slug"));

                if (checkValueExist(productObj, "permalink"))
                    productDetails.setPermalink(productObj.getString("permalink"));
                if (checkValueExist(productObj, "date_created"))
                    productDetails.setDateCreated(productObj.getString("date_created"));
                if (checkValueExist(productObj, "date_created_gmt"))
                    productDetails.setDateCreatedGmt(productObj.getString("date_created_gmt"));

                if (checkValueExist(productObj, "date_modified"))
                    productDetails.setDateModified(productObj.getString("date_modified"));
                if (checkValueExist(productObj, "date_modified_gmt"))
                    productDetails.setDateModifiedGmt(productObj.getString("date_modified_gmt"));


                if (checkValueExist(productObj, "type"))
                    productDetails.setType(productObj.getString("type"));


                if (checkValueExist(productObj, "status"))
                    productDetails.setStatus(productObj.getString("status"));
                // getBoolean takes true/false or the strings "true"/"false" in any case. A 1 or 0
                // throws, and the remaining keys are skipped.
                if (checkValueExist(productObj, "featured"))
                    productDetails.setFeatured(productObj.getBoolean("featured"));
                if (checkValueExist(productObj, "catalog_visibility"))
                    productDetails.setCatalogVisibility(productObj.getString("catalog_visibility"));

                if (checkValueExist(productObj, "description"))
                    productDetails.setDescription(productObj.getString("description"));

                if (checkValueExist(productObj, "short_description"))
                    productDetails.setShortDescription(productObj.getString("short_description"));


                if (checkValueExist(productObj, "sku"))
                    productDetails.setSku(productObj.getString("sku"));
                // prices
                if (checkValueExist(productObj, "price"))
                    productDetails.setPrice(productObj.getString("price"));
                // All three prices stay strings as sent, such as "19.99" or "", with no numeric
                // parsing. A price sent as an unquoted number is stored as its text.
                if (checkValueExist(productObj, "regular_price"))
                    productDetails.setRegularPrice(productObj.getString("regular_price"));
                if (checkValueExist(productObj, "sale_price"))
                    productDetails.setSalePrice(productObj.getString("sale_price"));

                if (checkValueExist(productObj, "date_on_sale_from"))
                    productDetails.setDateOnSaleFrom(productObj.getString("date_on_sale_from"));
                if (checkValueExist(productObj, "date_on_sale_from_gmt"))
                    productDetails.setDateOnSaleFromGmt(productObj.getString("date_on_sale_from_gmt"));

                if (checkValueExist(productObj, "date_on_sale_to"))
                    productDetails.setDateOnSaleTo(productObj.getString("date_on_sale_to"));
                if (checkValueExist(productObj, "date_on_sale_to_gmt"))
                    productDetails.setDateOnSaleToGmt(productObj.getString("date_on_sale_to_gmt"));
    //price_html

                if (checkValueExist(productObj, "price_html"))
                    productDetails.setPriceHtml(productObj.getString("price_html"));

                if (checkValueExist(productObj, "on_sale"))
                    productDetails.setOnSale(productObj.getBoolean("on_sale"));

                if (checkValueExist(productObj, "purchasable"))
                    productDetails.setPurchasable(productObj.getBoolean("purchasable"));
                //virtual
                if (checkValueExist(productObj, "virtual"))
                    productDetails.setVirtual(productObj.getBoolean("virtual"));
                //downloadable
                if (checkValueExist(productObj, "downloadable"))
                    productDetails.setDownloadable(productObj.getBoolean("downloadable"));
                //download_limit
                if (checkValueExist(productObj, "download_limit"))
                    productDetails.setDownloadLimit(productObj.getInt("download_limit"));
                //download_expiry
                if (checkValueExist(productObj, "download_expiry"))
                    productDetails.setDownloadExpiry(productObj.getInt("download_expiry"));
                //external_url
                if (checkValueExist(productObj, "external_url"))
                    productDetails.setExternalUrl(productObj.getString("external_url"));
                //button_text
                if (checkValueExist(productObj, "button_text"))
                    productDetails.setButtonText(productObj.getString("button_text"));
                //tax_status
                if (checkValueExist(productObj, "tax_status"))
                    productDetails.setTaxStatus(productObj.getString("tax_status"));
                //manage_stock
                if (checkValueExist(productObj, "manage_stock"))
                    productDetails.setManageStock(productObj.getBoolean("manage_stock"));
                //stock_quantity
                if (checkValueExist(productObj, "stock_quantity"))
                    productDetails.setStockQuantity(productObj.getInt("stock_quantity"));
                //in_stock
                if (checkValueExist(productObj, "in_stock"))
                    productDetails.setInStock(productObj.getBoolean("in_stock"));
                //backorders
                if (checkValueExist(productObj, "backorders"))
                    productDetails.setBackorders(productObj.getString("backorders"));
                //backorders_allowed
                if (checkValueExist(productObj, "backorders_allowed"))
                    productDetails.setBackordersAllowed(productObj.getBoolean("backorders_allowed"));
                //backordered
                if (checkValueExist(productObj, "backordered"))
                    productDetails.setBackordered(productObj.getBoolean("backordered"));
                //sold_individually
                if (checkValueExist(productObj, "sold_individually"))
                    productDetails.setSoldIndividually(productObj.getBoolean("sold_individually"));
                //weight
                if (checkValueExist(productObj, "weight"))
                    productDetails.setWeight(productObj.getString("weight"));
                //shipping_required
                if (checkValueExist(productObj, "shipping_required"))
                    productDetails.setShippingRequired(productObj.getBoolean("shipping_required"));
                //shipping_taxable
                if (checkValueExist(productObj, "shipping_taxable"))
                    productDetails.setShippingTaxable(productObj.getBoolean("shipping_taxable"));
                //shipping_class
                if (checkValueExist(productObj, "shipping_class"))
                    productDetails.setShippingClass(productObj.getString("shipping_class"));
                //shipping_class_id
                if (checkValueExist(productObj, "shipping_class_id"))
                    productDetails.setShippingClassId(productObj.getInt("shipping_class_id"));
                //reviews_allowed
                if (checkValueExist(productObj, "reviews_allowed"))
                    productDetails.setReviewsAllowed(productObj.getBoolean("reviews_allowed"));
                //average_rating
                if (checkValueExist(productObj, "average_rating"))
                    productDetails.setAverageRating(productObj.getString("average_rating"));
                //rating_count
                if (checkValueExist(productObj, "rating_count"))
                    productDetails.setRatingCount(productObj.getInt("rating_count"));
                //parent_id
                if (checkValueExist(productObj, "parent_id"))
                    productDetails.setParentId(productObj.getInt("parent_id"));
                //purchase_note
                if (checkValueExist(productObj, "purchase_note"))
                    productDetails.setPurchaseNote(productObj.getString("purchase_note"));
                //menu_order
                if (checkValueExist(productObj, "menu_order"))
                    productDetails.setMenuOrder(productObj.getInt("menu_order"));
                //author_id
                if (checkValueExist(productObj, "author_id"))
                    productDetails.setAuthorId(productObj.getString("author_id"));
                //author_name

                if (checkValueExist(productObj, "author_name"))
                    productDetails.setAuthorName(productObj.getString("author_name"));

                // The images, variations and meta_data arrays are read last, in that order.
                // getJSONArray throws if a key holds something other than an array, which skips
                // the arrays after it. A failure inside setImages, setVariation or setMetaData is
                // caught there and does not stop the next one.
                if (checkValueExist(productObj, "product_delivery"))
                    productDetails.setProductDelivery(productObj.getString("product_delivery"));

                // images
                if (checkValueExist(productObj, "images"))
                    setImages(productDetails, productObj.getJSONArray("images"));
                // Variations

                if (checkValueExist(productObj, "variations"))
                    setVariation(productDetails, productObj.getJSONArray("variations"));
                //meta_data

                if (checkValueExist(productObj, "meta_data"))
                    setMetaData(productDetails, productObj.getJSONArray("meta_data"));
            } catch (Exception ex) {
                // Only the message is logged; the partly filled productDetails is still returned
                // below.
                Log.v("@@@", " exception " + ex.getMessage());
            }
        }

        return productDetails;
    }


    /**
     * Builds and returns the attribute list without storing it; setVariation stores it. An entry
     * with a non-null "options" array expands into one Atrribute per option, each copying the
     * entry's id and name. For example, {"id":3,"name":"Size","options":["S","M"]} gives (3, Size,
     * S) and (3, Size, M). An entry without options gives a single Atrribute from its "option"
     * key. A failure stops the loop, and the attributes built so far are returned.
     */
    public List<Atrribute> setAttributes(JSONArray attributes) {
        List<Atrribute> attributeList = new ArrayList<>();

        try {

            for (int i = 0; i < attributes.length(); i++) {
                JSONObject attribute = attributes.getJSONObject(i);
                if (checkValueExist(attribute, "options")) {
                    // one attribute entry per option value
                    JSONArray array = attribute.getJSONArray("options");
                    if (array != null) {
                        // An empty options array adds nothing for that entry, whereas a missing or
                        // null options key still adds one Atrribute.
                        if (array.length() > 0) {
                            for (int k = 0; k < array.length(); k++) {
                                String value = array.getString(k);
                                Atrribute attributeObj = new Atrribute();
                                if (checkValueExist(attribute, "id"))
                                    attributeObj.setId(attribute.getInt("id"));
                                if (checkValueExist(attribute, "name"))
                                    attributeObj.setName(attribute.getString("name"));
                                attributeObj.setOption(value);
                                attributeList.add(attributeObj);
                            }
                        }
                    }

                } else {
                    Atrribute attributeObj = new Atrribute();
                    if (checkValueExist(attribute, "id"))
                        attributeObj.setId(attribute.getInt("id"));
                    if (checkValueExist(attribute, "name"))
                        attributeObj.setName(attribute.getString("name"));
                    if (checkValueExist(attribute, "option"))
                        attributeObj.setOption(attribute.getString("option"));
                    attributeList.add(attributeObj);
                }
                // optString returns "" for a missing key instead of throwing, so this log line
                // cannot abort the loop.
                Log.v("@@@", "(" + i + ") Image Url  : " + attribute.optString("src"));
            }


        } catch (Exception ex) {
            Log.v("@@@", " exception " + ex.getMessage());
        }

        return attributeList;
    }

    /**
     * Unlike the other list builders, every image key is required: src, id, position and name are
     * read without checkValueExist, so a missing one throws. The loop then stops and only earlier
     * images are kept. With three images where the second lacks "position", the list holds just
     * the first.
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

        // Runs after the try, so productDetail always receives a list, possibly empty or cut
        // short.
        productDetail.setImages(imagesList);
    }


    /**
     * Each array element becomes one MetaDatum. id, key and value are optional, and missing or
     * null ones keep the MetaDatum defaults, so an entry with none of them still adds an empty
     * item. value is read with getString, so a number or nested object is stored as its JSON text;
     * for example {"a":1} becomes the string {"a":1}. An element that is not a JSON object throws
     * and ends the loop with the items built so far.
     */
    public void setMetaData(ProductDetail productDetail, JSONArray metaObjects) {
        List<MetaDatum> metaDataList = new ArrayList<>();

        Log.v("@@@@#@", " setVariation " + metaObjects.toString());
        try {

            for (int i = 0; i < metaObjects.length(); i++) {
                JSONObject metaObj = metaObjects.getJSONObject(i);
                MetaDatum metaDatum = new MetaDatum();
                if (checkValueExist(metaObj, "id")) {
                    metaDatum.setId(metaObj.getInt("id"));
                }
                if (checkValueExist(metaObj, "key")) {
                    metaDatum.setKey(metaObj.getString("key"));
                }
                if (checkValueExist(metaObj, "value")) {
                    metaDatum.setValue(metaObj.getString("value"));
                }

                metaDataList.add(metaDatum);
            }


        } catch (Exception ex) {
            Log.v("@@@", " exception " + ex.getMessage());
        }
        productDetail.setMetaData(metaDataList);
    }


    /**
     * Builds one Variation per array element with optional id, prices and attributes, then stores
     * the list on productDetail. Prices stay strings, as in getProductDetails. An element that is
     * not a JSON object, or an id that is not an integer, throws and ends the loop with the
     * variations built so far.
     */
    public void setVariation(ProductDetail productDetail, JSONArray variations) {
        List<Variation> variationList = new ArrayList<>();

        Log.v("@@@@#@", " setVariation " + variations.toString());
        try {

            for (int i = 0; i < variations.length(); i++) {
                JSONObject variationObj = variations.getJSONObject(i);
                Variation variation = new Variation();
                if (checkValueExist(variationObj, "id")) {
                    variation.setId(variationObj.getInt("id"));
                }
                if (checkValueExist(variationObj, "price")) {
                    variation.setPrice(variationObj.getString("price"));
                }
                if (checkValueExist(variationObj, "sale_price")) {
                    variation.setSalePrice(variationObj.getString("sale_price"));
                }
                if (checkValueExist(variationObj, "regular_price")) {
                    variation.setRegularPrice(variationObj.getString("regular_price"));
                }
                if (checkValueExist(variationObj, "attributes")) {
                    // setAttributes catches its own errors and returns what it built, so a bad
                    // attribute never aborts this loop. Only an attributes value that is not an
                    // array throws here.
                    variation.setAttributes(setAttributes(variationObj.getJSONArray("attributes")));
                }

                // Added even when none of the keys were present, so every element read before a
                // failure yields one Variation.
                variationList.add(variation);
            }


        } catch (Exception ex) {
            Log.v("@@@", " exception " + ex.getMessage());
        }
        // Set after the try, so productDetail always gets a list, possibly empty.
        productDetail.setVariations(variationList);
    }
}
