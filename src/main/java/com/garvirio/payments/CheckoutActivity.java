/*
 * Base activity for checkout screens that pass a payment to the com.oppwa checkout library, then
 * query its status before moving on to OrderDetailsActivity. A result from the checkout dialog
 * arrives in onActivityResult; for an asynchronous payment, a callback intent arrives in
 * onNewIntent or onResume. Each path ends in checkPaymentStatus, which shows a progress dialog and
 * asks WebserviceManager for the status, and the answer comes back through onSuccess or onError.
 * resourcePath links these steps and survives recreation through the saved instance state. The
 * activity also computes the shipping fee from the shipping address and builds CheckoutSettings
 * with a Google Pay request.
 */
package com.garvirio.payments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garvirio.R;
import com.garvirio.api.WebserviceManager;
import com.garvirio.db.DatabaseHelper;
import com.garvirio.model.AddressModel;
import com.garvirio.model.CartModel;
import com.garvirio.payments.brands.PaymentBrands;
import com.garvirio.payments.listeners.CheckoutListener;
import com.garvirio.payments.listeners.PaymentCallback;
import com.garvirio.ui.activity.BaseActivity;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@SuppressLint("Registered")
public class CheckoutActivity extends BaseActivity implements PaymentCallback, CheckoutListener {

    /**
     * Resource path of the latest checkout transaction, needed to query its status. onNewIntent
     * ignores a callback until this is set.
     */
    protected String resourcePath;
    /* the callback intent whose payment status was requested, so that it is requested once */
    private Intent checkedIntent;
    /**
     * Cart lines and the single buy-now item for this checkout. Only buyNowItem is passed on to
     * the next screen, and only when it is not null.
     */
    public ArrayList<CartModel> cartItems = new ArrayList<>();
    public CartModel buyNowItem = null;

    /**
     * Starts as an empty AddressModel, so getShippingFee falls back to the first saved address
     * until a country is set.
     */
    AddressModel shippingAddress = new AddressModel();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 242 are handled here.
        if (requestCode == 242) {
            switch (resultCode) {
                // Result code 100 carries the transaction and its resource path. A synchronous
                // transaction is checked at once. For an asynchronous one the dialog closes and
                // resourcePath is kept for the callback intent.
                case 100:
                    /* get the Checkout result Transaction from the returned data */
                    com.oppwa.mobile.connect.provider.Transaction transaction = data.getParcelableExtra(
                            "com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_TRANSACTION");
                    /* get the Checkout result resource path from the returned data */
                    resourcePath = data.getStringExtra(
                            "com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_RESOURCE_PATH");

                    /* check the transaction type */
                    if (transaction.getTransactionType() == com.oppwa.mobile.connect.provider.TransactionType.SYNC) {
                        /* check the status of synchronous transaction */
                        checkPaymentStatus(resourcePath);
                    } else {
                        /* wait for the callback in the onNewIntent() */
                        dismissProgressDialog();
                    }
                    break;

                // Result code 101 only closes the progress dialog.
                case 101:
                    dismissProgressDialog();
                    break;

                // Result code 102 closes the dialog and shows the generic error message.
                case 102:
                    dismissProgressDialog();
                    com.oppwa.mobile.connect.exception.PaymentError error = data.getParcelableExtra("com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_ERROR");
                    showMessageFromRes(R.string.error_message);
                    break;
            }
        }
    }

    /**
     * Returns true when the intent's scheme equals any of the three callback schemes in the string
     * resources. equals is called on the resource string, so an intent with no scheme gives false
     * instead of throwing.
     */
    protected boolean isCallbackIntent(Intent intent){
        String scheme = intent.getScheme();
        return getString(R.string.checkout_ui_callback_scheme).equals(scheme) || getString(R.string.payment_button_callback_scheme).equals(scheme)
                || getString(R.string.custom_ui_callback_scheme).equals(scheme);
    }

    /**
     * Shows the progress dialog before the request, so that onSuccess or onError, which both
     * dismiss it, have a dialog to close.
     */
    protected void checkPaymentStatus(String resourcePath){
        showProgressDialog(R.string.progress_message_payment_status);
        requestPaymentStatus(resourcePath);
    }

    public int getShippingFee(double amount) {
        int shippingCost = 0;
        // With no address held, or one whose country is blank, reloads the address from the
        // database. Returns 0 when nothing is saved.
        if(shippingAddress == null || shippingAddress.getCountry() == null || shippingAddress.getCountry().trim().equals(""))
        {
            // Replaces the field, so later calls reuse the saved address without another lookup.
            shippingAddress = getSavedAddress();
            if(shippingAddress == null)
                return 0;
        }
        // Saudi Arabia, matched ignoring case and surrounding spaces, costs 0 above 500 and 50
        // otherwise: 600 gives 0, while exactly 500 gives 50. Every other country costs 100.
        if (shippingAddress.getCountry() != null && shippingAddress.getCountry().trim().toLowerCase().equals("saudi arabia")) {
            if (amount > 500) {
                shippingCost = 0;
            } else {
                shippingCost = 50;
            }

        } else {
            shippingCost = 100;

        }
        return shippingCost;

    }

    /**
     * The first address the database returns counts as the saved one. Returns null when there are
     * none.
     */
    public AddressModel getSavedAddress() {
        ArrayList<AddressModel> savedAddresses = DatabaseHelper.getInstance(this).getAddresses();
        if (savedAddresses != null && savedAddresses.size() > 0)
            return savedAddresses.get(0);
        else
            return null;
    }

    /**
     * Sends the status query with a fixed entityId parameter. The answer comes back to this
     * activity through PaymentCallback.
     */
    private void requestPaymentStatus(String resourcePath) {
        RequestParams params = new RequestParams();
        params.put("entityId", 5000);

        WebserviceManager.getInstance().callPaymentStatus(this,resourcePath,params,this);
    }

    @Override
    public void onError() {
        dismissProgressDialog();
        Log.v("@@@", "getPaymentStatus:-> onErrorOccurred() ");
        showMessageFromRes(R.string.error_message);
    }

    @Override
    public void onSuccess(String paymentResponse) {
        dismissProgressDialog();
        Log.v("@@@", "getPaymentStatus:-> onPaymentStatusReceived():-> " + "paymentStatus " + paymentResponse);
        // A null response only closes the dialog. Otherwise the raw response goes to
        // OrderDetailsActivity and this activity finishes, so going back does not return to
        // checkout.
        if (paymentResponse != null) {

            Intent intent = new Intent(CheckoutActivity.this, OrderDetailsActivity.class);
            intent.putExtra("order_response", paymentResponse);
            if (buyNowItem != null)
                intent.putExtra("buynow_cart_item",buyNowItem);
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the resource path, so a callback that arrives after the activity was recreated
        // can still be checked.
        if (savedInstanceState != null){
            resourcePath = savedInstanceState.getString(STATE_RESOURCE_PATH);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        /* set intent, otherwise old one (from the getIntent() will be delivered) */
        setIntent(intent);

        /* check if we received callback from a payment provider */
        if (resourcePath != null && isCallbackIntent(intent)) {
            // Records the intent so that onResume, which runs next, does not check the same
            // callback a second time.
            checkedIntent = intent;
            checkPaymentStatus(resourcePath);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();

        /* check if intent isn't null and if it contains a callback not checked yet */
        if (intent != null && intent != checkedIntent && isCallbackIntent(intent)) {
            // Marks the intent as checked before querying, so a later resume with the same intent
            // does nothing.
            checkedIntent = intent;

            // get resourcePath to be able to check the payment status
            try {
                // Any failure while reading this extra is ignored. The status check below uses the
                // path parsed from the data string.
                resourcePath = (String) (Object) intent.getParcelableExtra("com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_RESOURCE_PATH");
                Log.v("@@##"," resourcePath  "+resourcePath);
            }catch (Exception e){}

            String intentData = intent.getDataString();
            String RESOURCE_PATH = "resourcePath=";
            try {
                // Takes everything after the last "resourcePath=" in the data string and
                // URL-decodes it as UTF-8, so "...resourcePath=a%2Fb" gives "a/b". If the key is
                // absent, lastIndexOf returns -1 and the substring starts at index 12.
                intentData =
                        URLDecoder.decode(intentData.substring(intentData.lastIndexOf(RESOURCE_PATH) + RESOURCE_PATH.length()), StandardCharsets.UTF_8.name());
                Log.v("@@##"," intent data string  "+intentData);
                checkPaymentStatus(intentData);

            } catch (UnsupportedEncodingException e) {
            }

        }
    }

    /**
     * Bundle key that carries resourcePath across recreation.
     */
    private static final String STATE_RESOURCE_PATH = "STATE_RESOURCE_PATH";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_RESOURCE_PATH, resourcePath);
        super.onSaveInstanceState(outState);
    }

    protected com.oppwa.mobile.connect.checkout.meta.CheckoutSettings buildCheckout(String checkoutId,String callbackScheme, Integer[] brands) {
        return
                new com.oppwa.mobile.connect.checkout.meta.CheckoutSettings(
                        checkoutId,
                        PaymentBrands.BRANDS,
                        com.oppwa.mobile.connect.provider.Connect.ProviderMode.LIVE)
                        .setSkipCVVMode(com.oppwa.mobile.connect.checkout.meta.CheckoutSkipCVVMode.FOR_STORED_CARDS)
                        .setShopperResultUrl(callbackScheme + "://callback")
                        .setGooglePayPaymentDataRequest(createPaymentRequest(brands));
    }

    /**
     * Hands the amount, the currency, the identifier string and the allowed methods and networks
     * below to GooglePayHelper's builder.
     */
    private PaymentDataRequest createPaymentRequest(Integer[] brands) {
        return com.oppwa.mobile.connect.checkout.dialog.GooglePayHelper.preparePaymentDataRequestBuilder(
                "49.99",
                "SAR",
                "YOUR_ENTITY_ID",
                getAllowedPaymentMethods(),
                getAllowedCardNetworks()
        ).build();

    }

    private Integer[] getAllowedCardNetworks() {
        return new Integer[] { 5, 4, 1 };
    }

    private Integer[] getAllowedPaymentMethods() {
        return new Integer[] { 1, 2 };
    }

}
