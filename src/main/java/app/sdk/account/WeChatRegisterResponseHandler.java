/*
 * Handles a registration reply exactly as RegisterResponseHandler does: it stores the returned
 * user id and passes it on.
 */
package app.sdk.account;

import com.richox.sdk.core.RegisterCallback;

/**
 * Registering through WeChat stores the returned user id as registering by device id does.
 */
public class WeChatRegisterResponseHandler extends RegisterResponseHandler {
    public WeChatRegisterResponseHandler(RegisterCallback callback) {
        super(callback);
    }
}
