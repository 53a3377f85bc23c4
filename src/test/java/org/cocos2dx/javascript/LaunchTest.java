/*
 * Drives the launch flow with Robolectric. BudSplashActivity shows the policy dialog, requests
 * three permissions once the user agrees, shows a splash ad when they are granted, and then opens
 * AppActivity. launch builds the splash from a launcher intent. idle runs the main looper's queued
 * tasks, and each step that posts work needs it before its result can be checked.
 */
package org.cocos2dx.javascript;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.taurusx.ads.core.api.ad.SplashAd;
import com.tgcenter.unified.sdk.api.TGCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Order matters: the permission request must equal this array exactly, and agreeAndAnswer
     * builds its results in the same order.
     */
    private static final String[] PERMISSIONS = {WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE, ACCESS_FINE_LOCATION};

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    static BudSplashActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), BudSplashActivity.class);
        return Robolectric.buildActivity(BudSplashActivity.class, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickPolicy(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Agrees, answers the permission request with the given grants and lets the splash ad load. */
    private BudSplashActivity agreeAndAnswer(String... granted) {
        BudSplashActivity splash = launch();
        clickPolicy(DialogInterface.BUTTON_POSITIVE);
        // The grants are set both in the shadow and in the results array so the two agree. For
        // example, granting the first two permissions gives GRANTED, GRANTED, DENIED.
        shadowOf(app).grantPermissions(granted);
        int[] results = new int[PERMISSIONS.length];
        for (int i = 0; i < PERMISSIONS.length; i++) {
            results[i] = Arrays.asList(granted).contains(PERMISSIONS[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        splash.onRequestPermissionsResult(BudSplashActivity.REQUEST_PERMISSIONS_CODE, PERMISSIONS, results);
        idle();
        return splash;
    }

    private static void assertOpensGame(BudSplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing shows that the splash called finish after it started the game.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchAgreeGrantShowsTheSplashAdThenTheGame() {
        BudSplashActivity splash = launch();
        assertSame(splash.findViewById(R.id.fl_splash_container), splash.mSplashContainer);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        clickPolicy(DialogInterface.BUTTON_POSITIVE);
        // Permissions are requested only after agreement, in PERMISSIONS order.
        assertArrayEquals(PERMISSIONS, shadowOf(splash).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(PERMISSIONS);
        splash.onRequestPermissionsResult(BudSplashActivity.REQUEST_PERMISSIONS_CODE, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                        PackageManager.PERMISSION_GRANTED});
        idle();
        // Granting all three starts TGCenter with the manifest channel TT_0 and adds the ad view,
        // but the splash still waits for the ad to end.
        assertTrue(ShadowLog.getLogsForTag(TGCenter.TAG).stream().anyMatch(l -> l.msg.equals("init channel TT_0")));
        assertEquals(1, splash.mSplashContainer.getChildCount());
        assertFalse(splash.isFinishing());

        // Advancing the looper clock by SHOW_MILLIS ends the ad, and only then is the game opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAd.SHOW_MILLIS));
        assertOpensGame(splash);

        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(game, AppActivity.app);
        // getChannel works here because setup ran onCreate, which set AppActivity.app.
        assertEquals("TT_0", AppActivity.getChannel());
    }

    @Test
    public void skippingTheSplashAdOpensTheGameAtOnce() {
        BudSplashActivity splash = agreeAndAnswer(PERMISSIONS);
        ViewGroup ad = (ViewGroup) splash.mSplashContainer.getChildAt(0);
        // Clicking the ad's first child skips the rest of the show time.
        ad.getChildAt(0).performClick();
        assertOpensGame(splash);
    }

    @Test
    public void disagreeingKeepsTheSplash() {
        BudSplashActivity splash = launch();
        clickPolicy(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(splash.isFinishing());
        // Refusing the policy requests no permissions and keeps the splash open, with a toast.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertEquals("您需要阅读并同意后才可以使用本应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneDeniedPermissionOpensTheAppSettings() {
        BudSplashActivity splash = agreeAndAnswer(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
        // With location denied, the toast names READ_PHONE_STATE, the app's details settings
        // screen opens for this package, and the splash finishes.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("READ_PHONE_STATE"));
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aLaterLaunchSkipsThePolicyDialog() {
        agreeAndAnswer(PERMISSIONS);
        BudSplashActivity later = launch();
        idle();
        // Shown dialogs are counted across the whole test, so a count of 1 means only the first
        // launch showed the policy. The agreement persists, and the later launch goes straight to
        // the ad.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(1, later.mSplashContainer.getChildCount());
    }
}
