// Stand-in for Google Pay's PaymentDataRequest (play-services-wallet is not served here). Part of the billing
// stand-in: it only carries the request, as JSON, from GooglePayHelper into the checkout settings; nothing is paid.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public final class PaymentDataRequest implements Parcelable {

    private final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest(json);
    }

    public String toJson() {
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public static final Creator<PaymentDataRequest> CREATOR = new Creator<PaymentDataRequest>() {
        @Override
        public PaymentDataRequest createFromParcel(Parcel in) {
            return new PaymentDataRequest(in.readString());
        }

        @Override
        public PaymentDataRequest[] newArray(int size) {
            return new PaymentDataRequest[size];
        }
    };

    public static final class Builder {

        private final String json;

        /** Used by the payment SDK stand-in's GooglePayHelper, which prepares the request. */
        public Builder(String json) {
            this.json = json;
        }

        public PaymentDataRequest build() {
            return new PaymentDataRequest(json);
        }
    }
}
