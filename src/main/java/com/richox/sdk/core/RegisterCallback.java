/*
 * Reports a registration: the server's user id, or a failure message.
 */
package com.richox.sdk.core;

public interface RegisterCallback {
    void onSuccess(String userId);

    void onFailed(String msg);
}
