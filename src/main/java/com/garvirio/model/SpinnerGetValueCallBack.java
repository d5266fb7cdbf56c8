/*
 * Declares a single getter, getSpinnerValue, returning the string an item is matched by.
 */
package com.garvirio.model;

/**
 * A spinner item that gives the value a stored selection is matched against.
 */
public interface SpinnerGetValueCallBack {
    String getSpinnerValue();
}
