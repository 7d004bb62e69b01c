/*
 * Single-method interface whose onDone takes no arguments and returns nothing.
 */
package com.zaltatro.game.showguys.globle;

public interface Callback {
    void onDone();
}
