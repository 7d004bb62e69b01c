/*
 * Immutable pair of an event type and a hash tied to a video detail, both fixed at construction.
 */
package com.zaltatro.game.showguys.holder;

public class EventInfo {
    int eventType;
    int videoDetailHash;

    public EventInfo(int type, int hash){
        eventType = type;
        videoDetailHash = hash;
    }

    public int getVideoDetailHash() {
        return videoDetailHash;
    }

    public int getEventType() {
        return eventType;
    }
}
