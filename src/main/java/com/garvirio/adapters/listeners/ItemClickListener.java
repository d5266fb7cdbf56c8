/*
 * Callback reporting the adapter position of a tapped list row.
 */
package com.garvirio.adapters.listeners;

public interface ItemClickListener {
    public void onItemClick(int position);
}
