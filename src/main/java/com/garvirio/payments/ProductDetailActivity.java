/*
 * Shows one product fetched from the web service and lets the shopper pick a size and color, set a
 * quantity, add the item to the server-side cart or go straight to checkout with it. onCreate
 * reads the product id and starts the detail request; productDetailCallback parses the reply into
 * productDetail, and bindProductDetail fills the views and builds the size list and color spinner.
 * The chosen size, color and quantity are held in fields that addToCart, submitCart and the
 * buy-now branch of onClick read to build the request or CartModel. The cart lines returned by
 * fetchCartItems (cartItems, cartCount) are shared state: addToCart searches them to choose
 * between an update and an add, and the cart button only opens the cart while cartCount is above
 * zero.
 */
package com.garvirio.payments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.garvirio.R;
import com.garvirio.adapters.listeners.ItemClickListener;
import com.garvirio.adapters.listeners.ItemCountListener;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.browser.SelectDesignerActivity;
import com.garvirio.firebase.AnalyticsEvents;
import com.garvirio.model.Atrribute;
import com.garvirio.model.BrowserLoginModel;
import com.garvirio.model.CartModel;
import com.garvirio.model.MetaDatum;
import com.garvirio.model.ParseProductDetail;
import com.garvirio.model.ProductColor;
import com.garvirio.model.ProductDetail;
import com.garvirio.model.ProductSize;
import com.garvirio.model.ProductSizeCallBack;
import com.garvirio.model.UserLoginModel;
import com.garvirio.model.Variation;
import com.garvirio.ui.activity.BaseActivity;
import com.garvirio.ui.activity.ChatActivity;
import com.garvirio.util2.AppUtils;
import com.garvirio.storage.AppPreferences;
import com.loopj.android.http.RequestParams;
import com.smarteist.autoimageslider.SliderView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the click listener for the back, cart, zoom, quantity and purchase views, so one
 * switch in onClick handles them; onItemClick opens the designer picker.
 */
public class ProductDetailActivity extends BaseActivity implements ItemCountListener, View.OnClickListener, ItemClickListener {

    private ImageView zoomImageButton;
    private TextView productTitle;
    private TextView designerName;
    private TextView regularPriceView;
    private TextView salePriceView;
    private TextView quantityDecrease;
    private TextView quantityView;
    private TextView quantityIncrease;
    private TextView taxView;
    private TextView descriptionView;
    private TextView deliveryView;
    private TextView cartItemCountView;
    private TextView refundView;
    private TextView addToCartButton;
    private TextView buyNowButton;
    private FrameLayout contentFrame;
    private LinearLayout colorLayout;
    private LinearLayout sizeLayout;
    private LinearLayout refundLayout;
    private Spinner colorSpinner;
    /**
     * Shared singleton set in onCreate; its categoryId is written from the launching intent and
     * read again when the buy-now intent is built.
     */
    private UserLoginModel userLoginModel;
    private ProgressBar progressBar;
    SliderView imageSlider;

    RecyclerView sizeRecycler;
    private SizeAdapter sizeAdapter;

    LinearLayout detailsLayout;

    LinearLayout descriptionLayout;

    LinearLayout footerLayout;

    TextView noDataView;

    ImageView chatButton;

    private ImageView backButton;
    private ImageView cartButton;
    /**
     * Starts as an empty model so handlers that read it before the detail request finishes do not
     * touch a null reference; productDetailCallback replaces it with the parsed product.
     */
    private ProductDetail productDetail = new ProductDetail();

    /**
     * Sent to the designer picker as the "filterType" extra; nothing in this class changes it from
     * 0.
     */
    int filterType = 0;
    int productId = 0;
    /**
     * Index of the image to open in the full-screen slider, sent as "selected_position" and read
     * back from the slider's result under the same key.
     */
    int selectedPosition = 0;

    /**
     * Quantity the shopper has chosen; the plus and minus handlers keep it at 1 or more, and it is
     * added to an existing cart line's quantity rather than replacing it.
     */
    int quantity = 1;

    /**
     * Both stay null until a size is preselected by setupSizeList or a color is picked in the
     * spinner; null means that attribute is left out of the cart request.
     */
    ProductSize selectedSize = null;
    ProductColor selectedColor = null;

    List<ProductSize> sizeList = new ArrayList<>();
    List<ProductColor> colorList = new ArrayList<>();

    /**
     * Maps each color option string to one ProductColor, so the spinner shows one entry per
     * distinct option even when several variations share a color.
     */
    HashMap<String, ProductColor> colorMap = new HashMap<>();

    /**
     * Browser id from stored preferences, used as the cart's user id; it stays empty until
     * onResume or the detail callback finds a saved browser login.
     */
    private String userId = "";

    {
        new Variation();
    }

    /**
     * Lines of the server-side cart as last fetched; rebuilt by fetchCartCallback and searched by
     * addToCart.
     */
    private ArrayList<CartModel> cartItems = new ArrayList<>();
    /**
     * Number of cart lines shown on the badge; the cart button opens the cart screen only when
     * this is above zero.
     */
    int cartCount = 0;


    /**
     * Asks the service for one product by id; the reply is handled asynchronously by
     * productDetailCallback, which binds the views.
     */
    private void loadProductDetails(int productId) {

        RequestParams params = new RequestParams();
        params.put("product_id", productId);
        WebserviceManager.getInstance().sendRequest(ProductDetailActivity.this, params, WebserviceManager.ApiRequest.Get_Product_Details, productDetailCallback);

    }

    /**
     * Stores the count and shows it on the badge, or hides the badge (INVISIBLE keeps its space)
     * when the cart is empty; for example 3 shows "3" and 0 hides it.
     */
    private void updateCartBadge(int cartItemSize) {

        cartCount = cartItemSize;
        if (cartItemSize > 0) {
            cartItemCountView.setVisibility(View.VISIBLE);
            cartItemCountView.setText("" + cartItemSize);
        } else
            cartItemCountView.setVisibility(View.INVISIBLE);


        // Revealing the content frame here as well means the page appears once the cart fetch
        // returns, even if the detail reply did not reach its own reveal step.
        contentFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Looks for a cart line whose variation id matches the chosen color (with the chosen size)
     * first, then the chosen size. cartId and cartQuantity hold the last line examined, so they
     * are only passed on when a match was found. With no match, or an empty cart, a new line is
     * added.
     */
    private void addToCart() {

        if (cartItems != null && cartItems.size() > 0) {

            boolean isExist = false;
            String cartId = "";
            String cartQuantity = "";

            // Stops at the first matching line, so when two lines match, the earlier one in server
            // order is updated.
            for (int i = 0; i < cartItems.size(); i++) {

                CartModel cartModel = cartItems.get(i);
                cartId = cartModel.getCartid();
                cartQuantity = cartModel.getQty();

                // The color test uses variationFor, so a line matches only if it holds the
                // variation with both the chosen size and color; an empty size string is passed
                // when no size is chosen.
                if (selectedColor != null && variationFor(selectedSize == null ? "" : selectedSize.getOption(), selectedColor).equals(cartModel.getVariationID())) {
                    isExist = true;
                    break;
                } else if (selectedSize != null && String.valueOf(selectedSize.getVariationid()).equals(cartModel.getVariationID())) {
                    isExist = true;
                    break;
                }
            }

            if (!isExist)
                submitCart(null, null);
            else
                submitCart(cartId, cartQuantity);
        } else
            submitCart(null, null);

    }

    /**
     * Must run after setContentView, since every lookup reads the inflated product_details layout.
     */
    private void bindViews() {

        detailsLayout = findViewById(R.id.lnr_product_details_ui);
        descriptionLayout = findViewById(R.id.lnr_description);
        footerLayout = findViewById(R.id.lnr_button_footer);
        noDataView = findViewById(R.id.tv_no_date_found);
        chatButton = findViewById(R.id.fab_chat);
        cartButton = findViewById(R.id.iv_cart_button);
        zoomImageButton = findViewById(R.id.iv_zoom_image);
        backButton = findViewById(R.id.iv_Back);
        progressBar = findViewById(R.id.progressBar);
        imageSlider = findViewById(R.id.viewpagerproduct);
        productTitle = findViewById(R.id.tv_product_title);
        designerName = findViewById(R.id.tv_product_designer_name);
        regularPriceView = findViewById(R.id.tv_product_sar);
        salePriceView = findViewById(R.id.tv_product_sar_sale);
        taxView = findViewById(R.id.tv_inclusiveTax);
        quantityDecrease = findViewById(R.id.tv_qty_decrease);
        quantityView = findViewById(R.id.tv_qty);
        quantityIncrease = findViewById(R.id.tv_qty_increase);
        descriptionView = findViewById(R.id.tv_product_description);
        deliveryView = findViewById(R.id.tv_product_delivery);
        cartItemCountView = findViewById(R.id.tv_cart_item_count);
        refundView = findViewById(R.id.tv_product_refund);
        TextView termsLabel = findViewById(R.id.tv_return_n_refunds);
        colorLayout = findViewById(R.id.lnr_select_color);
        sizeLayout = findViewById(R.id.lnr_select_size);
        buyNowButton = findViewById(R.id.btn_buy_now);
        refundLayout = findViewById(R.id.lnr_refund);
        addToCartButton = findViewById(R.id.btn_add_to_cart);
        contentFrame = findViewById(R.id.frameLayout);
        sizeRecycler = findViewById(R.id.rv_product_size);
        colorSpinner = findViewById(R.id.spn_select_color);

        // The size chips scroll sideways; sizeAdapter gets its data later from setupSizeList.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this);
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        sizeRecycler.setLayoutManager(horizontalLayoutManager);
        sizeAdapter = new SizeAdapter();
        ColorAdapter colorAdapter = new ColorAdapter(getApplicationContext());
        sizeRecycler.setAdapter(sizeAdapter);
    }

    /**
     * Every view except the chat button routes through the onClick switch below, so a new button
     * must also get a case there.
     */
    private void setClickListeners() {
        backButton.setOnClickListener(this);
        cartButton.setOnClickListener(this);
        zoomImageButton.setOnClickListener(this);
        quantityDecrease.setOnClickListener(this);
        quantityIncrease.setOnClickListener(this);
        addToCartButton.setOnClickListener(this);
        buyNowButton.setOnClickListener(this);

        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent chatIntent = new Intent(ProductDetailActivity.this, ChatActivity.class);
                startActivity(chatIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result from the designer picker opened by onItemClick: a non-empty category closes this
        // screen.
        if (requestCode == SelectDesignerActivity.requestCode) {
            try {
                String category = data.getStringExtra(SelectDesignerActivity.extraCategoryKey);
                // A cancelled picker can return null data or no category; the NullPointerException
                // that follows is caught below and the screen stays open.
                if (!category.isEmpty()) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Request code 1 is the full-screen image slider opened from the zoom button or the slider
        // tap; it returns the last viewed image index.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                selectedPosition = data.getIntExtra("selected_position", 0);
                if (selectedPosition >= 0)
                    imageSlider.setScrollIndicators(selectedPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Cases match the ids wired in setClickListeners.
        switch (v.getId()) {
            case R.id.iv_Back:
                onBackPressed();
                break;
            case R.id.iv_cart_button:
                // cartCount comes from the last cart fetch, so right after opening, before that
                // fetch returns, the empty-cart alert shows even if the server cart has items.
                if (cartCount > 0) {
                    Intent intent = new Intent(ProductDetailActivity.this, CartActivity.class);
                    startActivity(intent);
                } else {
                    AppUtils.showAlertDialog(ProductDetailActivity.this, getString(R.string.app_name), getString(R.string.cart_empty), false);
                }

                break;
            case R.id.iv_zoom_image:
                // Same intent as the slider tap in setupImageSlider; the images list is cast to
                // Serializable to travel as an extra.
                Intent imageIntent = new Intent(ProductDetailActivity.this, ProductImageSliderActivity.class);
                imageIntent.putExtra("selected_position", selectedPosition);
                imageIntent.putExtra("price", productDetail.getRegularPrice());
                imageIntent.putExtra("desc", productDetail.getDescription());
                imageIntent.putExtra("product_details", (Serializable) productDetail.getImages());
                startActivityForResult(imageIntent, 1);
                overridePendingTransition(R.anim.fade_animation, R.anim.zoom_out);
                break;
            case R.id.tv_qty_decrease:

                // Keeps quantity at 1 or more: from 3 the count drops to 2, and from 1 the
                // tentative count is 0, so an alert shows instead.
                if (quantity >= 1) {
                    int tempCount = quantity - 1;
                    if (tempCount > 0) {
                        quantity = quantity - 1;
                        quantityView.setText("" + String.valueOf(quantity));
                    } else {
                        AppUtils.showAlertDialog(ProductDetailActivity.this, getString(R.string.app_name), getString(R.string.out_of_qty_warning), false);
                    }
                }

                break;
            case R.id.tv_qty_increase:

                // A null or zero stock count puts no cap on the quantity; with stock 3 and
                // quantity 3, 3 + 1 > 3 shows the out-of-stock alert and the quantity stays 3.
                if (productDetail != null) {

                    int stockQuantity = 0;
                    if (productDetail.getStockQuantity() != null)
                        stockQuantity = productDetail.getStockQuantity();

                    if (stockQuantity > 0 && quantity + 1 > stockQuantity)
                        AppUtils.showAlertDialog(ProductDetailActivity.this, getString(R.string.app_name), getString(R.string.out_of_stock_warning), false);
                    else {
                        quantity = quantity + 1;
                        quantityView.setText("" + String.valueOf(quantity));
                    }
                }

                break;
            case R.id.btn_add_to_cart:

                addToCart();

                break;

            case R.id.btn_buy_now:

                // Buy now skips the server cart: it builds one CartModel from the current choices
                // and hands it to the address screen.
                CartModel cartModel = new CartModel();

                String productColor = "";
                String productSize = "";
                String productPrice;

                String quantityString = "1";

                // Falls back to "1" when quantity is 0 or less, though the quantity buttons keep
                // it at 1 or more.
                if (quantity > 0)
                    quantityString = String.valueOf(quantity);

                String userID = "";
                String productId = "";
                String variationId = "";

                if (userId != null)
                    userID = userId;

                if (selectedSize != null) {
                    productSize = selectedSize.getOption();
                    variationId = selectedSize.getVariationid().toString();
                    productId = selectedSize.getProductid().toString();
                }

                // As in submitCart, a chosen color gives the variation that has both the chosen
                // size and color, and its product id replaces the size's.
                if (selectedColor != null) {
                    productColor = selectedColor.getOption();
                    variationId = variationFor(productSize, selectedColor);
                    productId = selectedColor.getProductid().toString();
                }

                // With no size or color chosen, the product's own id is used, and the variation id
                // stays empty.
                if (selectedColor == null && selectedSize == null) {
                    if (productDetail.getId() != null && productDetail.getId().toString() != null)
                        productId = productDetail.getId().toString();
                }

                productPrice = productDetail.getRegularPrice().toString();

                cartModel.setColor(productColor);
                cartModel.setSize(productSize);
                cartModel.setProductid(String.valueOf(productId));
                cartModel.setProduct_title(productDetail.getName());
                // Uses the first image as the line's thumbnail, so the product must have at least
                // one image or get(0) throws.
                cartModel.setImage(productDetail.getImages().get(0).getSrc());
                cartModel.setQty(quantityString);
                cartModel.setRegular_price(productPrice);
                cartModel.setVariationID(variationId);
                cartModel.setUserID(userID);


                Intent buyNowIntent = new Intent(ProductDetailActivity.this, AddressListActivity.class);
                buyNowIntent.putExtra("buynow_cart_item", cartModel);
                // categoryId was stored on the shared login model in onCreate from the launching
                // intent.
                buyNowIntent.putExtra("category_id", Integer.valueOf(userLoginModel.categoryId));
                startActivity(buyNowIntent);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Fetched before super.onCreate so the model is ready before any of this activity's own
        // setup runs.
        userLoginModel = UserLoginModel.getInstance();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_details);

        ButterKnife.bind(this);

        productId = getIntent().getIntExtra("product_id", 0);
        // Writes the category into the shared singleton; a missing extra stores 0.
        userLoginModel.categoryId = getIntent().getIntExtra("category_id", 0);

        Log.v("@@@", " product Id : " + String.valueOf(productId));

        // Views must be bound before listeners are attached and before the detail request starts,
        // since its callback writes to these views.
        bindViews();
        setClickListeners();
        loadProductDetails(productId);
        updateFirebaseStatus(AnalyticsEvents.ListingScreen.listing_country);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    public void onResume() {

        super.onResume();

        try {

            // Refreshes the cart each time the screen comes back, so the badge and cartItems
            // reflect changes made on other screens; any failure is only logged.
            BrowserLoginModel browserLoginModel = AppPreferences.getInstance(this).getBrowserLogin();

            if (browserLoginModel != null) {

                userId = browserLoginModel.browserId;

                fetchCartItems(userId);
            }

        } catch (Exception e) {
            Log.v("@@@", " exception " + e.getMessage());
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    public void setupImageSlider() {
        ImageSliderAdapter imageSliderAdapter = new ImageSliderAdapter(this, false);
        imageSliderAdapter.setImages(productDetail.getImages());
        imageSlider.setSliderAdapter(imageSliderAdapter);
        imageSlider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent imageIntent = new Intent(ProductDetailActivity.this, ProductImageSliderActivity.class);
                imageIntent.putExtra("selected_position", selectedPosition);
                imageIntent.putExtra("price", productDetail.getRegularPrice());
                imageIntent.putExtra("desc", productDetail.getDescription());
                imageIntent.putExtra("product_details", (Serializable) productDetail.getImages());
                startActivityForResult(imageIntent, 1);
                overridePendingTransition(R.anim.fade_animation, R.anim.zoom_out);

            }
        });
    }

    /**
     * Reply goes to fetchCartCallback, which rebuilds cartItems and the badge.
     */
    private void fetchCartItems(String userids) {

        RequestParams params = new RequestParams();
        params.put("userID", userids);
        WebserviceManager.getInstance().sendRequest(ProductDetailActivity.this, params, WebserviceManager.ApiRequest.Get_CART_ITEMS, fetchCartCallback);

    }

    @Override
    public void onItemClick(int position) {
        // The position is ignored; any item click opens the designer picker, and its result is
        // handled in onActivityResult.
        Intent intent = new Intent(ProductDetailActivity.this, SelectDesignerActivity.class);
        intent.putExtra("filterType", filterType);
        startActivityForResult(intent, SelectDesignerActivity.requestCode);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Shared by every add-to-cart request; on a reply carrying a "status" key, whatever its value,
     * the cart is fetched again so the badge and cartItems catch up.
     */
    private ResponseHandler addCartCallback = new ResponseHandler() {

        @Override
        public void onStart() {
            super.onStart();
            AppUtils.showProgressDialog(ProductDetailActivity.this);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onSuccess(String resultSet, WebserviceManager.ApiRequest apiRequest) {
            progressBar.setVisibility(View.GONE);

            try {
                JSONObject jsonObject = new JSONObject(resultSet);
                Log.v("@@@", " Result  : " + resultSet);

                // Unlike updateCartCallback, the value of status is not checked here.
                if (jsonObject.has("status")) {
                    fetchCartItems(userId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message, WebserviceManager.ApiRequest apiRequest) {
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Thin wrapper that sends the add request straight away.
     */
    private void queueAddToCart(String color, String productId, String qty, String size, String userIdString, String variationId) {

        sendAddCartRequest(color, productId, qty, size, userIdString, variationId);

    }

    /**
     * Thin wrapper that sends the update request straight away.
     */
    private void queueUpdateCart(String cartId, String color, String productId, String qty, String size, String userIdString, String variationId) {

        sendUpdateCartRequest(cartId, color, productId, qty, size, userIdString, variationId);

    }

    /**
     * Shows the inline progress bar, which addCartCallback hides on success or failure, then posts
     * the new cart line.
     */
    private void sendAddCartRequest(String color, String productId, String qty, String size, String userIdString, String variationId) {

        progressBar.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        params.put("userID", userIdString);
        params.put("productID", this.productId);
        params.put("productSize", size);
        params.put("productQty", qty);
        params.put("variationID", variationId);
        params.put("productColor", color);

        Log.v("@@@", " params " + params.toString());

        WebserviceManager.getInstance().sendRequest(ProductDetailActivity.this, params, WebserviceManager.ApiRequest.ADD_CART_ITEM, addCartCallback);


    }

    /**
     * True only when the key exists and is not JSON null, so missing or null fields leave the
     * matching CartModel setter uncalled.
     */
    private boolean hasJsonField(JSONObject jsonObject, String key) {
        if (jsonObject.has(key) && !jsonObject.isNull(key))
            return true;
        else
            return false;
    }

    /**
     * Fills every product view from the parsed model and rebuilds the size and color choices;
     * called from productDetailCallback on a "Success" reply.
     */
    private void bindProductDetail(ProductDetail productDetail) {

        // Cleared first so binding a second time does not add duplicate sizes and colors.
        sizeList.clear();
        colorList.clear();
        colorMap.clear();

        // Both price paths below use this 0.15 rate, passing it with each price to
        // BaseActivity.roundedSum, whose result is the text shown.
        taxRate = 0.15;
        productTitle.setText(productDetail.getName());
        if (productDetail.getShortDescription() != null && !productDetail.getShortDescription().isEmpty()) {
            designerName.setVisibility(View.VISIBLE);
            designerName.setText(productDetail.getShortDescription());
        } else {
            designerName.setVisibility(View.GONE);
        }

        if (productDetail.getDescription() != null && !productDetail.getDescription().isEmpty()) {
            descriptionView.setText(productDetail.getDescription());
            descriptionLayout.setVisibility(View.VISIBLE);
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }

        deliveryView.setText(productDetail.getProductDelivery());

        quantityView.setText("" + quantity);

        // A sale price counts only when its string is longer than one character, so a single-digit
        // sale price is handled as no sale. Prices may have decimals; a non-numeric price throws,
        // which ends binding early and is caught in productDetailCallback.
        if (productDetail.getSalePrice() != null && productDetail.getSalePrice().length() > 1) {

            if (taxRate != 0) {
                salePriceText = BaseActivity.roundedSum(taxRate, Double.parseDouble(productDetail.getSalePrice()));
                regularPriceText = BaseActivity.roundedSum(taxRate, Double.parseDouble(productDetail.getRegularPrice()));
            } else {
                salePriceText = productDetail.getSalePrice();
                regularPriceText = productDetail.getRegularPrice();
            }

            taxView.setVisibility(View.VISIBLE);

            salePriceView.setVisibility(View.VISIBLE);
            salePriceView.setText("SAR " + String.valueOf(salePriceText));
            regularPriceView.setText("SAR " + String.valueOf(regularPriceText));

            // The regular price is struck through only when a sale price is shown next to it.
            regularPriceView.setPaintFlags(regularPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        } else {

            if (taxRate != 0) {
                regularPriceText = BaseActivity.roundedSum(taxRate, Double.parseDouble(productDetail.getRegularPrice()));
            } else {
                regularPriceText = productDetail.getRegularPrice();
                taxView.setVisibility(View.GONE);
            }
            taxView.setVisibility(View.VISIBLE);

            salePriceView.setVisibility(View.GONE);
            regularPriceView.setText("SAR " + String.valueOf(regularPriceText));
        }

        // Each variation is scanned for Size and Color attributes; any other attribute name is
        // ignored.
        if (productDetail.getVariations() != null && productDetail.getVariations().size() > 0) {

            List<Variation> variationsList = productDetail.getVariations();
            if (variationsList != null && variationsList.size() > 0) {
                for (int i = 0; i < variationsList.size(); i++) {

                    Variation variation = variationsList.get(i);

                    if (variation.getAttributes() != null && variation.getAttributes().size() > 0) {

                        for (int j = 0; j < variation.getAttributes().size(); j++) {

                            Atrribute atrribute = variation.getAttributes().get(j);

                            if (atrribute != null && atrribute.getId() != null) {

                                // The names are trimmed and lower-cased on both sides, so "size",
                                // " Size " and "SIZE" all match; a null name would throw here.
                                if (atrribute.getName().trim().toLowerCase().equals("Size".trim().toLowerCase())) {

                                    ProductSize productSize = new ProductSize();
                                    productSize.setProductid(productDetail.getId());
                                    productSize.setVariationid(variation.getId());
                                    productSize.setId(atrribute.getId());
                                    productSize.setProductSize(atrribute.getName());
                                    productSize.setOption(atrribute.getOption());
                                    productSize.setSelected(false);
                                    // Sizes are deduplicated by variation id, so two variations
                                    // with the same size option both appear as separate chips.
                                    if (!containsSize(productSize))
                                        sizeList.add(productSize);

                                } else if (atrribute.getName().trim().toLowerCase().equals("Color".trim().toLowerCase())) {
                                    ProductColor color = new ProductColor();
                                    color.setProductid(productDetail.getId());
                                    color.setVariationid(variation.getId());
                                    color.setId(atrribute.getId());
                                    color.setName(atrribute.getName());
                                    color.setOption(atrribute.getOption());
                                    color.setSelected(false);
                                    // Keyed by option, so when several variations share a color,
                                    // the last one seen wins in the map, while colorList keeps one
                                    // entry per variation.
                                    colorMap.put(atrribute.getOption(), color);
                                    if (!containsColor(color))
                                        colorList.add(color);
                                }
                            }
                        }
                    }
                }
            }

            if (colorList.size() > 0) {
                colorLayout.setVisibility(View.VISIBLE);
                // The spinner is filled from colorMap, so it shows distinct color options, not one
                // entry per variation.
                setupColorSpinner(colorList, colorMap);
            } else {
                colorLayout.setVisibility(View.GONE);
            }

            if (sizeList.size() > 0) {
                // setupSizeList preselects the first size, so selectedSize is set whenever any
                // size exists.
                setupSizeList(sizeList);
                sizeLayout.setVisibility(View.VISIBLE);
            } else {
                sizeLayout.setVisibility(View.GONE);
            }

        } else {
            colorLayout.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.GONE);
        }

        // The refund row needs both a permalink and a metadata entry with key "retrun" and a
        // non-zero id.
        if (productDetail.getPermalink() != null && !productDetail.getPermalink().isEmpty()) {

            if (productDetail.getMetaData() != null && productDetail.getMetaData().size() > 0) {
                for (int i = 0; i < productDetail.getMetaData().size(); i++) {
                    MetaDatum metaDatum = productDetail.getMetaData().get(i);
                    if (metaDatum.getKey().equals("retrun") && metaDatum.getId() != 0) {
                        // The URL is the permalink with the metadata id appended; a permalink
                        // ending in "/" and id 42 gives that permalink plus "42".
                        String policyUrl = productDetail.getPermalink() + metaDatum.getId();
                        refundLayout.setVisibility(View.VISIBLE);
                        setPolicyLink(this, refundView, policyUrl);
                        // Only the first matching metadata entry is used; if none matches, the
                        // refund row keeps whatever visibility the layout gave it.
                        break;
                    }
                }

            } else
                refundLayout.setVisibility(View.GONE);
        } else
            refundLayout.setVisibility(View.GONE);

        // Runs after the text views are filled; the slider takes the images from the productDetail
        // field.
        setupImageSlider();

        // The detail, footer and chat views are revealed only after a successful bind, and the
        // no-data message is hidden.
        detailsLayout.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.VISIBLE);
        chatButton.setVisibility(View.VISIBLE);

        noDataView.setVisibility(View.GONE);
    }

    /**
     * Renders the HTML sentence, then makes part of it a tappable span that opens the URL in any
     * app handling ACTION_VIEW.
     */
    private void setPolicyLink(Context context, TextView textView, String url) {

        String message = "Please refer to our <font color=\"#6e89ce\"><u>policy</u></font>";
        SpannableString spanString = new SpannableString(Html.fromHtml(message));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);


            }

        };

        // characters 15..23 cover the word "policy" in the rendered text
        spanString.setSpan(clickableSpan, 15, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#6e89ce")), 15, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what passes taps on the text view to the ClickableSpan; without it
        // the span would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanString);
    }

    /**
     * Matches on variation id only, not on the size option text.
     */
    private boolean containsSize(ProductSize productSize) {

        if (sizeList != null && sizeList.size() > 0) {
            for (int i = 0; i < sizeList.size(); i++) {
                if (sizeList.get(i).getVariationid().equals(productSize.getVariationid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The id of the variation whose options hold both the size and the color's option, or the
     * color's own variation id when none does (or no size is chosen).
     */
    private String variationFor(String size, ProductColor color) {
        // The first variation in server order whose attribute options include both strings wins;
        // with variations A {M, Red} and B {L, Red}, size "L" and color "Red" return B's id.
        for (Variation variation : productDetail.getVariations()) {
            List<String> options = new ArrayList<>();
            if (variation.getAttributes() != null)
                for (Atrribute atrribute : variation.getAttributes()) options.add(atrribute.getOption());
            if (options.contains(size) && options.contains(color.getOption()))
                return variation.getId().toString();
        }
        // With no size chosen the size string is empty, so unless a variation has an empty option
        // the loop finds nothing and the color's own variation is used.
        return color.getVariationid().toString();
    }

    /**
     * Matches on variation id, like containsSize.
     */
    private boolean containsColor(ProductColor productColor) {

        if (colorList != null && colorList.size() > 0) {
            for (int i = 0; i < colorList.size(); i++) {
                if (colorList.get(i).getVariationid().equals(productColor.getVariationid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Selects the first size both in the list and in selectedSize, then gives the adapter a
     * callback that keeps the flags and selectedSize in step with taps.
     */
    private void setupSizeList(List<ProductSize> sizes) {
        sizes.get(0).setSelected(true);
        // The cast holds because the caller passes sizeList, which is an ArrayList.
        sizeAdapter.setSizes((ArrayList<ProductSize>) sizes);
        selectedSize = sizes.get(0);
        sizeAdapter.setCallback(new ProductSizeCallBack() {
            @Override
            public void getselectedSize(ProductSize productSize) {
                // Exactly one entry ends up selected: the one whose variation id matches the
                // tapped size; the list is then handed back to the adapter so it redraws the new
                // state.
                for (int i = 0; i < sizes.size(); i++) {

                    ProductSize tempSize = sizes.get(i);
                    if (tempSize.getVariationid().equals(productSize.getVariationid())) {
                        tempSize.setSelected(true);
                        selectedSize = tempSize;
                    } else
                        tempSize.setSelected(false);
                }
                sizeAdapter.setSizes((ArrayList<ProductSize>) sizes);
            }
        });
    }

    /**
     * Nothing is set up when colorMap is empty, and selectedColor then stays null.
     */
    private void setupColorSpinner(List<ProductColor> colorList, HashMap<String, ProductColor> colorMap) {

        if (colorMap != null && !colorMap.isEmpty()) {

            final ArrayList<String> colorNames = new ArrayList<>();

            // Names follow HashMap iteration order, which is unspecified, so the spinner order
            // need not match the server's variation order.
            for (Map.Entry<String, ProductColor> entry : colorMap.entrySet()) {
                String colorName = entry.getValue().getOption();
                colorNames.add(colorName);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_simple_spinner_dropdown_item, colorNames);
            adapter.setDropDownViewResource(R.layout.row_product_color_spn);
            colorSpinner.setAdapter(adapter);
            // selectedColor is set only in the listener below, so it stays null until the spinner
            // reports a selection.
            colorSpinner.setSelection(0);

            colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                    // The position indexes colorNames, built from the same map, so the lookup
                    // returns the ProductColor for the option shown at that position.
                    selectedColor = colorMap.get(colorNames.get(position));
                    Log.v("@@@", " currentProductColor " + selectedColor);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    /**
     * Builds the cart request from the current choices; a non-null cartId means an existing line
     * should be updated, otherwise a new line is added.
     */
    private void submitCart(String cartId, String cartQuantity) {

        String quantityString = "";
        String productColor = "";
        String productSize = "";

        // An existing line's quantity is added to the chosen one: cart quantity "2" plus quantity
        // 3 sends "5"; a non-numeric cart quantity makes Integer.valueOf throw.
        if (cartQuantity != null) {
            int qty = Integer.valueOf(cartQuantity);
            if (quantity > 0)
                quantityString = String.valueOf(qty + quantity);
            else
                quantityString = String.valueOf(qty);
        } else {
            // A new line sends the chosen quantity, or "1" if it is somehow 0 or less.
            if (quantity > 0)
                quantityString = String.valueOf(quantity);
            else
                quantityString = "1";
        }

        String userID = "";

        String productId = "";
        String variationId = "";


        if (userId != null)
            userID = userId;

        // Size gives the size option plus its own variation and product ids; these are the values
        // sent if no color is chosen.
        if (selectedSize != null) {
            productSize = selectedSize.getOption();
            variationId = selectedSize.getVariationid().toString();
            productId = selectedSize.getProductid().toString();
        }

        // Color is read after size, so when both are chosen the variation that has both the chosen
        // size and color, and the color's product id, replace the size's.
        if (selectedColor != null) {
            productColor = selectedColor.getOption();
            variationId = variationFor(productSize, selectedColor);
            productId = selectedColor.getProductid().toString();
        }

        // With neither size nor color chosen, the product's own id is used and the variation id
        // stays empty.
        if (selectedColor == null && selectedSize == null) {
            if (productDetail.getId().toString() != null)
                productId = productDetail.getId().toString();

        }

        // Both requests are asynchronous; the cart is fetched again only from their success
        // callbacks.
        if (cartId != null)
            queueUpdateCart(cartId, productColor, productId, quantityString, productSize, userID, variationId);
        else
            queueAddToCart(productColor, productId, quantityString, productSize, userID, variationId);


    }

    /**
     * Handles cart line updates; unlike addCartCallback, it fetches the cart again only when
     * status equals "Success" exactly.
     */
    private ResponseHandler updateCartCallback = new ResponseHandler() {

        @Override
        public void onStart() {
            super.onStart();
            AppUtils.showProgressDialog(ProductDetailActivity.this);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onSuccess(String resultSet, WebserviceManager.ApiRequest apiRequest) {
            progressBar.setVisibility(View.GONE);

            try {
                JSONObject jsonObject = new JSONObject(resultSet);
                Log.v("@@@", " Result  : " + resultSet);

                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    if (status.equals("Success"))
                        fetchCartItems(userId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message, WebserviceManager.ApiRequest apiRequest) {
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Same parameters as the add request plus the line's cartID; the inline progress bar is hidden
     * again in updateCartCallback.
     */
    private void sendUpdateCartRequest(String cartId, String color, String productId, String qty, String size, String userIdString, String variationId) {

        progressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("cartID", cartId);
        params.put("userID", userIdString);
        params.put("productID", this.productId);
        params.put("productSize", size);
        params.put("productQty", qty);
        params.put("variationID", variationId);
        params.put("productColor", color);

        Log.v("@@@", "product details  : editCartWebserviceCall " + params.toString());

        WebserviceManager.getInstance().sendRequest(ProductDetailActivity.this, params, WebserviceManager.ApiRequest.UPDATE_CART_ITEM, updateCartCallback);

    }

    @Override
    public void onItemCountChanged(int count) {

    }

    /**
     * Rebuilds cartItems and the badge from the server's cart; this handler does not show a
     * progress dialog, only dismisses one on finish.
     */
    private ResponseHandler fetchCartCallback = new ResponseHandler() {

        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(String resultSet, WebserviceManager.ApiRequest apiRequest) {

            try {
                JSONObject jsonObject = new JSONObject(resultSet);
                Log.v("@@@", " Result  : " + resultSet);

                if (jsonObject.has("status")) {
                    jsonObject.getString("status");
                    // A reply without a "data" array throws here, and the catch below leaves
                    // cartItems and the badge as they were.
                    JSONArray cartArray = jsonObject.getJSONArray("data");

                    if (cartArray != null && cartArray.length() > 0) {
                        // Cleared only once a non-empty array has arrived, so a failed parse above
                        // leaves the old lines in place.
                        cartItems.clear();

                        for (int i = 0; i < cartArray.length(); i++) {

                            try {
                                JSONObject cartObject = cartArray.getJSONObject(i);

                                CartModel cartModel = new CartModel();
                                if (hasJsonField(cartObject, "id"))
                                    cartModel.setCartid(cartObject.getString("id"));
                                if (hasJsonField(cartObject, "userID"))
                                    cartModel.setUserID(cartObject.getString("userID"));
                                if (hasJsonField(cartObject, "productSize"))
                                    cartModel.setSize(cartObject.getString("productSize"));
                                if (hasJsonField(cartObject, "productQty"))
                                    cartModel.setQty(cartObject.getString("productQty"));
                                if (hasJsonField(cartObject, "productColor"))
                                    cartModel.setColor(cartObject.getString("productColor"));
                                if (hasJsonField(cartObject, "variationID"))
                                    cartModel.setVariationID(cartObject.getString("variationID"));
                                if (hasJsonField(cartObject, "productName"))
                                    cartModel.setProduct_title(cartObject.getString("productName"));
                                if (hasJsonField(cartObject, "productPrice"))
                                    cartModel.setProductPrice(cartObject.getString("productPrice"));
                                if (hasJsonField(cartObject, "stockQuantity"))
                                    cartModel.setStockQuantity(cartObject.getString("stockQuantity"));
                                if (hasJsonField(cartObject, "inStock"))
                                    cartModel.setInStock(cartObject.getBoolean("inStock"));
                                if (hasJsonField(cartObject, "regular_price"))
                                    cartModel.setRegular_price(cartObject.getString("regular_price"));
                                if (hasJsonField(cartObject, "sale_price"))
                                    cartModel.setSale_price(cartObject.getString("sale_price"));
                                if (hasJsonField(cartObject, "on_sale"))
                                    cartModel.setOn_sale(cartObject.getBoolean("on_sale"));
                                if (hasJsonField(cartObject, "images"))
                                    cartModel.setImage(cartObject.getString("images"));

                                // add cart items into array
                                cartItems.add(cartModel);

                            } catch (Exception e) {
                                // A line that fails to parse is logged and skipped, and the loop
                                // goes on to the next one.
                                Log.v("@@@", "exception " + e.getMessage());
                            }

                        }

                        // The badge shows the array length, the number of lines the server
                        // returned.
                        updateCartBadge(cartArray.length());

                    } else {

                        // An empty data array empties cartItems and sets the badge to 0.
                        cartItems.clear();
                        updateCartBadge(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message, WebserviceManager.ApiRequest apiRequest) {
        }
    };

    /**
     * Price strings shown in bindProductDetail; taxRate is set there before these are computed.
     */
    String salePriceText = "";
    String regularPriceText = "";
    double taxRate = 0;
    /**
     * Handles the product detail reply: it parses and binds the product, then fetches the cart, so
     * the badge is loaded once the product is shown.
     */
    private ResponseHandler productDetailCallback = new ResponseHandler() {

        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onStart() {
            super.onStart();
            // A blocking progress dialog covers the screen until onFinish dismisses it.
            AppUtils.showProgressDialog(ProductDetailActivity.this);
        }

        @Override
        public void onSuccess(String resultSet, WebserviceManager.ApiRequest apiRequest) {

            try {

                JSONObject jsonObject = new JSONObject(resultSet);
                Log.v("@@@", " Result  : " + resultSet);

                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    // data is read as a string and parsed again, which works whether the service
                    // sends it as a nested object or as an encoded JSON string.
                    String dataString = jsonObject.getString("data");
                    JSONObject innerObject = new JSONObject(dataString);

                    // For any other status the views stay unbound, but the content frame below is
                    // still revealed.
                    if (status.equals("Success")) {

                        ParseProductDetail parserProductDetail = new ParseProductDetail();
                        parserProductDetail.getProductDetails(innerObject);
                        // The parsed model replaces productDetail before binding, so click
                        // handlers and variationFor read the loaded product from then on.
                        productDetail = parserProductDetail.getProductDetails(innerObject);
                        bindProductDetail(productDetail);
                    }

                    contentFrame.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even when parsing failed above; with a stored browser login it sets userId and
            // loads the cart for the badge.
            BrowserLoginModel browserLoginModel = AppPreferences.getInstance(ProductDetailActivity.this).getBrowserLogin();
            if (browserLoginModel != null) {
                userId = browserLoginModel.browserId;
                fetchCartItems(userId);
            }
        }

        @Override
        public void onFailure(String message, WebserviceManager.ApiRequest apiRequest) {
        }
    };
}
