package com.richox.sdk.core;

/**
 * Handed in by the host app; SdkCore keeps it.
 */
public interface WeChatRegisterCallback {
}
