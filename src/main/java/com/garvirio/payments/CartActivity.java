/*
 * Shows the signed-in browser's shopping cart and lets the user change or remove lines before
 * going on to checkout. onCreate binds the layout, wires the adapter callbacks and click
 * listeners, then loadData reads the stored browser login and requests that user's cart. The cart
 * handler parses each JSON row into a CartModel, hands the list to the adapter and recomputes the
 * total, or swaps the cart view for the empty text when nothing was parsed. Edits and deletions
 * from the adapter each send their own request, and a Success reply to either one triggers a full
 * reload of the cart for the stored userId. Each of the three handlers shows a progress dialog on
 * start and dismisses it on finish.
 */
package com.garvirio.payments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.garvirio.browser.SelectDesignerActivity;
import com.garvirio.model.BrowserLoginModel;
import com.garvirio.model.CartItemCallBack;
import com.garvirio.model.CartModel;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.model.UserLoginModel;
import com.garvirio.ui.activity.BaseActivity;
import com.garvirio.util2.AppUtils;
import com.garvirio.storage.AppPreferences;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the place-order and back views, and it is passed to
 * the adapter along with the item list; onItemCountChanged does nothing.
 */
public class CartActivity extends BaseActivity implements ItemCountListener, View.OnClickListener, ItemClickListener {

    /**
     * Sent as the filterType extra when designer selection opens; nothing in this class assigns it
     * after its initial 0.
     */
    int filterType = 0;
    RecyclerView recyclerView;
    /**
     * Cleared by every response handler on success and on failure.
     */
    boolean loading;
    private ImageView backButton;
    private FrameLayout cartContainer;
    private TextView totalText;
    private TextView placeOrderButton;
    private TextView emptyCartText;
    private DesignerLoginModel designerLoginModel;
    private CartAdapter cartAdapter;
    /**
     * A single list owned by the activity: cartItemsHandler clears and refills it, the adapter
     * receives this same instance, and updateTotal reads it.
     */
    private ArrayList<CartModel> cartItems = new ArrayList<>();
    /**
     * Stays empty until loadData finds a browser login; the update and delete handlers reload with
     * this value, not with the userID stored on the changed row.
     */
    private String userId = "";

    /**
     * The clicked position is ignored; designer selection is started for a result, which
     * onActivityResult checks by the same request code.
     */
    @Override
    public void onItemClick(int position) {
        Intent i = new Intent(CartActivity.this, SelectDesignerActivity.class);
        i.putExtra("filterType", filterType);
        startActivityForResult(i, SelectDesignerActivity.requestCode);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onItemCountChanged(int count) {

    }

    /**
     * Handles the cart-list reply; onSuccess rebuilds cartItems from the data array and then
     * either refreshes the adapter and total or shows the empty-cart text.
     */
    private ResponseHandler cartItemsHandler = new ResponseHandler() {
        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onStart() {
            super.onStart();
            AppUtils.showProgressDialog(CartActivity.this);
        }

        @Override
        public void onFailure(String message, WebserviceManager.ApiRequest apiRequest) {
            loading = false;
        }

        @Override
        public void onSuccess(String result, WebserviceManager.ApiRequest apiRequest) {
            loading = false;
            JSONObject jsnobject = null;
            try {
                jsnobject = new JSONObject(result);
                Log.v("@@@", " Result  : " + result.toString());
                // A reply with no status returns early, leaving the list and all views as they
                // were.
                if (!jsnobject.has("status")) {
                    return;
                }
                String status = jsnobject.getString("status");
                // data is read as a string and then parsed as an array; if it is missing or not an
                // array, the exception goes to the outer catch before the list is touched.
                String dataResponse = jsnobject.getString("data");
                JSONArray jsonArray = new JSONArray(dataResponse);
                // The list is cleared before the status check, so a non-Success reply or an empty
                // array leaves it empty and reaches the empty-cart branch below.
                cartItems.clear();
                // Only a Success reply with at least one row refreshes the adapter and the total.
                if (status.equals("Success") && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Per-item try: a row whose fields fail to parse is logged and dropped,
                        // and the remaining rows are still added. An absent or null field is
                        // skipped and keeps the model's default.
                        try {
                            JSONObject childObject = jsonArray.getJSONObject(i);
                            CartModel cartModel = new CartModel();
                            if (hasField(childObject, "id")) {
                                cartModel.setCartid(childObject.getString("id"));
                            }
                            if (hasField(childObject, "productID")) {
                                cartModel.setProductid(childObject.getString("productID"));
                            }
                            if (hasField(childObject, "userID")) {
                                cartModel.setUserID(childObject.getString("userID"));
                            }
                            if (hasField(childObject, "productSize")) {
                                cartModel.setSize(childObject.getString("productSize"));
                            }
                            if (hasField(childObject, "productQty")) {
                                cartModel.setQty(childObject.getString("productQty"));
                            }
                            if (hasField(childObject, "productColor")) {
                                cartModel.setColor(childObject.getString("productColor"));
                            }
                            if (hasField(childObject, "variationID")) {
                                cartModel.setVariationID(childObject.getString("variationID"));
                            }
                            if (hasField(childObject, "productName")) {
                                cartModel.setProduct_title(childObject.getString("productName"));
                            }
                            if (hasField(childObject, "productPrice")) {
                                cartModel.setProductPrice(childObject.getString("productPrice"));
                            }
                            if (hasField(childObject, "stockQuantity")) {
                                cartModel.setStockQuantity(childObject.getString("stockQuantity"));
                            }
                            if (hasField(childObject, "inStock")) {
                                // org.json's getBoolean also accepts the strings "true" and
                                // "false"; any other value throws, and the per-item catch drops
                                // that row.
                                cartModel.setInStock(childObject.getBoolean("inStock"));
                            }
                            if (hasField(childObject, "regular_price")) {
                                cartModel.setRegular_price(childObject.getString("regular_price"));

                            }
                            if (hasField(childObject, "sale_price")) {
                                cartModel.setSale_price(childObject.getString("sale_price"));

                            }
                            if (hasField(childObject, "on_sale")) {
                                cartModel.setOn_sale(childObject.getBoolean("on_sale"));
                            }
                            if (hasField(childObject, "images")) {
                                cartModel.setImage(childObject.getString("images"));

                            }
                            cartItems.add(cartModel);
                        } catch (Exception exp) {
                            Log.v("@@@", "exception " + exp.getMessage());
                        }

                    }
                    // The adapter gets the same list instance and the activity, which implements
                    // the adapter's listener interfaces.
                    cartAdapter.setCartItems(cartItems, CartActivity.this);
                    updateTotal();
                }
                // This is the counterpart of the visibility swap in updateTotal: when no row was
                // parsed, the cart container is hidden and the empty text is shown.
                if (cartItems !=null && cartItems.size()<=0){
                    cartContainer.setVisibility(View.GONE);
                    emptyCartText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private void loadData() {
        // The no-argument Handler posts to the looper of the calling thread, so the login lookup
        // and request run about 10 ms after onCreate returns. With no browser login, no request is
        // sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                designerLoginModel = AppUtils.loadObject(CartActivity.this, DesignerLoginModel.class, "app_data");
                BrowserLoginModel browserLoginModel = AppPreferences.getInstance(CartActivity.this).getBrowserLogin();
                if (browserLoginModel != null) {
                    userId = browserLoginModel.browserId;
                    loadCartItems(userId);
                }
            }
        }, 10);
    }

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout;
     * setClickListeners depends on the views assigned here.
     */
    private void initViews() {
        totalText = findViewById(R.id.tv_total_cart_sar);
        backButton = findViewById(R.id.iv_Back);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.rv_cart_list);
        cartContainer = findViewById(R.id.view_frame);
        placeOrderButton = findViewById(R.id.btn_place_order);
        emptyCartText = findViewById(R.id.tv_empty_cart);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        cartAdapter = new CartAdapter();
        recyclerView.setAdapter(cartAdapter);
        // Row actions come back through this callback. Selecting a row does nothing, deleting
        // sends a delete request, and editing sends an update request.
        cartAdapter.setCallback(new CartItemCallBack() {
            @Override
            public void getselectedItem(CartModel cartModel) {

            }

            @Override
            public void deleteSelectedItem(CartModel cartModel) {
                // The delete uses the row's own userID and cart id; a reply is handled by
                // deleteItemHandler.
                deleteCartItem(cartModel.getUserID(), cartModel.getCartid());
            }

            @Override
            public void updateItem(CartModel cartModel) {
                // Each null field on the model is replaced with an empty string, so all seven
                // parameters are sent. For example, a row with no colour goes out with
                // productColor set to "".
                String cart_id = "";
                if (cartModel.getCartid() != null)
                    cart_id = cartModel.getCartid();

                String product_color = "";
                if (cartModel.getColor() != null)
                    product_color = cartModel.getColor();

                String product_id = "";
                if (cartModel.getProductid() != null)
                    product_id = cartModel.getProductid();

                String product_Qty = "";
                if (cartModel.getQty() != null)
                    product_Qty = cartModel.getQty();

                String product_Size = "";
                if (cartModel.getSize() != null)
                    product_Size = cartModel.getSize();

                String user_id = "";
                if (cartModel.getUserID() != null)
                    user_id = cartModel.getUserID();

                String variation_id = "";
                if (cartModel.getVariationID() != null)
                    variation_id = cartModel.getVariationID();

                updateCartItem(cart_id, product_color, product_id, product_Qty, product_Size, user_id, variation_id);
            }
        });
    }

    /**
     * Acts only when the list is non-empty; the empty case is handled in
     * cartItemsHandler.onSuccess.
     */
    private void updateTotal() {
        if (cartItems != null && cartItems.size() > 0) {
            cartContainer.setVisibility(View.VISIBLE);
            emptyCartText.setVisibility(View.GONE);
            // Sum of qty × regular_price over all items, rounded to whole units. Example: items
            // (qty 2, price 49.50) and (qty 1, price 99) give 99 + 99 = 198, shown as "SAR 198".
            // A null price throws; from onSuccess, that exception lands in its catch, leaving the
            // previous total text.
            double total = 0;
            for (int i = 0; i < cartItems.size(); i++) {
                CartModel model = cartItems.get(i);
                // The quantity must parse as an integer. A value such as "1.5" throws
                // NumberFormatException, and no new total is shown.
                double price = (Integer.valueOf(model.getQty()) * Double.parseDouble(model.getRegular_price()));
                total = total + price;
            }
            totalText.setText("SAR " + String.valueOf(Math.round(total)));
        }
    }

    private void setClickListeners() {
        placeOrderButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Only results for designer selection are handled. If the result has no data or no name, the
     * exception is caught and printed, and the cart stays open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SelectDesignerActivity.requestCode) {
            try {
                String designerName = data.getStringExtra(SelectDesignerActivity.extraCategoryKey);
                // A non-empty designer name closes the cart as well, so going back from here skips
                // this screen.
                if (!designerName.isEmpty()) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Dispatches on view id for the two views registered in setClickListeners; any other id
        // falls through and does nothing.
        switch (view.getId()) {
            case R.id.btn_place_order:
                startActivity(new Intent(CartActivity.this, AddressListActivity.class));
                break;

            case R.id.iv_Back:
                onBackPressed();
                break;
        }
    }

    /**
     * The order matters. The layout must be set before ButterKnife binding and initViews,
     * listeners need the views found by initViews, and loadData runs last so the adapter exists
     * before any cart reply arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UserLoginModel.getInstance();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_activity);
        ButterKnife.bind(this);
        initViews();
        setClickListeners();
        loadData();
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

    /**
     * Sends userID as the only parameter, and cartItemsHandler receives the reply. It is called
     * from loadData and after each successful update or delete.
     */
    private void loadCartItems(String userId) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("userID", userId);
        WebserviceManager.getInstance().sendRequest(this, requestParams, WebserviceManager.ApiRequest.Get_CART_ITEMS, cartItemsHandler);
    }

    /**
     * Treats an explicit JSON null the same as a missing key, so the model keeps its default
     * instead of receiving a converted null.
     */
    private boolean hasField(JSONObject childObject, String field) {
        return childObject.has(field) && !childObject.isNull(field);
    }

    /**
     * Removes one cart line by user and cart id; deleteItemHandler reloads the cart if the reply
     * is Success.
     */
    private void deleteCartItem(String userID, String cartID) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("userID", userID);
        requestParams.put("cartID", cartID);
        WebserviceManager.getInstance().sendRequest(this, requestParams, WebserviceManager.ApiRequest.DELETE_CART_ITEM, deleteItemHandler);
    }

    /**
     * Sends the whole line, including unchanged fields, as string parameters; updateItemHandler
     * handles the reply.
     */
    private void updateCartItem(String cartId, String product_color, String product_id, String product_Qty, String product_Size, String user_id, String variation_id) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("cartID", cartId);
        requestParams.put("userID", user_id);
        requestParams.put("productID", product_id);
        requestParams.put("productSize", product_Size);
        requestParams.put("productQty", product_Qty);
        requestParams.put("variationID", variation_id);
        requestParams.put("productColor", product_color);

        WebserviceManager.getInstance().sendRequest(this, requestParams, WebserviceManager.ApiRequest.UPDATE_CART_ITEM, updateItemHandler);
    }

    /**
     * On a Success reply it reloads the full cart, so the new quantities and total come from the
     * server rather than from local edits.
     */
    private ResponseHandler updateItemHandler = new ResponseHandler() {
        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onStart() {
            super.onStart();
            AppUtils.showProgressDialog(CartActivity.this);
        }

        @Override
        public void onFailure(String message, WebserviceManager.ApiRequest apiRequest) {
            loading = false;
        }

        @Override
        public void onSuccess(String result, WebserviceManager.ApiRequest apiRequest) {
            loading = false;
            JSONObject jsnobject = null;
            try {
                jsnobject = new JSONObject(result);
                Log.v("@@@", " Result  : " + result.toString());
                // Any other status, or a reply without one, leaves the cart as it is currently
                // shown.
                if (jsnobject.has("status") && jsnobject.getString("status").equals("Success")) {
                    loadCartItems(userId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Mirrors updateItemHandler: it manages the progress dialog and reloads the cart after a
     * successful delete.
     */
    private ResponseHandler deleteItemHandler = new ResponseHandler() {
        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onStart() {
            super.onStart();
            AppUtils.showProgressDialog(CartActivity.this);
        }

        @Override
        public void onFailure(String message, WebserviceManager.ApiRequest apiRequest) {
            loading = false;
        }

        @Override
        public void onSuccess(String result, WebserviceManager.ApiRequest apiRequest) {
            loading = false;
            JSONObject jsnobject = null;
            try {
                jsnobject = new JSONObject(result);
                Log.v("@@@", " Result  : " + result.toString());
                if (jsnobject.has("status") && jsnobject.getString("status").equals("Success")) {
                    // The reload goes through cartItemsHandler, which shows the empty-cart text if
                    // the deleted line was the last one.
                    loadCartItems(userId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
