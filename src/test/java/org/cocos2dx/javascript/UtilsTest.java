/*
 * Checks the static helpers of Utils, Umeng and the ad hooks under Robolectric, mostly by reading
 * what the Android shadows recorded: toasts, started intents, the clipboard, content inserts and
 * broadcasts. ShadowMobclickAgent collects each event the Umeng class sends. setUp clears that
 * list and gives Utils the current activity.
 */
package org.cocos2dx.javascript;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.UUID;

import testing.ShadowMobclickAgent;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMobclickAgent.class)
public class UtilsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(AppActivity.class).setup();
        // Utils copies AppActivity.app once per class load; each test has its own activity.
        Utils.appActivity = AppActivity.app;
        ShadowMobclickAgent.events.clear();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void emitJsHandsTheCallToTheEngineBridge() {
        // emitJs joins the function name and the argument into one script, onLogin('ok'), which
        // the engine bridge logs under its tag here.
        Utils.emitJs("onLogin", "'ok'");
        assertTrue(ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream()
                .anyMatch(l -> l.msg.equals("onLogin('ok')")));
    }

    @Test
    public void deviceIdentityComesFromAndroidIdAndPermissions() {
        Settings.System.putString(app.getContentResolver(), Settings.System.ANDROID_ID, "abc");
        // Trace: the android id abc gives a_ plus abc plus 0. With no android id, the UUID is the
        // pseudo id plus 0, as the next test checks.
        assertEquals("a_abc0", Utils.getUUID());
        assertEquals("abc", Utils.CgetAndroidId());
        // UUID.fromString throws unless the pseudo id is a well-formed UUID, so this line is
        // itself the assertion.
        UUID.fromString(Utils.getUniquePsuedoID());
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("12:34:56:78:9A:BC");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        assertEquals("12:34:56:78:9A:BC", Utils.getLocalMac(app));
        assertEquals("12:34:56:78:9A:BC", Utils.CgetLocalMac());

        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");
        // Order matters: the read before the grant must return null, and the telephony id appears
        // only once READ_PHONE_STATE is granted.
        assertNull(Utils.CgetDeviceId());
        assertFalse(Utils.checkStatePermission(app));
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        assertTrue(Utils.checkStatePermission(app));
        assertEquals("861234567890123", Utils.getDeviceId(app));
        assertEquals("861234567890123", Utils.CgetDeviceId());
    }

    @Test
    public void withoutAndroidIdTheUuidIsThePseudoId() {
        assertEquals(Utils.getUniquePsuedoID() + "0", Utils.getUUID());
    }

    @Test
    @Config(qualifiers = "fr")
    public void appAndSystemInfo() {
        ShadowBuild.setVersionRelease("14.1");
        assertEquals("1.0.0", Utils.getVersion());
        assertEquals("我是塔防", Utils.getAppName());
        assertEquals("org.cocos2dx.javascript", Utils.getPackageName());
        assertEquals("14.1", Utils.getSystemVersion());
        assertEquals("fr", Utils.getSystmLanguage());
    }

    @Test
    public void uiActions() {
        Utils.toast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // copyText puts the text into the primary clip and confirms with a toast.
        Utils.copyText("code123");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // openUrl wraps an ACTION_VIEW intent for the url in a chooser instead of starting it
        // directly.
        Utils.openUrl("https://example.com/a");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/a"), view.getData());

        Utils.vibrate(7);
        // The argument 7 does not set the duration: the vibrator reports 50 ms.
        assertEquals(50, ((ShadowVibrator) shadowOf(app.getSystemService(android.os.Vibrator.class))).getMilliseconds());
    }

    @Test
    public void savePicGalleryKeepsThePictureInTheGalleryAndAnnouncesTheFile() throws Exception {
        File png = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 4 by 3 PNG lets the checks below prove that the pixels were copied and not only
            // that a row was created.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Utils.savePicGallery(png.getPath());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        // No deletes means the inserted row was kept. Row id 1 is the row inserted above.
        assertTrue(shadowOf(app.getContentResolver()).getDeletedUris().isEmpty());
        Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        Bitmap saved = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(row));
        assertEquals(4, saved.getWidth());
        assertEquals(3, saved.getHeight());
        Intent scan = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        // The scan broadcast names a file under DCIM/Camera that keeps the original file name.
        assertTrue(scan.getData().getPath().endsWith("/DCIM/Camera/shot.png"));
    }

    @Test
    public void jsonToMapReadsObjectsAndArraysAndRefusesBadJson() {
        // Surrounding spaces are allowed, numbers come back as strings, and string values are
        // trimmed, so " x " reads as x.
        Map<String, Object> object = Utils.jsonToMap(" {\"a\": 1, \"b\": {\"c\": \" x \"}} ");
        assertEquals("1", object.get("a"));
        assertEquals("x", ((Map<?, ?>) object.get("b")).get("c"));

        // Arrays become maps keyed by index text: element 0 is under "0" and the nested object is
        // under "1".
        Map<String, Object> array = Utils.jsonToMap("[5,{\"a\":1}]");
        assertEquals("5", array.get("0"));
        assertEquals("1", ((Map<?, ?>) array.get("1")).get("a"));

        // Truncated JSON gives null, not a partial map.
        assertNull(Utils.jsonToMap("{\"a\":"));
    }

    @Test
    public void shareSendsTheInviteCodeToWeChat() {
        // false sends the invite to a chat session and true sends it to the timeline. The
        // description starts with the invite text followed by the code.
        Utils.share("ABC123", false);
        Intent session = nextStarted();
        assertEquals("com.tencent.mm", session.getComponent().getPackageName());
        assertTrue(session.getStringExtra("_wxobject_description").startsWith("我的邀请码：ABC123"));
        assertEquals(SendMessageToWX.Req.WXSceneSession, session.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        Utils.share("ABC123", true);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, nextStarted().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void umengGetsTheEventsTheGameCounts() {
        Umeng.init("5f1234567890abcdef123456", "TT_0");
        Umeng.eventCount("level_up", "3");
        Umeng.eventValue("coins", "{\"n\":5}", "title");
        Umeng.eventValue("open", "", "title");
        Umeng.eventValue("close", null, "title");
        // Four events come from four calls, so init records none. eventCount stores the name
        // mapped to the value, JSON text is parsed into a map, and empty or null text records
        // count 1.
        assertEquals(4, ShadowMobclickAgent.events.size());
        assertEquals("level_up", ShadowMobclickAgent.events.get(0)[0]);
        assertEquals(Map.of("level_up", "3"), ShadowMobclickAgent.events.get(0)[1]);
        assertEquals(Map.of("n", "5"), ShadowMobclickAgent.events.get(1)[1]);
        assertEquals(Map.of("count", 1), ShadowMobclickAgent.events.get(2)[1]);
        assertEquals(Map.of("count", 1), ShadowMobclickAgent.events.get(3)[1]);
    }

    @Test
    public void adPlatformHooksRun() {
        KuaishouUpload.init();
        OceanEngineAPI.init();
        KsManager.init(app);
        assertTrue(KsManager.sInit);
        // The OAID reads as empty in this environment.
        assertEquals("", OceanEngineAPI.getOAID());
    }
}
