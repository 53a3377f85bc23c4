// Stand-in for the EventIo event collector SDK (outside code no registry serves): its settings.
package com.satori.sdk.io.event.core.openapi;

import android.app.Application;

public class EventIoConfig {
    public final Application application;

    EventIoConfig(Application application) {
        this.application = application;
    }

    public static class Builder {
        private final Application application;

        Builder(Application application) {
            this.application = application;
        }

        public EventIoConfig build() {
            return new EventIoConfig(application);
        }
    }
}
