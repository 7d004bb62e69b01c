package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate IM SDK's EMMessageBody, the base of the message body types.
 */
public abstract class EMMessageBody {
}
