/*
 * Stand-in for the Hyphenate (EaseMob) IM SDK's EMMessageBody, which no registry serves: the base
 * of the message bodies.
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
