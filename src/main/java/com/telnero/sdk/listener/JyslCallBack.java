/*
 * Generic one-method callback that delivers a result of type T.
 */
package com.telnero.sdk.listener;

public interface JyslCallBack<T> {
    void onCallback(T result);
}
