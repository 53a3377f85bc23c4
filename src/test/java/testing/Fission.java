/*
 * Test helpers for the fission SDK. They put the SDK back into the state of a fresh process, start
 * a FissionServer at the app's configured base URL, and turn the SDK's asynchronous register
 * callback into a value a test can wait on. newProcess must run before the SDK is used, because it
 * clears the EventIo holder and the SdkCore and EventManager singletons and stores the config URL
 * in LocalCache before the server starts. register then hands SdkCore a Registration future and
 * blocks on get for at most five seconds, and await polls any condition within the same limit.
 */
package testing;

import android.app.Application;

import com.richox.sdk.core.RegisterCallback;
import com.satori.sdk.io.event.core.openapi.EventIoHolder;

import org.cocos2dx.javascript.R;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.sdk.core.SdkCore;
import app.sdk.event.EventManager;
import app.sdk.util.LocalCache;
import standin.FissionServer;

/**
 * Runs the fission SDK against the stand-in server at the app's rox_fission_url.
 */
public class Fission {
    public static String baseUrl() {
        // The URL is read from string resources through Robolectric's application, so the config
        // route stored in newProcess and the address the server starts at always share one base.
        return RuntimeEnvironment.getApplication().getString(R.string.rox_fission_url);
    }

    /** A new process pointed at the stand-in server's config route; the server runs. */
    public static FissionServer newProcess(Application application) throws Exception {
        newEventIo();
        // Both static instances are nulled so that no state built in an earlier test carries over
        // into this one.
        SdkCore.instance = null;
        EventManager.instance = null;
        // The config URL is the base URL with /v1/conf appended. It is stored under this store and
        // key before the server starts, so the SDK's config route points at that server.
        LocalCache.getInstance().putString(application, "rich_ox_config_path", "rich_ox_config_config_url",
                baseUrl() + "/v1/conf");
        return FissionServer.start(baseUrl());
    }

    /** A new process's EventIo collector: the next getHolder() makes a new one. */
    public static void newEventIo() throws Exception {
        // The private static field is looked up by name, so renaming it in EventIoHolder makes
        // getDeclaredField throw NoSuchFieldException.
        Field holder = EventIoHolder.class.getDeclaredField("holder");
        holder.setAccessible(true);
        // For a static field, set ignores its first argument, and the second null clears the
        // holder. EventIoHolder.getHolder then lazily builds a new one with no events, no user id
        // and fired false.
        holder.set(null, null);
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 5000 ms from the call. With the 20 ms sleep, that allows roughly 250
        // polls before the AssertionError.
        long end = System.currentTimeMillis() + 5000;
        // The condition is checked before the deadline. A condition that is already true returns
        // at once without sleeping, and one that turns true during the last sleep still passes.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Its value is the user id of a success, or "failed: msg". */
    public static class Registration extends CompletableFuture<String> implements RegisterCallback {
        @Override
        public void onSuccess(String userId) {
            // CompletableFuture keeps only the first completion, so if both callbacks fire, the
            // later value is ignored.
            complete(userId);
        }

        @Override
        public void onFailed(String msg) {
            // A failure completes the future normally, not exceptionally. onFailed("no network")
            // yields "failed: no network", so callers must inspect the returned string rather than
            // catch an exception.
            complete("failed: " + msg);
        }
    }

    public static String register(Application application, String deviceId) throws Exception {
        Registration registration = new Registration();
        SdkCore.getInstance().register(application, deviceId, registration);
        return get(registration);
    }

    public static <T> T get(CompletableFuture<T> future) throws Exception {
        // This throws TimeoutException when neither callback has completed the future within five
        // seconds.
        return future.get(5, TimeUnit.SECONDS);
    }
}
