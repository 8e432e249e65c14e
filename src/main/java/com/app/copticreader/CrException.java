package com.app.copticreader;

/**
 * The app's unchecked error: a message of its own, or a wrapped cause.
 */
public class CrException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it.
     */
    public CrException(String sMessage) {
        super(sMessage);
    }

    /**
     * The message becomes the cause's toString().
     */
    public CrException(Throwable oCause) {
        super(oCause);
    }
}
