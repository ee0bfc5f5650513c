/*
 * Static helpers for request setup and device data. getModel turns the stored URL configuration
 * into URLModel objects and falls back to built-in defaults only for geturl. getIMEI, getWifiMac
 * and md5 produce the hashed device id, which baseJson puts in the common request fields along
 * with the stored user id, code and app version. The rest covers navigation bar checks, picking a
 * localized string out of JSON, and email format checks.
 */
package com.green.booster.netlib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.green.booster.netlib.AccelInit;
import com.green.booster.netlib.model.URLModel;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class IUtils {
    /**
     * Reads the JSON stored under key.allurl, where each key names an entry with timeout, url and
     * refreshtime, plus optional maxretry and intervaltime. When the stored text is empty, the
     * entry is absent or any parse step throws, geturl gets the defaults from geturlModel and
     * every other name gets null.
     */
    public static URLModel getModel(String name) {
        URLModel obj = null;
        try {
            String str = SPUtil.getString("key.allurl", "");
            if(!TextUtils.isEmpty(str)){
                JSONObject jsonObject = new JSONObject(str);

                if (jsonObject.has(name)) {
                    JSONObject urlobj = jsonObject.getJSONObject(name);
                    obj = new URLModel();

                    if (name.equals("geturl") && obj == null) {
                        obj = geturlModel();
                    } else {
                        // timeout, url and refreshtime are required: getInt or getString throws if
                        // one is missing, and the catch below handles it.
                        obj.setTimeout(urlobj.getInt("timeout"));
                        obj.setUrl(urlobj.getString("url"));
                        obj.setRefreshTime(urlobj.getInt("refreshtime"));
                        int maxretry = 4;
                        if (urlobj.has("maxretry"))
                            maxretry = urlobj.getInt("maxretry");
                        obj.setRetryCount(maxretry);
                        // intervaltime is given in seconds and kept in milliseconds, so 3 becomes
                        // 3000; when absent the interval is 1000 ms, and a missing maxretry gives
                        // 4.
                        long intervaltime = 1000;
                        if (urlobj.has("intervaltime"))
                            intervaltime = urlobj.getInt("intervaltime") * 1000;
                        obj.setIntervalTime(intervaltime);
                    }
                } else if (name.equals("geturl")) {
                    obj = geturlModel();
                }
            }else{
                if (name.equals("geturl")) {
                    obj = geturlModel();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            if (name.equals("geturl")) {
                obj = geturlModel();
            } else {
                obj = null;
            }
        }

        return obj;
    }

    /**
     * Defaults for geturl: 1000 ms interval, 4 retries, refresh time 0, timeout 6 and
     * IParams.DEFAULT_URL.
     */
    private static URLModel geturlModel() {
        URLModel obj = new URLModel();
        obj.setIntervalTime(1000);
        obj.setRetryCount(4);
        obj.setRefreshTime(0);
        obj.setTimeout(6);
        obj.setUrl(IParams.DEFAULT_URL);
        return obj;
    }

    /**
     * 获取imei与品牌组合的md5，获取imei失败时用wifi mac与品牌组合
     */
    public static String getIMEI(Context context) {
        String deviceid = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            deviceid = tm.getDeviceId();
        } catch (Exception e) {
            deviceid = "";
            ILog.e("iutils exception", e.getMessage());
        }
        // APP_PINPAI is appended before hashing, so the same device gives a different id per
        // brand, always as a 32-character hex string. If the MAC is also empty, the hash depends
        // on APP_PINPAI alone.
        if (TextUtils.isEmpty(deviceid)) {
            deviceid = md5(getWifiMac(context) + IParams.APP_PINPAI);
        } else {
            deviceid = md5(deviceid + IParams.APP_PINPAI);
        }
        return deviceid;
    }

    /**
     * Unlike the overload above, this returns the raw device id without hashing, or an empty
     * string when the id is null, empty or refused.
     */
    public static String getIMEI() {
        Context context = AccelInit.getContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei;
        try {
            imei = tm.getDeviceId();
        } catch (Exception e) {
            // Without the phone state permission, or on newer systems, the id is refused.
            imei = "";
        }
        return TextUtils.isEmpty(imei) ? "" : imei;
    }

    public static String getWifiMac(Context context) {
        String macAddress;
        // Android N and M use MacUtils; older versions read the MAC from the current Wi-Fi
        // connection info and map null to an empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            macAddress = MacUtils.getMacAddressN();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            macAddress = MacUtils.getMacAddressM();
        } else {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
            if (macAddress == null) macAddress = "";
        }
        return macAddress;
    }

    /**
     * 计算MD5，输出 [0-9a-f] 之间的小写Hex，每个字节转为 2 位字符串（不足两位左边补零）
     */
    public static String md5(String str) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            // 这应该不会发生。
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            // 重新抛出一个非编译器检查异常，RuntimeException
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // b & 0xFF turns the signed byte into 0-255, so -1 becomes 255 and prints as ff;
            // values under 16 get a leading zero, so 10 prints as 0a. The 16-byte digest gives 32
            // characters.
            if ((b & 0xFF) < 0x10) sb.append("0");
            sb.append(Integer.toHexString(b & 0xFF));
        }
        return sb.toString();
    }


    /**
     * 基础json
     */
    public static JSONObject baseJson() {
        JSONObject pJson = null;
        try {
            PackageInfo info = getPackageInfo(AccelInit.getContext());
            String userid =  SPUtil.getString("key.userid");
            String code = SPUtil.getString("key.code");
            pJson = new JSONObject();
            pJson.put("code", code);
            // type is always the string 2, and macid is the hashed id from getIMEI(Context), not
            // the raw device id; a JSONException makes the whole method return null.
            pJson.put("type", "2");
            pJson.put("macid", IUtils.getIMEI(AccelInit.getContext()));
            pJson.put("brandsid", IParams.APP_PINPAI);
            pJson.put("channelid", IParams.APP_QUDAO);
            pJson.put("userid", userid);
            pJson.put("phonemodel", android.os.Build.MODEL);
            pJson.put("appversion", info.versionCode);
            pJson.put("sysversion", android.os.Build.VERSION.RELEASE);
            // brandsid_lv is sent only when it holds a non-empty value.
            if (!TextUtils.isEmpty(IParams.BRANDSID_LV)) {
                pJson.put("brandsid_lv", IParams.BRANDSID_LV);
            }
        } catch (JSONException e) {
            pJson = null;
        }
        return pJson;
    }

    /**
     * Returns null when the package manager cannot find this app's own package.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo info = null;
        PackageManager manager = context.getPackageManager();
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }


    /**
     * 获取底部虚拟导航键的高度
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // A navigation bar is assumed only when the device has neither a permanent menu key nor a
        // back key; otherwise the height is 0.
        if (!hasMenuKey && !hasBackKey) {
            //The device has a navigation bar
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean hasNavigationBar(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        try {
            // getRealMetrics is reached through reflection; any failure there is caught and the
            // method reports no bar.
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(d, realDisplayMetrics);

            // 可能有虚拟按键的情况
            int realHeight = realDisplayMetrics.heightPixels;

            // The real height covers the whole screen while getHeight leaves out system
            // decorations, so for example 1920 against 1794 is read as a bar being present.
            int displayHeight = windowManager.getDefaultDisplay().getHeight();
            // 存在虚拟按键
            if (realHeight != displayHeight) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * object is a JSON map from language code to text. The code saved under key.lang, default CN,
     * is looked up exactly as stored; if that key is absent, the lowercase key cn is used. With
     * {"cn":"a","US":"b"}, lang US gives b, while the default CN is not a key and falls back to a.
     * Bad JSON or a missing cn gives an empty string.
     */
    public static String getValWithLanguage(String object) {
        String val="";
        try {
            JSONObject obj = new JSONObject(object);
            String lang = SPUtil.getString("key.lang","CN");
            if(obj.has(lang)){
                val = obj.getString(lang);
            }else{
                val=obj.getString("cn");
            }
        } catch (JSONException e) {
        }
        return val;
    }

    /**
     * 检查邮箱格式
     */
    public static boolean checkEmail(String email){
        boolean flag = false;
        try{
            // Before the @ there must be a letter or digit followed by at least one more, with
            // single separator characters allowed only between them, so a one-character name
            // fails. After the @ come one or more dot-terminated labels of letters and digits,
            // each with at most one hyphenated part, then a top-level part of two or more letters.
            String check = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            flag = matcher.matches();
        }catch(Exception e){
            // A null email throws inside matcher and is reported as invalid.
            flag = false;
        }
        return flag;
    }
}
