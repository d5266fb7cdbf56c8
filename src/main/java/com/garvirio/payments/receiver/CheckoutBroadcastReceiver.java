/*
 * Relays the checkout dialog's before-submit broadcast as an activity launch. It reads the
 * checkout id, the payment brand and the sender component from the broadcast. It then starts that
 * component with a fresh intent carrying the same action and the two values. Broadcasts with
 * another action, or whose sender is missing or belongs to another package, are dropped.
 */
package com.garvirio.payments.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the checkout's before-submit action and forwards it back to the sending component
 */
public class CheckoutBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent receivedIntent) {

        if ("com.oppwa.mobile.connect.checkout.dialog.action.ACTION_ON_BEFORE_SUBMIT"
                .equals(receivedIntent.getAction())) {
            String extraPaymentBrand =
                    receivedIntent.getStringExtra("com.oppwa.mobile.connect.checkout.dialog.EXTRA_PAYMENT_BRAND");
            String checkoutId = receivedIntent.getStringExtra("com.oppwa.mobile.connect.checkout.dialog.EXTRA_CHECKOUT_ID");
            ComponentName componentName = receivedIntent.getParcelableExtra(
                    "com.oppwa.mobile.connect.checkout.dialog.EXTRA_SENDER_COMPONENT_NAME");

            // Only components inside this app's own package are started; a null sender component
            // also ends handling here.
            if (componentName == null || !context.getPackageName().equals(componentName.getPackageName())) {
                return;
            }

            Intent intent = new Intent("com.oppwa.mobile.connect.checkout.dialog.action.ACTION_ON_BEFORE_SUBMIT");
            intent.setComponent(componentName);
            intent.setPackage(componentName.getPackageName());
            // Required because startActivity is called from a receiver's Context rather than from
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.oppwa.mobile.connect.checkout.dialog.EXTRA_CHECKOUT_ID", checkoutId);
            intent.putExtra("com.oppwa.mobile.connect.checkout.dialog.EXTRA_PAYMENT_BRAND", extraPaymentBrand);
            context.startActivity(intent);
        }
    }
}
