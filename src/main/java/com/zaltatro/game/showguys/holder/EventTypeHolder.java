/*
 * Immutable wrapper carrying a single event type integer, fixed at construction.
 */
package com.zaltatro.game.showguys.holder;

public class EventTypeHolder {
    private int eventType;

    public EventTypeHolder(int eventType){
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
