/*
 * Shows the order summary before payment (shipping address, ordered items and price breakdown) and
 * then starts a hosted checkout, either by card or through a Google Pay button. Items come from
 * one of two places: a buy-now item passed in the intent, or a cart request sent from onResume.
 * Both paths refill orderItems, copy the items into the local database cart and call updateTotals,
 * which computes VAT, shipping, discount and total and builds the TransactionModel. A coupon
 * response changes discountAmount and reprices the order. A pay tap saves the transaction and
 * address and asks the server for a checkout; onResult then launches the card UI or the payment
 * button with the returned id, chosen by useGooglePay.
 */
package com.garvirio.payments;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.garvirio.R;
import com.garvirio.adapters.listeners.ItemClickListener;
import com.garvirio.adapters.listeners.ItemCountListener;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.db.DatabaseHelper;
import com.garvirio.firebase.AnalyticsEvents;
import com.garvirio.model.AddressModel;
import com.garvirio.model.CartModel;
import com.garvirio.model.CouponModel;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.model.TransactionModel;
import com.garvirio.model.UserLoginModel;
import com.garvirio.payments.listeners.BrowserCallback;
import com.garvirio.payments.receiver.CheckoutBroadcastReceiver;
import com.garvirio.ui.activity.BaseActivity;
import com.garvirio.util2.AppUtils;
import com.garvirio.storage.AppPreferences;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.textfield.TextInputEditText;
import com.loopj.android.http.RequestParams;
import com.oppwa.mobile.connect.checkout.dialog.PaymentButtonFragment;
import com.oppwa.mobile.connect.exception.PaymentException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.oppwa.mobile.connect.checkout.meta.CheckoutSettings;

/**
 * shippingAddress, buyNowItem, buildCheckout, getShippingFee and isCallbackIntent are not declared
 * here, so they come from CheckoutActivity. This activity passes itself to createCheckout, so
 * onResult and onCancel receive the checkout-creation outcome.
 */
public class OrderConfirmationActivity extends CheckoutActivity implements ItemCountListener, View.OnClickListener, ItemClickListener, BrowserCallback {


    /**
     * Request code sent with the checkout UI intent in startCardCheckout.
     */
    private static final int CODE_DP = 242;

    private UserLoginModel userLogin;
    private ImageView backButton;
    private TextInputEditText promoCodeInput;
    private Button applyCouponButton;
    private TextView secureCheckoutButton;
    private ImageView googlePayButton;
    private ProgressBar progressBar;


    private TextView deliveredToText, addressText, mobileText, totalText, subtotalText, shippingText, vatText, discountText;
    private RecyclerView itemsRecyclerView;

    /**
     * The one list that updateTotals prices and that the adapter is given. onResume (buy-now path)
     * or getCartCallBack replaces its contents before each repricing.
     */
    private ArrayList<CartModel> orderItems = new ArrayList<CartModel>();
    /**
     * When set from the intent, the order is just this item, the cart request is skipped, and
     * applyPromoCode sends this item's product, variation and quantity.
     */
    private CartModel orderBuyNowItem = null;
    LinearLayout contentLayout;
    private OrderedItemsAdapter itemsAdapter;


    boolean requestPending;
    private com.google.android.gms.ads.AdView adView;


    /**
     * Last coupon parsed from a promo response; it is also saved to preferences before the
     * discount is applied.
     */
    CouponModel coupon;


    String userEmail = null;



    private PaymentButtonFragment paymentButtonFragment;

    /**
     * Picks the path onResult takes once the server returns a checkout id. startPayment sets it
     * before the request goes out.
     */
    boolean useGooglePay = false;

    /**
     * Rebuilt on every updateTotals call so its amounts match what is displayed. It stays null
     * until items have been priced once, and saveTransaction stores whatever value it holds.
     */
    TransactionModel transaction;

    /**
     * Whole-unit total sent as the amount string to createCheckout. It stays 0 if no items have
     * been priced.
     */
    long totalAmount = 0;

    /**
     * Fixed amount subtracted from the total, taken from the coupon amount rounded to the nearest
     * whole number.
     */
    int discountAmount = 0;

    /**
     * Read from the intent. Both checkout starters parse it with Integer.parseInt, so it must be
     * numeric text by then.
     */
    private String userId = "";


    public OrderConfirmationActivity() {
        new DesignerLoginModel();
    }


    /**
     * Binds the views and sets up a vertical list with the adapter, then calls bindAddress. That
     * call needs contentLayout and progressBar already found and shippingAddress already read in
     * onCreate.
     */
    private void initViews() {

        promoCodeInput = findViewById(R.id.et_promo_code);
        applyCouponButton = findViewById(R.id.btn_apply_couon);
        secureCheckoutButton = findViewById(R.id.btn_secure_check_out);
        googlePayButton = findViewById(R.id.btn_pay_google);
        backButton = findViewById(R.id.iv_Back);
        LinearLayout lnrGoogleBtn = findViewById(R.id.lnr_google_btn);
        progressBar = findViewById(R.id.progressBar);

        deliveredToText = findViewById(R.id.tv_delivered_to);
        addressText = findViewById(R.id.tv_address);
        mobileText = findViewById(R.id.tv_mobile);
        totalText = findViewById(R.id.tv_total_sar);
        subtotalText = findViewById(R.id.tv_subtotal_sar);
        discountText = findViewById(R.id.tv_discount_sar);
        shippingText = findViewById(R.id.tv_shipping_sar);
        vatText = findViewById(R.id.tv_vat);
        itemsRecyclerView = findViewById(R.id.rv_items_ordered);
        contentLayout = findViewById(R.id.lnr_order_confirmation_ui);

        LinearLayoutManager mgr = new LinearLayoutManager(this);
        mgr.setOrientation(RecyclerView.VERTICAL);
        itemsRecyclerView.setLayoutManager(mgr);
        itemsAdapter = new OrderedItemsAdapter();
        itemsRecyclerView.setAdapter(itemsAdapter);

        bindAddress();

    }


    /**
     * Clears stored transactions before inserting, so at most one transaction is kept: the one
     * updateTotals built most recently.
     */
    private void saveTransaction() {
        DatabaseHelper.getInstance(this).clearTransactions();

        DatabaseHelper.getInstance(this).insertTransaction(transaction);
    }

    /**
     * Kept between calls. If the address or its country is null, the rate from the previous call
     * (initially 0) is reused.
     */
    double vatRate = 0;

    /**
     * Each line is qty times regular_price, rounded to a whole number. For example, qty 2 at 49.99
     * gives 99.98, which rounds to 100. VAT is rate times subtotal via roundedProduct and is added
     * to the total as its whole part only (the long cast drops the fraction). Total is subtotal
     * plus shipping plus VAT minus discount, and the same values go into a fresh TransactionModel
     * and the text views.
     */
    private void updateTotals() {
        // Only a country matching "Saudi Arabia" (any case) gets the 15% rate; every other country
        // gets 0.
        if (shippingAddress != null && shippingAddress.getCountry() != null) {
            if (shippingAddress.getCountry().equalsIgnoreCase("Saudi Arabia")) {
                vatRate = 0.15;
            } else {
                vatRate = 0;
            }
        }

        // With an empty list nothing is shown or recalculated, and the previous transaction and
        // totals remain.
        if (orderItems != null && orderItems.size() > 0) {


            long subTotal = 0;
            for (int i = 0; i < orderItems.size(); i++) {
                CartModel cartModel = orderItems.get(i);
                // A non-numeric qty or regular_price throws out of this method. When called from
                // getCartCallBack, that exception lands in its outer catch.
                subTotal += Math.round(Integer.valueOf(cartModel.getQty()).intValue() * Double.parseDouble(cartModel.getRegular_price()));
            }

            double vatAmount = Double.parseDouble(BaseActivity.roundedProduct(vatRate, subTotal));
            // Shipping comes from the parent's getShippingFee and depends on the subtotal.
            long shippingFees = getShippingFee(subTotal);

            totalAmount = subTotal + shippingFees + (long) vatAmount - discountAmount;

            transaction = new TransactionModel();
            transaction.setTransaction_sub_total(String.valueOf(subTotal));
            transaction.setTransaction_discount(String.valueOf(discountAmount));
            transaction.setTransaction_shipping(String.valueOf(shippingFees));
            transaction.setTransaction_vat(String.valueOf(vatAmount));
            transaction.setTransaction_total(String.valueOf(totalAmount));

            totalText.setText("SAR " + String.valueOf(totalAmount));
            subtotalText.setText("SAR " + String.valueOf(subTotal));
            discountText.setText("SAR " + String.valueOf(this.discountAmount));
            shippingText.setText("SAR " + String.valueOf(shippingFees));
            vatText.setText("SAR " + String.valueOf(vatAmount));

            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the name, address and phone lines when the address has a first name. Whether or not it
     * does, the content is shown and the progress bar hidden.
     */
    private void bindAddress() {
        if (shippingAddress != null && shippingAddress.getFirst_name() != null) {
            AddressModel addressModel = shippingAddress;

            String name = "";
            // A last name that is empty or the literal text "null" is left out, so the name is
            // just the first name.
            if (addressModel.getLast_name() != null && !addressModel.getLast_name().isEmpty() && !addressModel.getLast_name().equals("null")) {
                name = addressModel.getFirst_name() + " " + addressModel.getLast_name();
            } else {
                name = addressModel.getFirst_name();
            }


            // Non-empty parts are joined with ", ". For example, line one "12 King Rd", city
            // "Riyadh" and country "Saudi Arabia" give "12 King Rd, Riyadh, Saudi Arabia".
            String address = "";
            if (addressModel.getAddressone() != null && addressModel.getAddressone().length() > 0) {
                address = address + addressModel.getAddressone();
            }
            if (addressModel.getAddresstwo() != null && addressModel.getAddresstwo().length() > 0) {
                address = address + ", " + addressModel.getAddresstwo();
            }
            if (addressModel.getCity() != null && addressModel.getCity().length() > 0) {
                address = address + ", " + addressModel.getCity();
            }
            if (addressModel.getCountry() != null && addressModel.getCountry().length() > 0) {
                address = address + ", " + addressModel.getCountry();
            }


            // The code is followed directly by the mobile number with no separator; for example,
            // code 966 and number 501234567 show as 966501234567. A number that is empty or the
            // text "null" is omitted.
            String mobile = "";
            if (String.valueOf(addressModel.getCode()) != null && String.valueOf(addressModel.getAddressone()).length() > 0) {
                mobile = mobile + String.valueOf(addressModel.getCode());
            }
            String phoneNumber = "";
            if(addressModel.getMobilenumber() != null && !addressModel.getMobilenumber().isEmpty() && !addressModel.getMobilenumber().equals("null")){
                phoneNumber = phoneNumber + addressModel.getMobilenumber();
            }
            mobile = mobile + phoneNumber;
            deliveredToText.setText(name);
            addressText.setText(address);
            mobileText.setText(mobile);
        }
        contentLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }


    private void setClickListeners() {
        backButton.setOnClickListener(this);
        secureCheckoutButton.setOnClickListener(this);
        applyCouponButton.setOnClickListener(this);
        googlePayButton.setOnClickListener(this);
    }


    /**
     * Sends the coupon with the user id. For a buy-now order it also sends the item's product,
     * variation and quantity with is_add_to_cart "1"; otherwise those are empty and the flag is
     * "0". The reply reaches getPromocodeWsCallBack through promoCallback.
     */
    private void applyPromoCode(String couponCode) {
        final WebserviceManager.ApiRequest request = WebserviceManager.ApiRequest.Get_PROMO_CODE;

        String productId = "";
        String variationId = "";
        String qty = "";
        String addToCart = "0";

        if (orderBuyNowItem != null && orderBuyNowItem.getProductid() != null) {
            productId = orderBuyNowItem.getProductid();
            variationId = orderBuyNowItem.getVariationID();
            qty = orderBuyNowItem.getQty();
            addToCart = "1";
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("userID", userId);
        requestParams.put("coupon_code", couponCode);
        requestParams.put("productID", productId);
        requestParams.put("productQty", qty);
        requestParams.put("is_add_to_cart", addToCart);
        requestParams.put("variationID", variationId);


        WebserviceManager.getInstance().sendRequest(OrderConfirmationActivity.this, requestParams, request, promoCallback);

    }


    /**
     * Builds checkout settings for the given checkout id with the card callback scheme and a
     * one-element array holding the numeric user id. It then opens the checkout UI, which reports
     * to CheckoutBroadcastReceiver in this package.
     */
    private void startCardCheckout(String id) {
        // Throws NumberFormatException when userId is null or not an integer, before any UI opens.
        Integer mobile = Integer.parseInt(userId);
        Integer s[] = {mobile};

        CheckoutSettings checkout = buildCheckout(id, getString(R.string.checkout_ui_callback_scheme), s);
        ComponentName componentName = new ComponentName(getPackageName(),
                CheckoutBroadcastReceiver.class.getName());
        Intent intent = checkout.createCheckoutActivityIntent(this, componentName);

        startActivityForResult(intent, CODE_DP);
    }


    /**
     * Same settings as startCardCheckout but with the payment-button callback scheme, submitted
     * through the Google Pay fragment that setupGooglePay prepared.
     */
    private void startPaymentButtonCheckout(String id) {
        Integer mobile = Integer.parseInt(userId);
        Integer s[] = {mobile};

        CheckoutSettings request = buildCheckout(id, getString(R.string.payment_button_callback_scheme), s);

        ComponentName componentName = new ComponentName(getPackageName(),
                CheckoutBroadcastReceiver.class.getName());

        try {
            paymentButtonFragment.submitTransaction(request, componentName);
            // Reached only if submitTransaction returns without throwing.
            showProgressDialog(R.string.progress_message_processing_payment);
        } catch (PaymentException ignored) {

        }

    }

    /**
     * Returns the current address with result code 2, so the address screen that opened this one
     * can keep the selection, then closes.
     */
    private void returnToAddressList() {
        Intent intent = new Intent(this, AddressListActivity.class);
        intent.putExtra("selected_address", shippingAddress);
        setResult(2, intent);
        finish();
    }

    /**
     * Asks the server for the user's cart; cartCallback hands the reply to getCartCallBack, which
     * fills the list and reprices.
     */
    private void loadCartItems() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("userID", userId);
        WebserviceManager.getInstance().sendRequest(OrderConfirmationActivity.this, requestParams, WebserviceManager.ApiRequest.Get_CART_ITEMS, cartCallback);

    }


    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onItemCountChanged(int itemCount) {

    }


    /**
     * The ad is pausable only when the preference is "1", matching onCreate, which loads the ad
     * only in that case.
     */
    @Override
    public void onPause() {
        if (AppPreferences.getInstance(this).getString("is_ad_enable").equals("1")) {
            if (adView != null) {
                adView.pause();
            }
        }
        super.onPause();
    }

    /**
     * Runs on every resume, so items are reloaded each time the screen returns. This is skipped
     * when the intent is a checkout callback, so a return from payment keeps the priced order as
     * it is.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppPreferences.getInstance(this).getString("is_ad_enable").equals("1")) {
            if (adView != null) {
                adView.resume();
            }
        }
        Intent intent = getIntent();
        if (intent == null || !isCallbackIntent(intent)) {

            if (orderBuyNowItem != null) {
                // For buy-now, the local cart is replaced by this single item so the stored cart
                // matches what is being paid for.
                DatabaseHelper.getInstance(this).clearCart();
                orderItems.clear();
                orderItems.add(orderBuyNowItem);
                itemsAdapter.setItems(orderItems,this);
                updateTotals();
                DatabaseHelper.getInstance(this).insertCart(orderBuyNowItem);
            } else {
                loadCartItems();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (AppPreferences.getInstance(this).getString("is_ad_enable").equals("1")) {
            if (adView != null) {
                adView.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onCancel() {

        // Fixed text, shown when checkout creation is cancelled.
        showMessage("onPaymentCheckoutErrorOccurred : 2131820823");


    }

    /**
     * The argument holds the JSON reply of createCheckout. Its "id" is the checkout id. A null
     * reply shows a fixed message, and a reply that fails to parse or lacks "id" only dismisses
     * the progress dialog.
     */
    @Override
    public void onResult(String redirectUrl) {
        dismissProgressDialog();
        if (redirectUrl == null) {
            showMessage("onPaymentCheckoutSucess : 2131820823");
        } else {


            String checkout_ID = null;
            try {
                JSONObject object1 = new JSONObject(redirectUrl);
                checkout_ID = object1.getString("id");

            } catch (Exception e) {

            }


            if (checkout_ID != null) {
                if (useGooglePay) {
                    startPaymentButtonCheckout(checkout_ID);
                } else {
                    startCardCheckout(checkout_ID);
                }
            }
        }
    }


    /**
     * Shows a progress dialog for the coupon request and hides it when the request finishes,
     * whatever the outcome.
     */
    private ResponseHandler promoCallback = new ResponseHandler() {
        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onStart() {
            super.onStart();
            AppUtils.showProgressDialog(OrderConfirmationActivity.this);
        }

        @Override
        public void onSuccess(String response, WebserviceManager.ApiRequest request) {
            requestPending = false;
            getPromocodeWsCallBack(response);
        }

        @Override
        public void onFailure(String response, WebserviceManager.ApiRequest request) {

            requestPending = false;
        }
    };


    /**
     * Any server "message" is toasted first. If "data" is present it must be a JSON object, or the
     * exception is logged and nothing changes. Its id, description, code and amount are copied
     * into a new coupon, which is saved and turned into discountAmount before repricing.
     */
    private void getPromocodeWsCallBack(String result) {


        try {


            JSONObject json = new JSONObject(result);

            Log.v("@@@", " Result  : " + result.toString());

            if (json.has("message")) {
                Toast.makeText(OrderConfirmationActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
            }

            if (json.has("status")) {
                String status = json.getString("status");
            }

            if (json.has("data")) {


                JSONObject couponobj = json.getJSONObject("data");


                if (couponobj != null) {
                    coupon = null;
                    coupon = new CouponModel();
                    if (couponobj.has("id")) {
                        coupon.setId(couponobj.getString("id"));
                    }


                    if (couponobj.has("description")) {
                        coupon.setDescription(couponobj.getString("description"));
                    }

                    if (couponobj.has("code")) {
                        coupon.setCouponcode(couponobj.getString("code"));
                    }


                    if (couponobj.has("amount")) {
                        coupon.setAmount(couponobj.getString("amount"));
                    }


                }


                if (coupon != null) {

                    AppPreferences.getInstance(this).saveCoupon(coupon);

                    // For example, an amount of "25.5" becomes a discount of 26, subtracted as-is
                    // from the total.
                    int discount = (int) Math.round(Double.parseDouble(coupon.getAmount()));
                    discountAmount = discount;
                    updateTotals();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.v("@@@", "getPromocodeWsCallBack Exception " + e.getMessage());
        }
    }


    /**
     * Same progress-dialog handling as promoCallback, for the cart request.
     */
    private ResponseHandler cartCallback = new ResponseHandler() {
        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onStart() {
            super.onStart();
            AppUtils.showProgressDialog(OrderConfirmationActivity.this);
        }

        @Override
        public void onSuccess(String response, WebserviceManager.ApiRequest request) {
            requestPending = false;
            getCartCallBack(response);
        }

        @Override
        public void onFailure(String response, WebserviceManager.ApiRequest request) {

            requestPending = false;
        }
    };

    /**
     * The status must be present and equal "Success", and "data" must be a JSON array, or the
     * method returns with the list untouched. An empty array re-shows and reprices the existing
     * items without touching the local cart. Otherwise the list and local cart are cleared and
     * rebuilt row by row.
     */
    private void getCartCallBack(String result) {

        String status = "";
        try {


            JSONObject json = new JSONObject(result);

            Log.v("@@@", " Result  : " + result.toString());


            if (!json.has("status")) {
                return;
            }

            status = json.getString("status");


            String productHistory = json.getString("data");


            JSONArray productArray = new JSONArray(productHistory);


            if (!status.equals("Success")) {

                return;
            }

            if (productArray.length() <= 0) {

                if (orderItems != null && orderItems.size() > 0) {
                    itemsAdapter.setItems(orderItems,this);
                    updateTotals();
                }

                return;
            }
            // Clearing both before parsing keeps the in-memory list and the local database cart
            // holding the same rows.
            orderItems.clear();

            DatabaseHelper.getInstance(this).clearCart();

            for (int index = 0; index < productArray.length(); index++) {

                // A row that fails to parse is logged and skipped; the remaining rows are still
                // added.
                try{
                    JSONObject jsonObject = productArray.getJSONObject(index);


                    CartModel model = new CartModel();


                    // hasKey skips keys that are absent or JSON null, so those model fields keep
                    // their defaults.
                    if (hasKey(jsonObject, "id")) {
                        model.setCartid(jsonObject.getString("id"));
                    }

                    if (hasKey(jsonObject, "productID")) {
                        model.setProductid(jsonObject.getString("productID"));
                    }

                    if (hasKey(jsonObject, "userID")) {
                        model.setUserID(jsonObject.getString("userID"));
                    }

                    if (hasKey(jsonObject, "productSize")) {
                        model.setSize(jsonObject.getString("productSize"));
                    }

                    if (hasKey(jsonObject, "productQty")) {
                        model.setQty(jsonObject.getString("productQty"));
                    }

                    if (hasKey(jsonObject, "productColor")) {
                        model.setColor(jsonObject.getString("productColor"));
                    }

                    if (hasKey(jsonObject, "variationID")) {
                        model.setVariationID(jsonObject.getString("variationID"));
                    }


                    //Product Details
                    if (hasKey(jsonObject, "productName")) {
                        model.setProduct_title(jsonObject.getString("productName"));
                    }

                    if (hasKey(jsonObject, "productPrice")) {
                        model.setProductPrice(jsonObject.getString("productPrice"));
                    }


                    if (hasKey(jsonObject, "stockQuantity")) {
                        model.setStockQuantity(jsonObject.getString("stockQuantity"));
                    }


                    if (hasKey(jsonObject, "inStock")) {
                        model.setInStock(jsonObject.getBoolean("inStock"));
                    }

                    if (hasKey(jsonObject, "regular_price")) {
                        model.setRegular_price(jsonObject.getString("regular_price"));
                    }

                    if (hasKey(jsonObject, "sale_price")) {
                        model.setSale_price(jsonObject.getString("sale_price"));
                    }

                    if (hasKey(jsonObject, "on_sale")) {
                        model.setOn_sale(jsonObject.getBoolean("on_sale"));
                    }

                    if (hasKey(jsonObject, "images")) {
                        model.setImage(jsonObject.getString("images"));
                    }



                    orderItems.add(model);

                    DatabaseHelper.getInstance(this).insertCart(model);

                } catch (Exception e) {
                    Log.v("@@@","exception "+e.getMessage());
                }


            }

            // The adapter is refreshed and totals recomputed once, after all rows are in.
            itemsAdapter.setItems(orderItems,this);
            updateTotals();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Routes taps by view id: back returns the address, apply sends a coupon, and the two pay
     * buttons start payment by card or Google Pay.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_Back:
                returnToAddressList();
                break;
            case R.id.btn_apply_couon:
                // An empty code only shows a prompt; no request is sent.
                if (promoCodeInput.getText().toString().isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.enter_promo_code), Toast.LENGTH_SHORT).show();
                } else {
                    applyPromoCode(promoCodeInput.getText().toString());
                }
                break;

            case R.id.btn_secure_check_out:
                startPayment(false);
                break;

            case R.id.btn_pay_google:
                startPayment(true);
                break;

            default:
                break;
        }
    }


    /**
     * Looks up the payment button fragment in the layout and sets its brand to Google Pay. Its
     * click goes through startPayment(true), so a server checkout is created before the fragment
     * submits. This needs setContentView to have run first.
     */
    private void setupGooglePay() {
        paymentButtonFragment = (PaymentButtonFragment) getFragmentManager().findFragmentById(R.id.payment_button_fragment);
        paymentButtonFragment.setPaymentBrand("GOOGLEPAY");
        // Set OnClickListener on PaymentButtonFragment.
        paymentButtonFragment.getPaymentButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPayment(true);
            }
        });
        paymentButtonFragment.getPaymentButton().setBackgroundResource(R.drawable.button_base_background);
        paymentButtonFragment.getPaymentButton().setColorFilter(Color.rgb(0, 0, 0));
    }


    /**
     * Intent extras are read before initViews because bindAddress uses shippingAddress. The
     * buy-now item is also copied to the parent's buyNowItem. The ad is shown and loaded only when
     * the ad preference is "1".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        userLogin = UserLoginModel.getInstance();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_confirmation_screen);
        ButterKnife.bind(this);
        userLogin.categoryId = getIntent().getIntExtra("category_id", 0);
        userId = getIntent().getStringExtra("user_id");
        shippingAddress = (AddressModel) getIntent().getParcelableExtra("selected_address");

        adView = findViewById(R.id.adView);

        orderBuyNowItem = (CartModel) getIntent().getSerializableExtra("buynow_cart_item");

        if (orderBuyNowItem != null) {
            buyNowItem = orderBuyNowItem;
        }

        userEmail = AppPreferences.getInstance(this).getBrowserLogin().emailId;

        if (AppPreferences.getInstance(this).getString("is_ad_enable").equals("1")) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        initViews();
        setClickListeners();

        setupGooglePay();
        updateFirebaseStatus(AnalyticsEvents.ListingScreen.listing_country);
    }

    /**
     * True only when the key exists and its value is not JSON null.
     */
    private boolean hasKey(JSONObject object, String key) {
        return object.has(key) && !object.isNull(key);
    }


    /**
     * Records the payment mode, stores the current transaction and address, then requests a
     * checkout for totalAmount in SAR, passing "0" as the address id. shippingAddress must not be
     * null here, since its fields are read directly.
     */
    private void startPayment(Boolean paywithGoogle) {
        useGooglePay = paywithGoogle;
        saveTransaction();
        AppPreferences.getInstance(this).saveAddress(shippingAddress);
        submitPaymentRequest(String.valueOf(totalAmount), "SAR", userId, shippingAddress.getFirst_name(), shippingAddress.getAddressone(), shippingAddress.getAddresstwo(), shippingAddress.getCity(), "0", shippingAddress.getMobilenumber(), userEmail);
    }

    /**
     * Passes this activity as the callback, so the result arrives in onResult or onCancel.
     */
    private void submitPaymentRequest(String totalAmount, String currency, String UserId, String first_name, String address1, String address2, String city, String addressId, String mobileNo, String emalID) {
        WebserviceManager.getInstance().createCheckout(this, totalAmount, currency, UserId, first_name, address1, address2, city, addressId, mobileNo, emalID, this);
    }

    /**
     * Back presses also go through returnToAddressList, so the selected address is returned with
     * result code 2.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        returnToAddressList();
    }
}
