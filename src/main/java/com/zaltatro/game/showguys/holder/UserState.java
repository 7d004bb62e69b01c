/*
 * Mutable bundle of a user, a message, an event type and a request code, all filled through
 * setters. The user, event type and request code can be read back through getters; the message has
 * a setter only.
 */
package com.zaltatro.game.showguys.holder;

import com.zaltatro.game.showguys.personalHome.entity.User;

public class UserState {
    User user;
    String message;
    private int eventType;
    private int requestCode;

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setMessage(String msg) {
        message = msg;
    }
}
