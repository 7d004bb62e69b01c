/*
 * Wrapper carrying one string key, fixed in the constructor.
 */
package com.zaltatro.game.showguys.holder;

public class KeyHolder {
    String key;

    public KeyHolder(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
