/*
 * Splash screen that gates startup on privacy consent and runtime permissions, shows a splash ad,
 * then hands off to AppActivity. onCreate calls init, which goes straight to doInit when the user
 * already agreed to the policy and otherwise shows PolicyDialog; agreeing leads to doInit either
 * directly or through checkAndRequestPermissions and onRequestPermissionsResult. doInit sets up
 * TGCenter and calls loadSplashAd, whose listener calls goToMainActivity when the ad fails, closes
 * or is skipped. mContext is set in init and read by the later steps, so init must run before
 * them.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import lib.privacy.policy.dialog.PolicyDialog;
import lib.privacy.policy.dialog.PolicyListener;

import com.taurusx.ads.core.api.ad.SplashAd;
import com.taurusx.ads.core.api.listener.AdError;
import com.taurusx.ads.core.api.listener.newapi.SplashAdListener;
import com.taurusx.ads.core.api.model.ILineItem;
import com.taurusx.ads.core.api.utils.LogUtil;
import com.tgcenter.unified.sdk.api.InitConfig;
import com.tgcenter.unified.sdk.api.TGCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BudSplashActivity extends Activity {

    /**
     * Request code checked in onRequestPermissionsResult, so results carrying other codes are
     * ignored there.
     */
    public static final int REQUEST_PERMISSIONS_CODE = 100;
    public FrameLayout mSplashContainer;
    public static final int AD_TIME_OUT = 5000;
    public Context mContext;
    public boolean mForceGoMain;
    public boolean mInit;
    public static String TAG = "aaaa";

    /**
     * Keys are the manifest "channel" meta-data values read in loadSplashAd, and each value is the ad
     * unit for that channel. The double-brace initializer makes an anonymous HashMap subclass that
     * holds a reference to this activity.
     */
    public Map<String, String> codeIds = new HashMap<String, String>() {{
        put("TT_0", "YOUR_AD_UNIT_ID_TT_0");
        put("TT_1", "YOUR_AD_UNIT_ID_TT_1");
        put("TT_2", "YOUR_AD_UNIT_ID_TT_2");
        put("TT_3", "YOUR_AD_UNIT_ID_TT_3");
        put("TT_4", "YOUR_AD_UNIT_ID_TT_4");
        put("KS_0", "YOUR_AD_UNIT_ID_KS_0");
        put("TT_5", "YOUR_AD_UNIT_ID_TT_5");
        put("TT_6", "YOUR_AD_UNIT_ID_TT_6");
    }};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If this activity is not the task root and was started by a MAIN/LAUNCHER intent, it
        // finishes so no second splash runs over the existing task; any other non-root start
        // returns without a layout or init.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                }
            }
            return;
        }
        // From API 28, processes of one app may not share a WebView data directory, so a process
        // whose name differs from the package gets its own suffix; this must run before any
        // WebView is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            String packageName = BudSplashActivity.this.getPackageName();
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        setContentView(R.layout.budactivity_splash);
        // The container is stored before init because loadSplashAd and goToMainActivity both use
        // it.
        mSplashContainer = findViewById(R.id.fl_splash_container);
        init(this);
    }

    public void init(Context context) {
        this.mContext = context;
        // Consent already given skips the dialog; otherwise doInit waits for the dialog's agree
        // path.
        if (TGCenter.isUserAgreePolicy(mContext)) {
            doInit(mContext);
        } else {
            showDefaultPolicyDialog();
        }
    }

    private void dealDialogAgreeResult(boolean agreed) {
        // Only a refusal shows the toast; no init or navigation follows, so disagreeing leaves the
        // user on this screen.
        if (!agreed) {
            Toast.makeText(mContext, "您需要阅读并同意后才可以使用本应用", Toast.LENGTH_SHORT).show();
        }
    }

    private void doInit(Context context) {
        // doInit can be reached from onAgree, the permission result and init. The flag keeps
        // TGCenter.init to once per activity instance, but loadSplashAd runs on every call.
        if (!mInit) {
            mInit = true;
            TGCenter.init(context, InitConfig.newBuilder().setChannel("TT_0").build());
        }
        loadSplashAd();

    }

    public List<String> mNeedRequestPMSList = new ArrayList<>();

    private void showDefaultPolicyDialog() {
        PolicyDialog.Builder defaultDialog = new PolicyDialog.Builder(BudSplashActivity.this);
        defaultDialog.setListener(new PolicyListener() {
            @Override
            public void onAgree() {
                // Runtime permissions start at API 23, so only there are permissions checked and
                // requested before doInit; older devices init at once.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    checkAndRequestPermissions();
                } else {
                    doInit(mContext);
                }
            }

            @Override
            public void onDisagree() {
                dealDialogAgreeResult(false);
            }
        });
        defaultDialog.build().show();
    }

    public void checkAndRequestPermissions() {
        // Each of the three permissions not yet granted is appended to mNeedRequestPMSList; e.g.
        // if only location is missing the request carries one entry, and if none are missing
        // doInit runs now with no system dialog.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(android.Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (mNeedRequestPMSList.size() == 0) {
            doInit(mContext);
        } else {
            String[] permissions = new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(permissions);
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS_CODE);
        }
    }

    private void loadSplashAd() {
        try {
            // The application meta-data value "channel" selects the ad unit from codeIds; a
            // channel with no entry yields a null id passed to setAdUnitId.
            String channel = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("channel");
            String id = codeIds.get(channel);
            SplashAd splashAd = new SplashAd(this);
            splashAd.setAdUnitId(id);
            splashAd.setContainer(mSplashContainer);
            splashAd.setBottomText("Your app name", "Short description of your app");
            splashAd.setADListener(new SplashAdListener() {
                @Override
                public void onAdLoaded(ILineItem iLineItem) {
                    LogUtil.d(TAG, "onAdLoaded: " + iLineItem.getName());
                }

                @Override
                public void onAdFailedToLoad(AdError adError) {
                    //加载失败直接进入app
                    goToMainActivity();
                    LogUtil.e(TAG, "onAdFailedToLoad: " + adError);
                }

                @Override
                public void onAdShown(ILineItem iLineItem) {
                    LogUtil.d(TAG, "onAdShown: " + iLineItem.getName());
                }

                @Override
                public void onAdClosed(ILineItem iLineItem) {
                    LogUtil.d(TAG, "onAdClosed: " + iLineItem.getName());
                    goToMainActivity();
                }

                @Override
                public void onAdSkipped(ILineItem iLineItem) {
                    LogUtil.d(TAG, "onAdSkipped: " + iLineItem.getName());
                    goToMainActivity();
                }

                @Override
                public void onAdClicked(ILineItem iLineItem) {
                    LogUtil.d(TAG, "onAdClicked: " + iLineItem.getName());
                }
            });
            // loadAd only starts loading; leaving this screen depends on the listener, where
            // failure, close and skip each call goToMainActivity while loaded, shown and clicked
            // only log.
            splashAd.loadAd();
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info lookup fails, the stack trace is printed, no ad loads and
            // nothing here navigates onward.
            e.printStackTrace();
        }
    }

    private void goToMainActivity() {
        // The container is hidden before AppActivity starts and cleared after, and finish removes
        // the splash so Back does not return to it.
        mSplashContainer.setVisibility(View.GONE);
        Intent intent = new Intent(BudSplashActivity.this, AppActivity.class);
        startActivity(intent);
        mSplashContainer.removeAllViews();
        this.finish();
    }


    // 适配 6.0 动态权限
    public boolean hasNecessaryPMSGranted() {
        // True only when all three permissions requested earlier are granted.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            // The grant state is checked again instead of reading grantResults; on success doInit
            // runs, otherwise a toast shows, this app's details settings page opens and the splash
            // finishes.
            if (hasNecessaryPMSGranted()) {
                doInit(mContext);
                Log.e("开屏广告", "获取权限  ");
            } else {
                Toast.makeText(this, "应用缺少SDK运行必须的READ_PHONE_STATE、WRITE_EXTERNAL_STORAGE两个权限！请点击\"应用权限\"，打开所需要的权限。",
                        Toast.LENGTH_LONG).show();

                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void showToast(final String msg) {
    }
}
