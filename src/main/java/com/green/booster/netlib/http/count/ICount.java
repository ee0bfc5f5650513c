/*
 * Reports a login, registration or free-trial event by sending one of three request names with the
 * same device details. countParams gathers the Bluetooth name, model, IMEI, OS release, a hardware
 * summary, time zone and Wi-Fi MAC. deviceParams builds that summary from total RAM, free
 * data-partition space and screen size. Server replies are ignored.
 */
package com.green.booster.netlib.http.count;

import android.bluetooth.BluetoothAdapter;
import android.icu.util.TimeZone;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.green.booster.netlib.AccelInit;
import com.green.booster.netlib.http.AbsModule;
import com.green.booster.netlib.model.ModelParams;
import com.green.booster.netlib.util.IUtils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 注册、登录、试用的数据统计上报
 */
public class ICount extends AbsModule {
    public ICount(int type) {
        ModelParams[] params = countParams();
        // Type 0 maps to "log_login", 1 to "log_reg" and 2 to "log_getfree"; any other value
        // matches no case, so init is not called.
        switch (type){
            case 0:// 登录
                super.init("log_login", params);
                break;
            case 1:// 注册
                super.init("log_reg", params);
                break;
            case 2:
                super.init("log_getfree", params);
                break;
        }
    }

    @Override
    public void doneSuccess(String result) {

    }

    @Override
    public void doneFailed(String msg) {

    }
    private static ModelParams[] countParams(){
        // getDefaultAdapter returns null on devices without Bluetooth, and devicename then falls
        // back to an empty string.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return new ModelParams[]{
                new ModelParams().setKey("devicename").setValue(bluetoothAdapter != null ? bluetoothAdapter.getName() : ""),
                new ModelParams().setKey("devicemodel").setValue(android.os.Build.MODEL),
                new ModelParams().setKey("imei").setValue(IUtils.getIMEI()),
                new ModelParams().setKey("system").setValue(android.os.Build.VERSION.RELEASE),
                new ModelParams().setKey("addressbook").setValue(""),
                new ModelParams().setKey("hardware").setValue(deviceParams().toString()),
                new ModelParams().setKey("timezone").setValue(getTimeZone()),
                new ModelParams().setKey("macaddr").setValue(IUtils.getWifiMac(AccelInit.getContext())),
                new ModelParams().setKey("systemuser").setValue(""),
        };
    }
    /** 手机硬件信息 */
    public static String deviceParams(){
        // params stays empty if anything throws before it is assigned, so a failure returns an
        // empty string.
        String params = "";
        try {
            DisplayMetrics dm = AccelInit.getContext().getResources().getDisplayMetrics();
            //得到屏幕的宽度
            final int screenWidthPixels = dm.widthPixels;
            //得到屏幕的高度
            final int screenHeightPixels = dm.heightPixels;
            // The result looks like "ram:4GB,rom:5300MB,resolution:2340x1080", with height before
            // width and line breaks removed.
            params = "ram:" + RAMInfo().replace("\r\n", "") + ",rom:"
                    + ROMInfo() + ",resolution:" + screenHeightPixels + "x"
                    + screenWidthPixels;
            return params.replace("\n", "");
        }
        catch (Exception e) {
            return params;
        }
    }
    /** 获取当前时区 */
    private static String getTimeZone(){
        String timezoneId = "";
        try {
            // LONG_GMT gives a GMT-offset form such as "GMT+08:00"; any exception leaves the empty
            // string.
            timezoneId = TimeZone.getDefault().getDisplayName(false, TimeZone.LONG_GMT);
        } catch (Exception e) {
        }
        return timezoneId;
    }
    /** ROM 可用空间 */
    private static String ROMInfo() {
        // Free space on the data partition is the number of available blocks times the block size.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        String[] available = fileSize(availableBlocks * blockSize);
        return available[0] + available[1];
    }
    /**
     * Steps down by 1000, not 1024, and stops at MB, with integer division truncating. For
     * example, 5,300,000,000 bytes becomes 5,300,000 KB and then 5300 MB, giving {"5300","MB"}.
     * Values under 1000 keep an empty unit.
     */
    private static String[] fileSize(long size) {
        String str = "";
        if (size >= 1000) {
            str = "KB";
            size /= 1000;
            if (size >= 1000) {
                str = "MB";
                size /= 1000;
            }
        }
        return new String[] { String.valueOf(size), str };
    }
    /** RAM 总内存 */
    private static String RAMInfo(){
        String value = null;
        int dot;
        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 8192);
            // The first line of /proc/meminfo is split on whitespace, and its second token is the
            // MemTotal figure in kB.
            value = localBufferedReader.readLine().split("\\s+")[1];
            localBufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == value) {
            dot = 0;
        } else {
            // kB divided by 1024*1024 and rounded up gives whole GB. For example, 3,800,000 /
            // 1,048,576 ≈ 3.62, which gives "4GB". If reading failed, value is null and the result
            // is "0GB".
            dot = (int) Math.ceil(Float.parseFloat(value) / (1024 * 1024));
        }
        return dot + "GB";
    }

}
