/*
 * Callback that reports a new position index to the registered receiver.
 */
package com.garvirio.adapters.listeners;

public interface ItemPositionListener {
    public void onPositionChanged(int position);
}
