package com.garvirio.model;

/**
 * A link to the item itself in a Links block.
 */
public class Self {
}
