/*
 * Stand-in for the Hyphenate (EaseMob) IM SDK's EMError codes, which no registry serves (values of
 * the SDK: 200 already logged in, 206 logged in on another device, 207 account removed).
 */
package com.hyphenate;

public class EMError {
    public static final int USER_ALREADY_LOGIN = 200;
    public static final int INVALID_USER_NAME = 101;
    public static final int INVALID_PASSWORD = 102;
    public static final int FILE_NOT_FOUND = 401;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    public static final int USER_REMOVED = 207;
}
