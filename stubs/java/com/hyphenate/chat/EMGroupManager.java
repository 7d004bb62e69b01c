/*
 * Stand-in for the Hyphenate (EaseMob) IM SDK's EMGroupManager, which no registry serves. The
 * in-memory client has no groups (the app only holds one-to-one chats), so there is nothing to load.
 */
package com.hyphenate.chat;

public class EMGroupManager {
    public void loadAllGroups() {
    }
}
