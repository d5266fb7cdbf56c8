// Stand-in for the OPPWA mobile payment SDK's Connect (the SDK is not served here): only the provider mode
// that the checkout settings take. Part of the billing stand-in, which never takes a payment.
package com.oppwa.mobile.connect.provider;

public final class Connect {

    private Connect() {
    }

    public enum ProviderMode {
        TEST,
        LIVE
    }
}
