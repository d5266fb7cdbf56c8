package com.garvirio.adapters.listeners;

/**
 * Receives the item count when an adapter refreshes.
 */
public interface ItemCountListener {
    public void onCountChanged2(int count);
}
