package com.garvirio.util;

/**
 * Exception thrown when something went wrong with in-app billing. An IabException has
 * an associated OperationResult (an error). To get the result that caused this exception to be
 * thrown, call {@link #getResult()}.
 */
public class IabException extends Exception {
    OperationResult result;

    public IabException(OperationResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new OperationResult(response, message));
    }
    /**
     * All constructors end here. The message comes from the result, so a null result cannot be
     * passed.
     */
    public IabException(OperationResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new OperationResult(response, message), cause);
    }

    /** Returns the OperationResult of the failure. */
    public OperationResult getResult() {
        return result;
    }
}
