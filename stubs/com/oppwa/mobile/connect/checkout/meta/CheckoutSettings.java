// Stand-in for the OPPWA mobile payment SDK's CheckoutSettings (the SDK is not served here). Part of the
// billing stand-in: it carries the checkout id, brands and options to the stand-in checkout screen.
package com.oppwa.mobile.connect.checkout.meta;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wallet.PaymentDataRequest;
import com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity;
import com.oppwa.mobile.connect.provider.Connect;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CheckoutSettings implements Parcelable {

    private String checkoutId;
    private final Set<String> paymentBrands;
    private final Connect.ProviderMode providerMode;
    private CheckoutSkipCVVMode skipCVVMode = CheckoutSkipCVVMode.NEVER;
    private String shopperResultUrl;
    private PaymentDataRequest googlePayPaymentDataRequest;

    public CheckoutSettings(String checkoutId, Set<String> paymentBrands, Connect.ProviderMode providerMode) {
        this.checkoutId = checkoutId;
        this.paymentBrands = new LinkedHashSet<>(paymentBrands);
        this.providerMode = providerMode;
    }

    public String getCheckoutId() {
        return checkoutId;
    }

    public void setCheckoutId(String checkoutId) {
        this.checkoutId = checkoutId;
    }

    public Set<String> getPaymentBrands() {
        return paymentBrands;
    }

    public CheckoutSettings setSkipCVVMode(CheckoutSkipCVVMode skipCVVMode) {
        this.skipCVVMode = skipCVVMode;
        return this;
    }

    public CheckoutSettings setShopperResultUrl(String shopperResultUrl) {
        this.shopperResultUrl = shopperResultUrl;
        return this;
    }

    public CheckoutSettings setGooglePayPaymentDataRequest(PaymentDataRequest paymentDataRequest) {
        this.googlePayPaymentDataRequest = paymentDataRequest;
        return this;
    }

    /** The intent that opens the checkout screen; the receiver gets its before-submit broadcast. */
    public Intent createCheckoutActivityIntent(Context context, ComponentName receiver) {
        Intent intent = new Intent(context, CheckoutActivity.class);
        intent.putExtra(CheckoutActivity.CHECKOUT_SETTINGS, this);
        intent.putExtra(CheckoutActivity.CHECKOUT_RECEIVER, receiver);
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(checkoutId);
        dest.writeStringList(new ArrayList<>(paymentBrands));
        dest.writeString(providerMode.name());
        dest.writeString(skipCVVMode.name());
        dest.writeString(shopperResultUrl);
        dest.writeParcelable(googlePayPaymentDataRequest, flags);
    }

    public static final Creator<CheckoutSettings> CREATOR = new Creator<CheckoutSettings>() {
        @Override
        public CheckoutSettings createFromParcel(Parcel in) {
            String checkoutId = in.readString();
            List<String> brands = in.createStringArrayList();
            CheckoutSettings settings = new CheckoutSettings(checkoutId, new LinkedHashSet<>(brands),
                    Connect.ProviderMode.valueOf(in.readString()));
            settings.skipCVVMode = CheckoutSkipCVVMode.valueOf(in.readString());
            settings.shopperResultUrl = in.readString();
            settings.googlePayPaymentDataRequest = in.readParcelable(PaymentDataRequest.class.getClassLoader());
            return settings;
        }

        @Override
        public CheckoutSettings[] newArray(int size) {
            return new CheckoutSettings[size];
        }
    };
}
