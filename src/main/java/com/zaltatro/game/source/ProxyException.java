package com.zaltatro.game.source;

/**
 * Represent {@link Exception} occurred in proxy.
 */
public class ProxyException extends Exception {

    public ProxyException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so callers can still inspect it.
     */
    public ProxyException(String message, Throwable cause) {
        super(message, cause);
    }
}
