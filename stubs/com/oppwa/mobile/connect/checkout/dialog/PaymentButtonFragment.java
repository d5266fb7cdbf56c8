// Stand-in for the OPPWA mobile payment SDK's payment button (the SDK is not served here). Part of the billing
// stand-in: a plain button; submitTransaction opens the stand-in checkout screen for the button's brand, whose
// result reaches the host activity's onActivityResult with CheckoutActivity.REQUEST_CODE_CHECKOUT. The button
// shows the words "Google Pay" from google_pay.png beside this file, read from the project's folder.
package com.oppwa.mobile.connect.checkout.dialog;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.oppwa.mobile.connect.checkout.meta.CheckoutSettings;
import com.oppwa.mobile.connect.exception.PaymentError;
import com.oppwa.mobile.connect.exception.PaymentException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PaymentButtonFragment extends Fragment {

    private String paymentBrand;
    private ImageButton paymentButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        paymentButton = new ImageButton(inflater.getContext());
        paymentButton.setContentDescription(paymentBrand);
        try (InputStream in = new FileInputStream("stubs/com/oppwa/mobile/connect/checkout/dialog/google_pay.png")) {
            paymentButton.setImageBitmap(BitmapFactory.decodeStream(in));
            paymentButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } catch (IOException e) {
            // Run from another folder than the project's: the bare button.
        }
        return paymentButton;
    }

    public void setPaymentBrand(String paymentBrand) {
        this.paymentBrand = paymentBrand;
        if (paymentButton != null) {
            paymentButton.setContentDescription(paymentBrand);
        }
    }

    public ImageButton getPaymentButton() {
        return paymentButton;
    }

    public void submitTransaction(CheckoutSettings checkoutSettings, ComponentName receiver) throws PaymentException {
        if (paymentBrand == null || !checkoutSettings.getPaymentBrands().contains(paymentBrand)) {
            throw new PaymentException(new PaymentError("The payment brand " + paymentBrand
                    + " is not in the checkout settings."));
        }
        if (getActivity() == null) {
            throw new PaymentException(new PaymentError("The payment button is not attached."));
        }
        Intent intent = checkoutSettings.createCheckoutActivityIntent(getActivity(), receiver);
        intent.putExtra(CheckoutActivity.EXTRA_PAYMENT_BRAND, paymentBrand);
        getActivity().startActivityForResult(intent, CheckoutActivity.REQUEST_CODE_CHECKOUT);
    }
}
