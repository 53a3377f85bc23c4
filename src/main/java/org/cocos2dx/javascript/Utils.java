/*
 * Static helpers for the Cocos2d-x activity. They read device identifiers (ANDROID_ID, IMEI, Wi-Fi
 * MAC and a pseudo ID built from Build fields) and app and system information. They also run UI
 * actions: toasts, clipboard copy, opening a URL, saving an image to the gallery and sending a
 * text share request. Every helper reaches Android through the static AppActivity.app, or through
 * appActivity, which copies it once when Utils is first initialized. Lookups return synchronously;
 * emitJs is queued on the GL thread and UI work is posted to the UI thread.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Snapshot of AppActivity.app taken at class initialization, so a later reassignment of
     * AppActivity.app is not seen here, while several methods read AppActivity.app directly.
     */
    public  static  Cocos2dxActivity appActivity  =   AppActivity.app;
    /**
     * Copied once at class initialization, so getUUID appends the value AppActivity.loginNum had
     * then, not its current value.
     */
    public  static  int loginNum = AppActivity.loginNum;
    public  static  int REQUEST_READ_PHONE_STATE = 1;   //读取手机状态权限的请求码
    //发送消息到JS
    public static void emitJs(final  String functionName, final String emitParams){
        // The call expression is built by plain concatenation and emitParams is inserted verbatim,
        // so string arguments must already carry their own quotes; e.g. emitJs("onLogin", "'ok'")
        // evaluates onLogin('ok').
        final  String strArgs =  functionName + "(" + emitParams + ")";
        // Evaluation is posted to the GL thread, so this method returns before the script has run.
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(strArgs);
            }
        });
    }

    public static  String getUniquePsuedoID() {
        // Appends the last digit of the length of each of thirteen Build fields to the literal
        // prefix, giving a fixed string per build; e.g. a BOARD of length 12 contributes the digit
        // 2.
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10); //13 digits

        try {
            // Build.SERIAL is read through reflection, so a missing field or an access failure
            // lands in the catch branch instead of ending the call.
            String m_szSerial = Build.class.getField("SERIAL").get(null).toString();
            // hashed
            UUID uuid = new UUID( m_szDevIDShort.hashCode(), m_szSerial.hashCode());
            return  uuid.toString();
        }
        catch (Exception e)
        {
            // The fallback keeps the same high half from the build digits and uses a fixed low
            // half, so the result still depends only on the build description.
            UUID uuid = new UUID( m_szDevIDShort.hashCode(), -905839116);
            return  uuid.toString();
        }
    }

    @SuppressLint("HardwareIds")
    public static  String getUUID()
    {
        String m_szAndroidID;
        // ANDROID_ID is read through Settings.System; if it comes back null, the build-derived
        // pseudo ID is used instead.
        m_szAndroidID = Settings.System.getString(AppActivity.app.getContentResolver(), Settings.System.ANDROID_ID);
        if(m_szAndroidID != null)
        {
            // The a_ prefix marks IDs built from ANDROID_ID, and the UUID fallback never contains
            // an underscore, so the two forms cannot collide; e.g. ID abc with loginNum 2 gives
            // a_abc2.
            return "a_"+m_szAndroidID  + loginNum;
        }
        else {
            m_szAndroidID = getUniquePsuedoID();
            return m_szAndroidID + loginNum;
        }
    }

    public  static String getDeviceId(Context context) {
        // The empty string is returned when READ_PHONE_STATE is not granted or the lookup throws;
        // a null from getDeviceId is passed through unchanged.
        String deviceId = "";
        TelephonyManager tm = (TelephonyManager) appActivity.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (ContextCompat.checkSelfPermission(appActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return deviceId;
            } else {
                deviceId = tm.getDeviceId();
            }
        } catch (Exception e) {
            return deviceId;
        }
        return deviceId;
    }

    public  static String getMacAddress() {
        try {
            // Every interface's hardware address is formatted and logged, but only the one named
            // wlan0 is returned.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null || macBytes.length == 0) {
                    continue;
                }

                StringBuilder builder = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon; e.g. bytes 0x0A and
                    // 0xFF give 0A:FF: before the trailing colon is removed below.
                    builder.append(String.format("%02X:", b));
                }

                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                String mac = builder.toString();
                Log.d("mac", "interfaceName=" + nif.getName() + ", mac=" + mac);
                if(TextUtils.equals(nif.getName(), "wlan0")){
                    return mac;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Empty string when no wlan0 interface has an address or the enumeration throws a
        // SocketException.
        return "";
    }

    public static String getLocalMac(Context context) {
        // WifiManager is asked first; newer Android versions report the placeholder
        // 02:00:00:00:00:00 there, and in that case the interface scan is tried and its result is
        // used only if it is non-empty.
        WifiInfo wifi = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        String mac = "";
        if (wifi != null) {
            mac = wifi.getMacAddress();
            Log.d("mac", "mac:" + mac);
            if(mac != null){

                if(TextUtils.equals(mac, "02:00:00:00:00:00")) {
                    String temp = getMacAddress();
                    Log.d("mac", "temp:" + temp);

                    if (!TextUtils.isEmpty(temp)) {
                        mac = temp;
                    }
                }
            }
            // Can return null when WifiInfo has no MAC, since only the placeholder value is
            // replaced.
            return mac;
        }
        return "";
    }

    // 检查Manifest.permission.READ_PHONE_STATE权限是否已获取，低于Android 6.0时返回false
    public static boolean checkStatePermission(Context context) {
        boolean permissionState = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // 检查该权限否已获取：返回值为PERMISSION_GRANTED，则表示已获取，返回值为PERMISSION_DENIED
            // 则表示没有获取或已禁用
            permissionState = PackageManager.PERMISSION_GRANTED == PermissionChecker.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE);
        }

        return permissionState;
    }

    public static  String CgetDeviceId() {
        String deviceid = getDeviceId(appActivity);
        Log.e("1", "投放KS"+deviceid);
        // Both null and the empty string from getDeviceId map to null, so callers need only one
        // check.
        if(deviceid == null){
            return  null;
        }
        if(deviceid.equals("")){
            return  null;
        }
        return  deviceid;
    }

    public static  String CgetAndroidId() {
        // Unlike getUUID, this returns the raw ANDROID_ID with no prefix or loginNum, and it can
        // be null.
        return Settings.System.getString(AppActivity.app.getContentResolver(), Settings.System.ANDROID_ID);
    }
    public static  String CgetLocalMac() {
        AppActivity.getChannel();
        return getLocalMac(appActivity);
    }

    public static  void vibrate(int id){
        Vibrator vibrator = (Vibrator) AppActivity.app.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates once for a fixed 50 ms.
        vibrator.vibrate(50);
    }
    public static String getVersion() {
        PackageManager pm = appActivity.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(appActivity.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns a marker string instead of null when the app's own package cannot be found.
            return "Version Error";
        }
    }

    public static void toast(final String msg) {
        // Toasts are shown on the UI thread, so the message is posted there and callers on other
        // threads can call this directly.
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppActivity.app, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void copyText(final String text) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager)AppActivity.app.getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("Label", text);
                // 将ClipData内容放到系统剪贴板里。
                clipboard.setPrimaryClip(mClipData);
                // toast posts again to the UI thread, so the confirmation appears after this
                // runnable finishes.
                toast("复制成功");
            }
        });
    }

    /**
     * Resolves the label through its resource ID; if labelRes is 0 because the label was given as
     * a plain string, getString throws and null is returned.
     */
    public static synchronized String getAppName(){
        try {
            //获取包管理器
            PackageManager pm = AppActivity.app.getPackageManager();
            //获取包信息
            PackageInfo packageInfo = pm.getPackageInfo(AppActivity.app.getPackageName(), 0);
            //获取labelRes
            int labelRes = packageInfo.applicationInfo.labelRes;
            //返回APP名字
            return AppActivity.app.getResources().getString(labelRes);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getSystemVersion() {
        // 手机系统版本号
        return Build.VERSION.RELEASE;
    }

    public static String getSystmLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Looks up the package info for the activity's own package name, so it returns that same name,
     * or null if the lookup throws.
     */
    public static  String getPackageName(){
        try {
            //获取包管理器
            PackageManager pm = AppActivity.app.getPackageManager();
            //获取包信息
            PackageInfo packageInfo = pm.getPackageInfo(AppActivity.app.getPackageName(), 0);
            //获取包名
            return packageInfo.packageName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void openUrl(final String url) {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                // A chooser is used, so the user picks among the apps able to view the URI instead
                // of going straight to a default handler.
                AppActivity.app.startActivity(Intent.createChooser(intent, "请选择浏览器"));
            }
        });

    }

    /**
     *  保存图片到本地相册
     *  imagePath 是本地图片路径
     */
    public static void savePicGallery(final  String imagePath) {
        // Decodes the whole source image into memory; this one bitmap is both written to
        // DCIM/Camera and passed to MediaStore below.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        //保存的地址
        String savePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM +File.separator + "Camera" + File.separator;

        File file = null;
        String fileName = null;
        FileOutputStream outputStream = null;
        Intent scanIntent = null;
        try {
            String[] split = imagePath.split("/");
            // The file name is the last path segment of imagePath; e.g. /data/x/shot.png is saved
            // as .../DCIM/Camera/shot.png.
            fileName = split[split.length - 1];
            file = new File(savePath,fileName);
            // fileName now holds the full target path, which is also passed to MediaStore as the
            // title below.
            fileName = file.toString();

            outputStream = new FileOutputStream(fileName);
            // PNG is lossless, so compress ignores the quality value 90.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed even if compress throws, and errors from close are only
                // logged.
                if(null !=outputStream) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 其次把文件插入到系统图库
        MediaStore.Images.Media.insertImage(Cocos2dxActivity.getContext().getContentResolver(),
                bitmap, fileName, null);
        // 最后通知图库更新
        scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Broadcasting a scan request for the written file asks the media scanner to index it.
        scanIntent.setData(Uri.fromFile(file));
        Cocos2dxActivity.getContext().sendBroadcast(scanIntent);

    }

    /**
     * Recursively turns JSON text into nested maps: arrays become maps keyed "0", "1" and so on,
     * containers recurse, and scalars become strings. E.g. [1,{"a":true}] gives
     * {"0":"1","1":{"a":"true"}}. Malformed JSON yields null, text starting with neither bracket
     * yields an empty map, and an empty string throws from charAt(0), which the JSONException
     * catch does not cover.
     */
    public static  Map<String, Object> jsonToMap(String json) {
        json = json.trim();
        Map<String, Object> retMap = new HashMap<String, Object>();

        try {
            if (json.charAt(0) == '[') {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object tmpObj = jsonArray.get(i);
                    if ((tmpObj instanceof JSONArray) || (tmpObj instanceof JSONObject)) {
                        // Nested containers are turned back into text and parsed again by the
                        // recursive call.
                        retMap.put(i + "", jsonToMap(tmpObj.toString().trim()));
                    } else {
                        retMap.put(i + "", jsonArray.getString(i));
                    }
                }
            }
            else if (json.charAt(0) == '{') {
                JSONObject jsonObject = new JSONObject(json);
                for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    Object tmpObj = jsonObject.get(key);
                    if ((tmpObj instanceof JSONArray) || (tmpObj instanceof JSONObject)) {
                        retMap.put(key, jsonToMap(tmpObj.toString().trim()));
                    } else {
                        // Scalars are stored trimmed, so " x " becomes "x", and a JSON null
                        // becomes the string null.
                        retMap.put(key, tmpObj.toString().trim());
                    }
                }
            }
        } catch (JSONException e) {
            retMap = null;
        }
        return retMap;
    }

    public static void share( String code, boolean isTimeline){
        // Only the invite code varies between calls; the rest of the message is fixed text.
        String text = "我的邀请码："+code+"\n下载《我是塔防》，填写我的邀请码，玩游戏赚钱提现秒到账！\n下载链接：https://sj.qq.com/myapp/detail.htm?apkName=com.rat.countmoney.cn\n（微信会屏蔽地址可复制到浏览器打开下载）";
        //初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        //用wXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        //发送文本类型的消息时，title字段不起作用
        msg.description = textObj.text;


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        //WXSceneSession是分享到好友会话
        //WXSceneTimeline是分享到朋友圈
        //WXSceneFavorite是分享到收藏
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // isTimeline selects the timeline scene, otherwise a chat session; the request goes
        // through the shared AppActivity.api, which must be non-null when this runs.
        AppActivity.api.sendReq(req);
    }

}
