// Stand-in for the OPPWA mobile payment SDK's GooglePayHelper (the SDK is not served here). Part of the billing
// stand-in: it prepares the Google Pay request as JSON; nothing is sent to Google Pay and nothing is paid.
package com.oppwa.mobile.connect.checkout.dialog;

import com.google.android.gms.wallet.PaymentDataRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public final class GooglePayHelper {

    private GooglePayHelper() {
    }

    public static PaymentDataRequest.Builder preparePaymentDataRequestBuilder(String amount, String currencyCode,
            String merchantId, Integer[] allowedPaymentMethods, Integer[] allowedCardNetworks) {
        // Flat JSON of the five arguments; a real Google Pay request nests them under apiVersion,
        // allowedPaymentMethods and transactionInfo.
        JSONObject json = new JSONObject();
        try {
            json.put("totalPrice", amount);
            json.put("currencyCode", currencyCode);
            json.put("gatewayMerchantId", merchantId);
            json.put("allowedPaymentMethods", new JSONArray(Arrays.asList(allowedPaymentMethods)));
            json.put("allowedCardNetworks", new JSONArray(Arrays.asList(allowedCardNetworks)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return new PaymentDataRequest.Builder(json.toString());
    }
}
