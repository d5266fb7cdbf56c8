/*
 * Callback reporting a list's new item count, as DesignerAdapter.refresh does.
 */
package com.garvirio.adapters.listeners;

public interface ItemCountListener {
    public void onItemCountChanged(int count);
}
