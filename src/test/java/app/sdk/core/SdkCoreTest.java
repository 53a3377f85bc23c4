/*
 * Tests SdkCore's start-up, registration and WeChat flows against FissionServer, which records the
 * events it receives. Each test begins with Fission.newProcess. config() reads the
 * "rich_ox_config_path" preferences, where the fetched config is stored. Fission.register returns
 * the user id, or "failed: " followed by the message.
 */
package app.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.Fission.await;
import static testing.Fission.get;

import android.app.Application;

import com.satori.sdk.io.event.core.openapi.EventIoHolder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;


import app.sdk.util.LocalCache;
import standin.FissionServer;
import testing.Fission;
import testing.Fission.Registration;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
    private Application application;
    private FissionServer server;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        server = Fission.newProcess(application);
    }

    private String config(String key) {
        return LocalCache.getInstance().getString(application, "rich_ox_config_path", key);
    }

    private String register(String deviceId) throws Exception {
        return Fission.register(application, deviceId);
    }

    @Test
    public void initializeFetchesTheConfigAndReportsTheInitEvent() throws Exception {
        SdkCore.getInstance().initialize(application, "app-1", null, "dev-init");
        assertTrue(SdkCore.getInstance().isInitialized());
        assertTrue(EventIoHolder.getHolder().isFired());
        // await polls until the server has received an init event that carries this device id.
        await(() -> server.events.stream().anyMatch(e -> e.contains("ox_sdk_init") && e.contains("dev-init")));
        // The config reply sets the event url to the server's base url plus /event, and the custom
        // services JSON carries the device id that was passed to initialize.
        assertEquals(Fission.baseUrl() + "/event", config("rich_ox_config_event_url"));
        JSONObject services = new JSONObject(config("rich_ox_config_custom_services"));
        assertEquals("dev-init", services.getString("device_id"));

        // A second initialize only logs that the SDK has already been initialised.
        SdkCore.getInstance().initialize(application, "app-1", null, "dev-init");
        assertTrue(ShadowLog.getLogsForTag(SdkCore.tag).stream().anyMatch(l -> l.msg.equals("rox has initialized")));
    }

    @Test
    public void anUnreachableConfigIsTriedThreeMoreTimes() throws Exception {
        // An unreachable config url is cached before initialize, so the fetch fails. retryCount
        // then reaches 3, and the event url is never stored, so it reads as "" from LocalCache.
        LocalCache.getInstance().putString(application, "rich_ox_config_path", "rich_ox_config_config_url",
                "http://127.0.0.1:1/v1/conf");
        SdkCore.getInstance().initialize(application, "app-1", null, "dev-init");
        await(() -> SdkCore.getInstance().retryCount == 3);
        assertEquals("", config("rich_ox_config_event_url"));
    }

    @Test
    public void registerGivesTheUserIdTheServerMade() throws Exception {
        SdkCore.getInstance().initialize(application, "app-1", null, null);
        // The server builds the user id from the device id (u_ plus dev-9), and SdkCore keeps it
        // as the fission uid. An empty device id fails.
        assertEquals("u_dev-9", register("dev-9"));
        assertEquals("u_dev-9", SdkCore.getInstance().getFissionUid());
        assertEquals("failed: Some params is empty", register(""));
    }

    @Test
    public void weChatBindAndRegister() throws Exception {
        SdkCore.getInstance().initialize(application, "app-1", null, null);
        Registration unknown = new Registration();
        SdkCore.getInstance().bindWeChat(application, "app-1", "code-7", unknown);
        // Binding before any registration fails because the server knows no user. After register,
        // the same code binds to u_dev-9.
        assertEquals("failed: unknown user", get(unknown));

        register("dev-9");
        Registration bound = new Registration();
        SdkCore.getInstance().bindWeChat(application, "app-1", "code-7", bound);
        assertEquals("u_dev-9", get(bound));
        Registration emptyBind = new Registration();
        SdkCore.getInstance().bindWeChat(application, "app-1", "", emptyBind);
        assertEquals("failed: Some params is empty", get(emptyBind));

        Registration registered = new Registration();
        // Registering by WeChat returns wx_ plus the code and replaces the fission uid. A null
        // device id fails in the same way as an empty code.
        SdkCore.getInstance().registerByWeChat(application, "app-1", "code-7", "dev-2", registered);
        assertEquals("wx_code-7", get(registered));
        assertEquals("wx_code-7", SdkCore.getInstance().getFissionUid());
        Registration emptyRegister = new Registration();
        SdkCore.getInstance().registerByWeChat(application, "app-1", "code-7", null, emptyRegister);
        assertEquals("failed: Some params is empty", get(emptyRegister));
    }

    @Test
    public void userAndDeviceIdsOutliveTheProcess() throws Exception {
        SdkCore.getInstance().initialize(application, "app-1", null, null);
        SdkCore.getInstance().setFissionUid("u-x");
        SdkCore.getInstance().setDeviceId("d-x");
        SdkCore.getInstance().setTestMode(true);
        SdkCore.getInstance().setFissionPlatform("tt");
        assertTrue(SdkCore.getInstance().testMode);
        assertEquals("tt", SdkCore.getInstance().platform);

        // A fresh SdkCore given only the context reads back both ids, so they are persisted and
        // not only held by the old instance.
        SdkCore fresh = new SdkCore();
        fresh.context = application;
        assertEquals("u-x", fresh.getFissionUid());
        assertEquals("d-x", fresh.getDeviceId());
    }

    @Test
    public void withoutAServerRegisterFails() throws Exception {
        SdkCore.getInstance().initialize(application, "app-1", null, null);
        // Waiting for the event url makes sure the config fetch has finished before the server
        // stops, so only register meets the stopped server.
        await(() -> !config("rich_ox_config_event_url").isEmpty());
        FissionServer.stop();
        try {
            assertEquals("failed: Network err", register("dev-9"));
        } finally {
            Fission.newProcess(application);
        }
    }
}
