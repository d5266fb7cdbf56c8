/*
 * Contract for reporting a result string or a cancellation.
 */
package com.garvirio.payments.listeners;

public interface BrowserCallback {

    void onResult(String result);

    void onCancel();
}
