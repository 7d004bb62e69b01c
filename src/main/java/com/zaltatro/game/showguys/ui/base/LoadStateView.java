/*
 * Extends ResultCallback with callbacks for a failed load and an empty result.
 */
package com.zaltatro.game.showguys.ui.base;

public interface LoadStateView<T> extends ResultCallback<T> {

    void onLoadFailed();
    void onEmpty();

}
