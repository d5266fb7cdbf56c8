package com.garvirio.model;

/**
 * A variation's size as the shop sends it, kept as text.
 */
public class Dimensions {
}
