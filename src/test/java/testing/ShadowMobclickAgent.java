/*
 * Robolectric shadow of MobclickAgent's two static event methods, installed through a test's
 * Config annotation. Each call first appends the event id and map to the static events list and
 * then invokes the real method through the reflector. Tests can therefore see what reached Umeng
 * while the SDK still does its own work. The list is shared by every test in the JVM and is never
 * cleared here, so callers clear it.
 */
package testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Records the events handed to Umeng's MobclickAgent, then passes them on to the real SDK.
 */
@Implements(MobclickAgent.class)
public class ShadowMobclickAgent {
    /**
     * Each entry is a two-element array: index 0 holds the event id and index 1 holds the map
     * object that was passed in.
     */
    public static final List<Object[]> events = new ArrayList<>();

    @Implementation
    protected static void onEvent(Context context, String eventId, Map<String, String> map) {
        events.add(new Object[]{eventId, map});
        // @Direct calls the original implementation and bypasses this shadow. Calling
        // MobclickAgent.onEvent here instead would re-enter the shadow and recurse.
        reflector(Agent.class).onEvent(context, eventId, map);
    }

    @Implementation
    protected static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        events.add(new Object[]{eventId, map});
        reflector(Agent.class).onEventObject(context, eventId, map);
    }

    @ForType(MobclickAgent.class)
    interface Agent {
        @Static
        @Direct
        void onEvent(Context context, String eventId, Map<String, String> map);

        @Static
        @Direct
        void onEventObject(Context context, String eventId, Map<String, Object> map);
    }
}
