/*
 * Stand-in for the QQ open SDK's UiError (com.tencent.tauth), which no registry serves.
 * The app reads the error message as field b.
 */
package com.tencent.tauth;

public class UiError {
    public final int a;
    public final String b;

    public UiError(int code, String message) {
        this.a = code;
        this.b = message;
    }
}
