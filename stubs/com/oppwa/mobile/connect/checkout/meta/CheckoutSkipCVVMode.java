// Stand-in for the OPPWA mobile payment SDK's CheckoutSkipCVVMode (the SDK is not served here). Part of the
// billing stand-in.
package com.oppwa.mobile.connect.checkout.meta;

public enum CheckoutSkipCVVMode {
    NEVER,
    FOR_STORED_CARDS,
    ALWAYS
}
