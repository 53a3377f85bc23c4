// Stand-in for the TGCenter SDK hub's init settings.
package com.tgcenter.unified.sdk.api;

public class InitConfig {
    private final String channel;

    private InitConfig(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String channel;

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public InitConfig build() {
            return new InitConfig(channel);
        }
    }
}
