/*
 * Shows the outcome of a payment whose gateway response arrives as a JSON string in the launching
 * intent, and submits the order to the server when the result code is the success code. onCreate
 * binds the views, then requestPaymentStatus parses the response, schedules deferOrderPlacement
 * and fills the screen through showOrderResult, which also loads cart rows and totals from the
 * local database. The deferred runnable builds the order JSON in buildOrderRequest from the saved
 * address, the coupon, the cart and the vat field, and placeOrder posts it. orderListener then
 * clears the server cart whether the post succeeds or fails, and leaving the screen clears stored
 * transactions and restarts SelectCategoryActivity as a fresh task.
 */
package com.garvirio.payments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.garvirio.R;
import com.garvirio.adapters.listeners.ItemClickListener;
import com.garvirio.adapters.listeners.ItemCountListener;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.api.WebserviceManager.ApiRequest;
import com.garvirio.browser.SelectCategoryActivity;
import com.garvirio.db.DatabaseHelper;
import com.garvirio.model.AddressModel;
import com.garvirio.model.BrowserLoginModel;
import com.garvirio.model.CartModel;
import com.garvirio.model.CouponModel;
import com.garvirio.model.TransactionModel;
import com.garvirio.payments.listeners.CheckoutCallback;
import com.garvirio.util2.AppUtils;
import com.garvirio.storage.AppPreferences;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Of the implemented listener interfaces, only View.OnClickListener does anything, and only for
 * the back arrow; the item click and item count callbacks are empty.
 */
public class OrderDetailsActivity extends CheckoutActivity implements ItemCountListener, View.OnClickListener, ItemClickListener {


    private ProgressBar progressBar;
    private ImageView backButton, successImage, failureImage;
    private TextView deliveredToText, addressText, mobileText, totalText, subtotalText,
            shippingText, orderNumberText, statusMessageText, statusText, vatText, discountSubtotalText;
    private RecyclerView itemsRecyclerView;
    private CartItemsAdapter itemsAdapter;
    private LinearLayout paymentDetailsLayout;
    boolean loading;
    /**
     * Both models are read from AppPreferences in onCreate after requestPaymentStatus has
     * returned, and are used later by the deferred order runnable.
     */
    AddressModel addressModel;
    CouponModel couponModel;
    /**
     * Raw gateway response taken from the "order_response" intent extra; null means nothing is
     * parsed or shown.
     */
    String orderResponse = null;

    /**
     * Receives the result of the place-order post; both branches hide the progress bar shown by
     * placeOrder and then clear the server-side cart.
     */
    CheckoutCallback orderListener = new CheckoutCallback() {
        @Override
        public void onSuccess(String response) {
            progressBar.setVisibility(View.GONE);
            Log.v("@@##", "onSucess " + response);
            // Blanks the coupon code and saves the model back, so later checkouts do not reuse a
            // code already sent with this order.
            couponModel.setCouponcode("");
            AppPreferences.getInstance(getApplicationContext()).saveCoupon(couponModel);
            clearServerCart();
        }


        @Override
        public void onError() {
            progressBar.setVisibility(View.GONE);
            Log.v("@@##", "Error ");
            clearServerCart();
        }
    };
    /**
     * Filled by showOrderResult from the first stored transaction and sent as "vat" in the order;
     * it stays empty when no transaction is stored.
     */
    String vat = "";

    /**
     * Reads order id, amount, currency, transaction id, result code and description, customer,
     * billing and shipping from the gateway JSON. It then schedules order placement for a
     * successful code and always hands the values to showOrderResult for display.
     */
    private void requestPaymentStatus(String response) {
        // Default text, used only when the response has no result.description.
        String description = getBaseContext().getString(R.string.lable_order_successfully);
        // With no response the views keep their layout defaults and no order is placed.
        if (response == null) return;
        try {
            JSONObject object = new JSONObject(response);
            String orderID = "";
            String amount = "";
            String currency = "";
            String merchantTransactionId = "";
            String shippingAmount = "";
            String code = "000.100.110"; // result code of a successful payment
            String customerName = "";
            String customerMobile = "";
            String billingAddress1 = "";
            String billingAddress2 = "";


            // Every key is optional: hasValue skips missing or JSON-null keys, so each value falls
            // back to its empty default instead of throwing.
            JSONObject customer = null, shippingNode = null, billing = null, result = null;
            if (hasValue(object, "id"))
                orderID = object.getString("id");
            if (hasValue(object, "amount"))
                amount = object.getString("amount");
            if (hasValue(object, "currency"))
                currency = object.getString("currency");
            if (hasValue(object, "merchantTransactionId"))
                merchantTransactionId = object.getString("merchantTransactionId");
            if (hasValue(object, "result")) {
                result = object.getJSONObject("result");
            }
            if (result != null && hasValue(result, "code")) {
                code = result.getString("code");
            }
            if (result != null && hasValue(result, "description")) {
                description = result.getString("description");
            }
            if (hasValue(object, "customer")) {
                customer = object.getJSONObject("customer");
            }
            if (customer != null && hasValue(customer, "givenName")) {
                customerName = customer.getString("givenName");
            }
            if (customer != null && hasValue(customer, "mobile")) {
                customerMobile = customer.getString("mobile");
            }
            if (hasValue(object, "billing")) {
                billing = object.getJSONObject("billing");
            }
            if (billing != null && hasValue(billing, "street1")) {
                billingAddress1 = billing.getString("street1");
            }

            if (billing != null && hasValue(billing, "street2")) {
                billingAddress2 = billing.getString("street2");
            }
            if (hasValue(object, "shipping")) {
                shippingNode = object.getJSONObject("shipping");
            }
            if (shippingNode != null && hasValue(shippingNode, "cost")) {
                shippingAmount = shippingNode.getString("cost");
            }
            // A response with no result code keeps the default success code, so it takes this
            // branch as well.
            if (code.equals("000.100.110")) {
                deferOrderPlacement(merchantTransactionId, shippingNode);
            }

            showOrderResult(orderID, code, description, customerName, customerMobile, billingAddress1, billingAddress2, amount, currency, shippingAmount);
        } catch (Exception e) {
            // A key holding the wrong JSON type, or an exception thrown inside showOrderResult,
            // lands here, so the screen can be left partly filled.
            Log.v("@@@", " parseAndRefresh Exception " + e.getMessage());
        }
    }


    /**
     * Handles the CLEAR_CART request sent by clearServerCart; a modal progress dialog covers the
     * screen from onStart until onFinish.
     */
    private ResponseHandler requestCallback = new ResponseHandler() {

        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onStart() {
            super.onStart();
            AppUtils.showProgressDialog(OrderDetailsActivity.this);
        }

        @Override
        public void onSuccess(final String response, ApiRequest request) {
            // Resets the loading flag before parsing; a parse failure is only printed.
            loading = false;
            try {
                JSONObject jsonObj = new JSONObject(response);
                Log.v("@@@", " Result  : " + response.toString());

                if (jsonObj.has("status")) {
                    jsonObj.getString("status");
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        @Override
        public void onFailure(String response, ApiRequest request) {
        }
    };

    /**
     * Asks the server to empty the cart of the logged-in browser user, passing its browserId as
     * "userID".
     */
    private void clearServerCart() {
        BrowserLoginModel browserModel = AppPreferences.getInstance(this).getBrowserLogin();
        RequestParams params = new RequestParams();
        params.put("userID", browserModel.browserId);
        WebserviceManager.getInstance().sendRequest(OrderDetailsActivity.this, params, ApiRequest.CLEAR_CART, requestCallback);
    }

    /**
     * Must run before requestPaymentStatus, because showOrderResult writes into these views and
     * the adapter.
     */
    private void bindViews() {
        progressBar = findViewById(R.id.progressBar);
        backButton = findViewById(R.id.iv_Back);
        successImage = findViewById(R.id.iv_sucess);
        failureImage = findViewById(R.id.iv_failure);
        paymentDetailsLayout = findViewById(R.id.lnr_paymentDetails);
        deliveredToText = findViewById(R.id.tv_delivered_to);
        addressText = findViewById(R.id.tv_address);
        statusMessageText = findViewById(R.id.tv_order_status_message);
        statusText = findViewById(R.id.tv_order_status);
        orderNumberText = findViewById(R.id.order_number);
        mobileText = findViewById(R.id.tv_mobile);
        totalText = findViewById(R.id.tv_total_sar);
        subtotalText = findViewById(R.id.tv_subtotal_sar);
        discountSubtotalText = findViewById(R.id.tv_discount_subtotal_sar);
        shippingText = findViewById(R.id.tv_shipping_sar);
        vatText = findViewById(R.id.tv_vat);
        itemsRecyclerView = findViewById(R.id.rv_items_ordered);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        itemsRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty; showOrderResult supplies its rows.
        itemsAdapter = new CartItemsAdapter();
        itemsRecyclerView.setAdapter(itemsAdapter);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
    }

    /**
     * Clears stored transactions and reopens the category screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        DatabaseHelper.getInstance(OrderDetailsActivity.this).clearTransactions();
        Intent mainActivity = new Intent(OrderDetailsActivity.this, SelectCategoryActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the existing back stack, so the user cannot
        // return to the checkout screens.
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        startActivity(mainActivity);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_Back) {
            DatabaseHelper.getInstance(OrderDetailsActivity.this).clearTransactions();
            Intent mainActivity = new Intent(OrderDetailsActivity.this, SelectCategoryActivity.class);
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            startActivity(mainActivity);
            onBackPressed();

        }
    }

    /**
     * Order of steps: inflate and bind views, parse and show the payment result, attach listeners,
     * then load the address and coupon that the deferred order build reads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details_screen);
        ButterKnife.bind(this);
        orderResponse = getIntent().getStringExtra("order_response");

        CartModel cartBuynow = (CartModel) getIntent().getSerializableExtra("buynow_cart_item");

        bindViews();
        requestPaymentStatus(orderResponse);
        setListeners();
        // Loaded after requestPaymentStatus has run; the order build still sees these values
        // because it runs from a posted runnable after onCreate returns.
        addressModel = AppPreferences.getInstance(getApplicationContext()).getAddress();
        couponModel = AppPreferences.getInstance(getApplicationContext()).getCoupon();
        Log.v("@@@", " OrderDetailsActivity mAddressModel " + addressModel.toString());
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
    }

    @Override
    protected void onStop() {
        // Empties the local cart table every time the screen stops, including when the user leaves
        // through the back paths.
        super.onStop();
        DatabaseHelper.getInstance(OrderDetailsActivity.this).clearCart();
    }

    /**
     * Posts the order build to a Handler created on the main thread, so it runs after onCreate has
     * finished. By then addressModel, couponModel and vat (set by showOrderResult) are filled in.
     */
    private void deferOrderPlacement(final String transactionId, final JSONObject shippingNode) {
        final Handler handler = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                BrowserLoginModel browserModel = AppPreferences.getInstance(OrderDetailsActivity.this).getBrowserLogin();
                // With no saved browser login, no order is sent.
                if (browserModel != null) {
                    String userID = browserModel.browserId;
                    Log.v("@@@", " getBrowserData user Id " + userID);
                    buildOrderRequest(userID, transactionId, shippingNode);
                }
            }
        };
        handler.postDelayed(run, 10);
    }

    /**
     * Builds the order payload: an address object, an optional coupon line, one flat-rate shipping
     * line, one line item per local cart row, and the top-level order fields. Each part has its
     * own try block, so a failure in one part leaves the others in place.
     */
    private void buildOrderRequest(String customerid, String transid, JSONObject shippingNode) {
        cartItems = DatabaseHelper.getInstance(OrderDetailsActivity.this).getCarts();
        JSONObject orderInfo = new JSONObject();
        JSONObject addressObject = new JSONObject(), payment = new JSONObject();
        JSONArray shipping_lines = new JSONArray();
        JSONArray coupon_lines = new JSONArray();
        JSONArray line_items = new JSONArray();
        try {
            if (addressModel != null) {
                // The same address object is used for both billing and shipping, with state always
                // sent as an empty string.
                addressObject = new JSONObject();
                addressObject.put("first_name", addressModel.getFirst_name());
                addressObject.put("last_name", addressModel.getLast_name());
                addressObject.put("address_1", addressModel.getAddressone());
                addressObject.put("address_2", addressModel.getAddresstwo());
                addressObject.put("city", addressModel.getCity());
                addressObject.put("state", "");
                addressObject.put("postcode", addressModel.getCode());
                addressObject.put("country", addressModel.getCountry());
                addressObject.put("phone", addressModel.getMobilenumber());
            }
        } catch (Exception ex) {
        }
        try {
            // A coupon line is added only when the saved coupon has a non-null amount; only its
            // code is sent.
            if (couponModel != null && couponModel.getAmount() != null) {
                JSONObject couponNode = new JSONObject();
                couponNode.put("code", couponModel.getCouponcode());
                coupon_lines.put(couponNode);
            }
        } catch (Exception e) {
            Log.v("@@@", " exception  : " + e.getMessage());
        }
        try {
            JSONObject shipping_lines_node = new JSONObject();
            shipping_lines_node.put("method_id", "flat_rate");
            shipping_lines_node.put("method_title", "Flat Rate");
            // If the response had no "shipping" node, shippingNode is null, the exception is
            // logged and shipping_lines is sent empty.
            shipping_lines_node.put("total", shippingNode.getString("cost"));
            shipping_lines.put(shipping_lines_node);
        } catch (Exception e) {
            Log.v("@@@", " exception  : " + e.getMessage());
        }
        try {
            // Each cart row becomes {product_id, quantity}; an empty or null cart gives an empty
            // line_items array.
            if (cartItems != null && cartItems.size() > 0) {
                for (int j = 0; j < cartItems.size(); j++) {
                    JSONObject lineItemObject = new JSONObject();
                    CartModel model = cartItems.get(j);
                    lineItemObject.put("product_id", model.getProductid());
                    lineItemObject.put("quantity", model.getQty());
                    line_items.put(lineItemObject);
                }
            }
        } catch (Exception e) {
            Log.v("@@@", " exception  : " + e.getMessage());
        }
        try {
            // The order is sent as pending with set_paid true, tied to the gateway
            // merchantTransactionId.
            orderInfo.put("customer_id", customerid);
            orderInfo.put("status", "pending");
            orderInfo.put("vat", vat);
            orderInfo.put("transaction_id", transid);
            orderInfo.put("set_paid", true);
            orderInfo.put("billing", addressObject);
            orderInfo.put("shipping", addressObject);
            orderInfo.put("shipping_lines", shipping_lines);
            orderInfo.put("line_items", line_items);
            orderInfo.put("coupon_lines", coupon_lines);
        } catch (Exception e) {
            Log.v("@@@", " exception  : " + e.getMessage());
        }

        placeOrder(orderInfo);
    }

    /**
     * Wraps the order under "order_info" and posts it. The progress bar shown here stays visible
     * until orderListener hides it.
     */
    private void placeOrder(JSONObject orderInfo) {
        progressBar.setVisibility(View.VISIBLE);
        JSONObject req = new JSONObject();
        try {
            req.put("order_info", orderInfo);
            Log.v("@@##", "populateAndPlaceOrder req Object : " + req.toString());
        } catch (Exception ex) {
        }
        WebserviceManager.getInstance().postPaymentJson(this, "https://app.shop.example/apiV2/place_order_coupon.php", req, orderListener);
    }

    /**
     * True only when the key exists and its value is not JSON null.
     */
    private boolean hasValue(JSONObject resultObject, String name) {
        if (!resultObject.has(name) || resultObject.isNull(name)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Switches the screen between the success and failure layouts, fills in the customer fields,
     * and loads the ordered items and the money totals from the local database.
     */
    private void showOrderResult(String orderId, String statusCode, String statusDescription, String deliveredTo, String mobile, String addressStreet1, String addressStreet2,
                                 String total, String ordCurrency, String shipping) {
        // Joins the two streets with a comma, for example "12 King St" and "Apt 4" give "12 King
        // St, Apt 4"; if only street2 is present the text starts with ", ".
        String address = "";
        if (addressStreet1 != null && addressStreet1.length() > 0) {
            address += addressStreet1;
        }
        if (addressStreet2 != null && addressStreet2.length() > 0) {
            address += ", " + addressStreet2;
        }
        if (!statusCode.equals("000.100.110")) {
            // Capitalises the first letter, so "transaction declined" becomes "Transaction
            // declined"; an empty description makes substring throw, and requestPaymentStatus
            // catches that.
            statusMessageText.setText(statusDescription.substring(0, 1).toUpperCase() + statusDescription.substring(1));
            failureImage.setVisibility(View.VISIBLE);
            successImage.setVisibility(View.GONE);
            paymentDetailsLayout.setVisibility(View.GONE);
            statusText.setText(R.string.failure_placing_order);
            statusText.setTextColor(getResources().getColor(R.color.red_order_failure));
        } else {
            failureImage.setVisibility(View.GONE);
            successImage.setVisibility(View.VISIBLE);
            paymentDetailsLayout.setVisibility(View.VISIBLE);
        }
        // These fields are filled in both the success and the failure case.
        orderNumberText.setText(orderId);
        deliveredToText.setText(deliveredTo);
        addressText.setText(address);
        mobileText.setText(mobile);

        progressBar.setVisibility(View.GONE);
        cartItems = DatabaseHelper.getInstance(OrderDetailsActivity.this).getCarts();
        if (cartItems != null && cartItems.size() > 0) {
            ArrayList<CartModel> modelList = new ArrayList<>();
            // A blank CartModel takes position 0, ahead of the stored cart rows.
            modelList.add(new CartModel());
            modelList.addAll(cartItems);
            itemsAdapter.setItems(modelList, this);
        }
        // Only the first stored transaction supplies the totals, each shown with an "SAR " prefix;
        // its VAT is also kept in vat for the order payload.
        ArrayList<TransactionModel> transactionModels = DatabaseHelper.getInstance(OrderDetailsActivity.this).getTransactions();
        if (transactionModels != null && transactionModels.size() > 0) {
            TransactionModel transactionModel = transactionModels.get(0);
            subtotalText.setText("SAR " + transactionModel.getTransaction_sub_total());
            discountSubtotalText.setText("SAR " + transactionModel.getTransaction_discount());
            shippingText.setText("SAR " + transactionModel.getTransaction_shipping());
            vatText.setText("SAR " + transactionModel.getTransaction_vat());
            totalText.setText("SAR " + transactionModel.getTransaction_total());
            vat = transactionModel.getTransaction_vat();
        }
    }

    /**
     * Required by ItemClickListener; item taps on this screen have no effect.
     */
    @Override
    public void onItemClick(int position) {

    }

    /**
     * Required by ItemCountListener; quantity changes are ignored here.
     */
    @Override
    public void onItemCountChanged(int qty) {

    }
}
