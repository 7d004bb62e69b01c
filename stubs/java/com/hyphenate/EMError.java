package com.hyphenate;

/**
 * Stand-in for the Hyphenate IM SDK's EMError: the error codes callers compare against, with the
 * SDK's values.
 */
public class EMError {

    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;

    public static final int USER_REMOVED = 207;
}
