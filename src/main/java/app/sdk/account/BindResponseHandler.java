/*
 * Handles a bind reply like a registration reply, but hands the user id to the caller without
 * storing it as the fission uid.
 */
package app.sdk.account;

import com.richox.sdk.core.RegisterCallback;

/**
 * Binding keeps the current user: the returned user id goes to the caller only.
 */
public class BindResponseHandler extends RegisterResponseHandler {
    public BindResponseHandler(RegisterCallback callback) {
        super(callback);
    }

    @Override
    public void onUserId(String userId) {
        callback.onSuccess(userId);
    }
}
