/*
 * Static helpers that copy bundled raw files into internal storage, read a country list and
 * resolve a country code to a display name, check whether a service is running, and guess whether
 * the soft keyboard is up. getCountry builds on readCountryFile, which falls back to the bundled
 * all_country resource when the given file is absent. Errors are printed or swallowed rather than
 * thrown, so callers get a default value, null or nothing instead of an exception.
 */
package com.green.booster.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;

import com.green.booster.R;
import com.green.booster.netlib.AccelInit;
import com.green.booster.netlib.AccelLang;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VPNUtils {

    /**
     * Copies the raw resource that Rid.rid picks for the lowercased name to route/<name>.txt under
     * the app's files directory, but only when that file does not exist yet, so a changed resource
     * is never recopied over an existing file. Any exception is printed and swallowed.
     */
    public static void copyFile(Context context, String name) {
        File path = new File(context.getFilesDir() + "/route");
        if (!path.exists()) {
            path.mkdir();
        }
        try {
            File file = new File(context.getFilesDir() + "/route/"
                    + name.toLowerCase() + ".txt");
            if (!file.exists()) {
                InputStream mInput = context.getResources().openRawResource(
                        Rid.rid(name.toLowerCase()));
                file.createNewFile();
                FileOutputStream mOutput = new FileOutputStream(file);
                byte[] mBuffer = new byte[1024];
                int mLength;
                // Streams 1 KB at a time until read returns -1 at end of stream.
                while ((mLength = mInput.read(mBuffer)) > 0) {
                    mOutput.write(mBuffer, 0, mLength);
                }
                mOutput.close();
                mInput.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the lines of the file, with line breaks removed, or the lines of the bundled
     * all_country resource when nothing exists at filepath. An IOException while reading gives
     * null, not an empty list.
     */
    public static List<String> readCountryFile(String filepath) {
        try {
            List<String> mArrays = new ArrayList<String>();
            File file = new File(filepath);
            if (!file.exists()) {
                InputStream mInput = AccelInit.getContext().getResources()
                        .openRawResource(R.raw.all_country);
                InputStreamReader isr = new InputStreamReader(mInput);
                BufferedReader br = new BufferedReader(isr);
                String text = "";
                while ((text = br.readLine()) != null) {
                    mArrays.add(text);
                }
                mInput.close();
                isr.close();
                return mArrays;
            }
            FileInputStream mInput = new FileInputStream(file);
            if (mInput != null) {
                InputStreamReader isr = new InputStreamReader(mInput);
                BufferedReader br = new BufferedReader(isr);
                String text = "";
                while ((text = br.readLine()) != null) {
                    mArrays.add(text);
                }
                mInput.close();
                isr.close();
                return mArrays;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts from the localized lan_a55 string and replaces it with the name of the first entry in
     * the JSON list array whose code equals code exactly. Lines are joined with no separator, so
     * the JSON must stay valid when concatenated: {"list":[ on one line and
     * {"code":"JP","name":"Japan"}]} on the next parse as one object.
     */
    public static String getCountry(Context context, String code) {
        String country = AccelLang.getString("lan_a55");
        StringBuffer sb = new StringBuffer();
        try {
            String filePath = context.getFilesDir() + "/lang/country.txt";
            List<String> datas = readCountryFile(filePath);
            // a missing country list falls through to the outer catch and keeps the default name
            for (String item : datas) {
                sb.append(item);
            }

            JSONObject jb;
            try {
                jb = new JSONObject(sb.toString());
                JSONArray group = jb.getJSONArray("list");
                for (int i = 0; i < group.length(); i++) {
                    JSONObject cls = group.getJSONObject(i);
                    if (cls.getString("code").equals(code)) {
                        country = cls.getString("name");
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
        return country;
    }

    /**
     * Compares the class names of at most 100 running services reported by ActivityManager with
     * serviceName; only an exact full class name matches.
     */
    public static boolean isServiceWorked(Context context, String serviceName) {
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(100);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName()
                    .equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats any gap between the decor view's height and the bottom of the visible display frame
     * as the keyboard. For a decor height of 2000 and a visible bottom of 1200, the difference of
     * 800 gives true, while equal values give false. The result only means something once the
     * decor view has been laid out.
     */
    public static boolean isSoftShowing(Activity activity) {
        // 获取当前屏幕的大小
        int screenHeight = activity.getWindow().getDecorView().getHeight();
        // 获取View可见区域的bottom
        Rect rect = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(rect);
        int heightDifference = screenHeight - rect.bottom;
        // 若不可视区域高度不为0，则键盘显示
        return heightDifference != 0;
    }
}
