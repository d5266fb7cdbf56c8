/*
 * Callback that delivers a single int value to the registered receiver.
 */
package com.garvirio.adapters.listeners;

public interface IntValueListener {
    public void onValue(int value);
}
