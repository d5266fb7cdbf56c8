// Stand-in for the OPPWA mobile payment SDK's TransactionType (the SDK is not served here). Part of the
// billing stand-in.
package com.oppwa.mobile.connect.provider;

public enum TransactionType {
    SYNC,
    ASYNC
}
