package com.garvirio.model;

/**
 * A link to the item's collection in a Links block.
 */
public class Collection {
}
