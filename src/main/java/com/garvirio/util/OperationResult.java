/*
 * Pairs a response code with a message; only the message has a getter, and the code is reachable
 * only from this package.
 */
package com.garvirio.util;

/**
 * The outcome of a billing operation: a response code and a message for a person to read.
 */
public class OperationResult {
    int response;
    String message;

    public OperationResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
