/*
 * Stand-in for the Hyphenate (EaseMob) IM SDK's HyphenateException, which no registry serves.
 */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public HyphenateException(String message) {
        super(message);
    }
}
