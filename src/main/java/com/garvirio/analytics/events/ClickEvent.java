/*
 * Defines the click event kinds, each carrying a readable label passed to its constructor.
 */
package com.garvirio.analytics.events;

public enum ClickEvent {
    click_on_category("Clicks on Category"),
    click_on_country("Clicks on Country"),
    click_on_phone("Clicks on Phone"),
    click_on_www("Clicks on Www"),
    click_on_Message("Clicks on Email");
    /**
     * Public and not final, so callers can read or reassign it directly.
     */
    public String label;

    ClickEvent(String label) {
        this.label = label;
    }

}
