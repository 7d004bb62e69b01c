/*
 * Generic callback with one method that hands over a value of type T.
 */
package com.zaltatro.game.showguys.ui.base;

/**
 * 结果回调接口
 */
public interface ResultCallback<T> {

    void setPresenter(T data);
}
