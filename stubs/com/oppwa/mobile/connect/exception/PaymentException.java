// Stand-in for the OPPWA mobile payment SDK's PaymentException (the SDK is not served here). Part of the
// billing stand-in.
package com.oppwa.mobile.connect.exception;

public class PaymentException extends Exception {

    public PaymentException(PaymentError error) {
        // Only the message is kept; the SDK's exception also hands back its PaymentError.
        super(error.getErrorMessage());
    }
}
