// Stand-in for the EventIo event collector SDK (outside code no registry serves).
package com.satori.sdk.io.event.core.openapi;

import android.app.Application;

public class EventIoConfigFactory {
    public static EventIoConfig.Builder toBuilder(Application application) {
        return new EventIoConfig.Builder(application);
    }
}
