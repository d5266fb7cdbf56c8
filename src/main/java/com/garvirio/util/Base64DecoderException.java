package com.garvirio.util;

/**
 * Exception thrown when Base64 decoding fails.
 */
public class Base64DecoderException extends Exception {
    public Base64DecoderException() {
        super();
    }

    /**
     * Carries a detail message describing why decoding failed.
     */
    public Base64DecoderException(String s) {
        super(s);
    }
}
