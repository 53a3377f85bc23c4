// Stand-in for the TaurusX ad SDK (ad service, not rebuilt): why an ad failed to load.
package com.taurusx.ads.core.api.listener;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
