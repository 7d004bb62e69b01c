package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate IM SDK's group manager. Groups live only in memory, so there is
 * nothing stored to load.
 */
public class EMGroupManager {

    public void loadAllGroups() {
    }
}
