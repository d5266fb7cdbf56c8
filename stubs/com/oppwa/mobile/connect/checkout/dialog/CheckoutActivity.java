// Stand-in for the OPPWA mobile payment SDK's checkout screen (the SDK is not served here). A billing service is
// not rebuilt: this plain screen lists the payment brands, sends the before-submit broadcast to the app's receiver
// the way the SDK does, and returns to the app with setResult and the SDK's extras. It reaches no payment gateway,
// so it answers unpaid (RESULT_ERROR with a PaymentError); only a test's own call to setTestPaymentPaid makes it
// return a submitted transaction (RESULT_OK), whose status the app then asks its own server for.
package com.oppwa.mobile.connect.checkout.dialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppwa.mobile.connect.checkout.meta.CheckoutSettings;
import com.oppwa.mobile.connect.exception.PaymentError;
import com.oppwa.mobile.connect.provider.Transaction;
import com.oppwa.mobile.connect.provider.TransactionType;

public class CheckoutActivity extends Activity {

    public static final int REQUEST_CODE_CHECKOUT = 242;

    public static final int RESULT_OK = 100;
    public static final int RESULT_CANCELED = 101;
    public static final int RESULT_ERROR = 102;

    private static final String PREFIX = "com.oppwa.mobile.connect.checkout.dialog.";

    public static final String CHECKOUT_SETTINGS = PREFIX + "CHECKOUT_SETTINGS";
    public static final String CHECKOUT_RECEIVER = PREFIX + "CHECKOUT_RECEIVER";

    public static final String CHECKOUT_RESULT_TRANSACTION = PREFIX + "CHECKOUT_RESULT_TRANSACTION";
    public static final String CHECKOUT_RESULT_RESOURCE_PATH = PREFIX + "CHECKOUT_RESULT_RESOURCE_PATH";
    public static final String CHECKOUT_RESULT_ERROR = PREFIX + "CHECKOUT_RESULT_ERROR";

    public static final String ACTION_ON_BEFORE_SUBMIT = PREFIX + "action.ACTION_ON_BEFORE_SUBMIT";
    public static final String EXTRA_CHECKOUT_ID = PREFIX + "EXTRA_CHECKOUT_ID";
    public static final String EXTRA_PAYMENT_BRAND = PREFIX + "EXTRA_PAYMENT_BRAND";
    public static final String EXTRA_SENDER_COMPONENT_NAME = PREFIX + "EXTRA_SENDER_COMPONENT_NAME";

    private static boolean testPaymentPaid;

    private CheckoutSettings settings;
    private String selectedBrand;

    /** Test hook, called by no app code: while set, a submitted payment comes back as a transaction. */
    public static void setTestPaymentPaid(boolean paid) {
        testPaymentPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getIntent().getParcelableExtra(CHECKOUT_SETTINGS);
        if (settings == null) {
            finishWithError("No checkout settings were given.");
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Checkout " + settings.getCheckoutId());
        layout.addView(title);

        String presetBrand = getIntent().getStringExtra(EXTRA_PAYMENT_BRAND);
        for (final String brand : settings.getPaymentBrands()) {
            if (presetBrand != null && !presetBrand.equals(brand)) {
                continue;
            }
            Button button = new Button(this);
            button.setText(brand);
            button.setOnClickListener(v -> submit(brand));
            layout.addView(button);
        }

        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> onBackPressed());
        layout.addView(cancel);
        setContentView(layout);
    }

    private void submit(String brand) {
        selectedBrand = brand;
        ComponentName receiver = getIntent().getParcelableExtra(CHECKOUT_RECEIVER);
        if (receiver == null) {
            finishSubmit();
            return;
        }
        Intent intent = new Intent(ACTION_ON_BEFORE_SUBMIT);
        intent.setComponent(receiver);
        intent.putExtra(EXTRA_CHECKOUT_ID, settings.getCheckoutId());
        intent.putExtra(EXTRA_PAYMENT_BRAND, brand);
        intent.putExtra(EXTRA_SENDER_COMPONENT_NAME, getComponentName());
        sendBroadcast(intent);
    }

    /** The app's receiver sends the before-submit action back here; the checkout id it names is used. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (ACTION_ON_BEFORE_SUBMIT.equals(intent.getAction()) && selectedBrand != null && settings != null) {
            String checkoutId = intent.getStringExtra(EXTRA_CHECKOUT_ID);
            if (checkoutId != null) {
                settings.setCheckoutId(checkoutId);
            }
            finishSubmit();
        }
    }

    private void finishSubmit() {
        if (!testPaymentPaid) {
            finishWithError("The payment was not made: no payment gateway can be reached.");
            return;
        }
        String checkoutId = settings.getCheckoutId();
        Intent data = new Intent();
        data.putExtra(CHECKOUT_RESULT_TRANSACTION, new Transaction(checkoutId, selectedBrand, TransactionType.SYNC));
        data.putExtra(CHECKOUT_RESULT_RESOURCE_PATH, "/v1/checkouts/" + checkoutId + "/payment");
        setResult(RESULT_OK, data);
        finish();
    }

    private void finishWithError(String message) {
        Intent data = new Intent();
        data.putExtra(CHECKOUT_RESULT_ERROR, new PaymentError(message));
        setResult(RESULT_ERROR, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
