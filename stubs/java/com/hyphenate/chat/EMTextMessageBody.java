/*
 * Stand-in for the Hyphenate (EaseMob) IM SDK's EMTextMessageBody, which no registry serves.
 */
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
