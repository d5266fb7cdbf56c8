// Stand-in for the OPPWA mobile payment SDK's Transaction (the SDK is not served here). Part of the billing
// stand-in: the transaction that the checkout screen hands back; whether it was paid is only ever told by the
// payment status request, never by this object.
package com.oppwa.mobile.connect.provider;

import android.os.Parcel;
import android.os.Parcelable;

public class Transaction implements Parcelable {

    private final String checkoutId;
    private final String paymentBrand;
    private final TransactionType transactionType;

    public Transaction(String checkoutId, String paymentBrand, TransactionType transactionType) {
        this.checkoutId = checkoutId;
        this.paymentBrand = paymentBrand;
        this.transactionType = transactionType;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(checkoutId);
        dest.writeString(paymentBrand);
        dest.writeString(transactionType.name());
    }

    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in.readString(), in.readString(), TransactionType.valueOf(in.readString()));
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };
}
