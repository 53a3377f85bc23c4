/*
 * Receives a typed result, or a failure with a code and a message.
 */
package com.richox.sdk.mission;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailed(int code, String msg);
}
