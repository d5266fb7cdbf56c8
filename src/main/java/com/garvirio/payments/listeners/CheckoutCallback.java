/*
 * Contract reporting success with a resource path, or a detail-less error.
 */
package com.garvirio.payments.listeners;

public interface CheckoutCallback {

    void onSuccess(String resourcePath);

    void onError();
}
