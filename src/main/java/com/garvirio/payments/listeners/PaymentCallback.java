/*
 * Marker interface that declares no methods for implementers to provide.
 */
package com.garvirio.payments.listeners;

public interface PaymentCallback {
}
