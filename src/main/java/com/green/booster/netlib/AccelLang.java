/*
 * Loads the app's localized strings as one JSON object and serves them by key. init picks a
 * language key once and stores it under key.lang through SPUtil; it matches the device country
 * against the language config and falls back to US, then loads that language through setLang. The
 * config and each language file are read from lang under the app's files directory when present,
 * otherwise from bundled raw resources. getString reads the loaded object and returns a default
 * when nothing is loaded or the key is absent.
 */
package com.green.booster.netlib;

import android.text.TextUtils;

import com.green.booster.R;
import com.green.booster.netlib.util.Res;
import com.green.booster.netlib.util.SPUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccelLang {
    /**
     * Created eagerly; jsLang stays null until setLang parses a file, so getString returns
     * defaults until then.
     */
    private static AccelLang instance = new AccelLang();
    private JSONObject jsLang;

    public static AccelLang getInstance() {
        return instance;
    }

    public JSONObject getJsLang() {
        return jsLang;
    }

    public void init() {
        // A language already stored is kept and only reloaded; the config is consulted only when
        // none is stored.
        if (TextUtils.isEmpty(SPUtil.getString("key.lang"))) {
            String lang = AccelInit.getContext().getResources().getConfiguration().locale.getCountry();
            try {
                String jsonStr = getConfigTxt();
                // With no readable config, init returns without storing or loading any language,
                // and jsLang stays null.
                if(TextUtils.isEmpty(jsonStr))return;
                JSONArray array = new JSONArray(jsonStr);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject js_item = array.getJSONObject(i);
                    // An entry matches when its includes text contains the country code as a
                    // substring, and the first match wins. Country "DE" matches an includes of
                    // "AT,DE,CH".
                    if (js_item.getString("includes").indexOf(lang) > -1) {
                        SPUtil.putString("key.lang", js_item.getString("langkey"));
                        break;
                    }
                }
                // Covers the case where no entry matched. An exception while parsing skips this
                // fallback and leaves key.lang empty.
                if (TextUtils.isEmpty(SPUtil.getString("key.lang"))) {
                    SPUtil.putString("key.lang", "US");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setLang(SPUtil.getString("key.lang"), null);
    }

    /**
     * 初始化语言
     */
    public void setLang(String lang, InitLangInterface io) {
        String jsonStr = getLangTxt(lang.toLowerCase());
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                jsLang = new JSONObject(jsonStr);
                if (io != null) io.setLangResult(true);
            } catch (JSONException e) {
                if (io != null) io.setLangResult(false);
                e.printStackTrace();
            }
        } else {
            if (io != null) io.setLangResult(false);
        }
    }

    /**
     * 获取语言包
     *
     * @param filename String filename
     * @return String
     */
    public String getLangTxt(String filename) {
        String res = "";
        try {

            // The files-directory copy wins over the bundled one; filename "us" checks
            // <filesDir>/lang/us/us.txt first.
            File f=new File(AccelInit.getContext().getFilesDir()+"/lang/"+filename+"/"+filename+".txt");
            if(f.exists()){
                FileInputStream fis = new FileInputStream(f);
                if (fis != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(fis);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        // Each line is rejoined with a trailing newline, so the result ends in
                        // "\n" when any line was read.
                        res += line + "\n";
                    }
                    fis.close();
                }
            }else {
                // The raw resource id comes from Res.langResId for the same name.
                InputStream in = AccelInit.getContext().getResources().openRawResource(Res.langResId(filename));
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line = "";
                while ((line = bufferedReader.readLine()) != null)
                    res += line + "\n";
                bufferedReader.close();
                inputStreamReader.close();
                in.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any read failure yields an empty string, which setLang treats as a failed load.
            res = "";
        }
        return res;
    }

    public static String getConfigTxt() {
        String res = "";
        try {
            // The same lookup order as getLangTxt, but for one fixed config file with
            // R.raw.langconfig as the bundled copy.
            File f=new File(AccelInit.getContext().getFilesDir()+"/lang/"+"langconfig.txt");
            if(f.exists()){
                FileInputStream fis = new FileInputStream(f);
                if (fis != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(fis);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        res += line + "\n";
                    }
                    bufferedReader.close();
                    inputStreamReader.close();
                    fis.close();
                }
            }else {
                InputStream in = AccelInit.getContext().getResources().openRawResource(R.raw.langconfig);
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line = "";
                while ((line = bufferedReader.readLine()) != null)
                    res += line + "\n";
                bufferedReader.close();
                inputStreamReader.close();
                in.close();
            }


        } catch (Exception e) {
            e.printStackTrace();
            res = "";
        }
        return res;
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        if (getInstance().getJsLang() != null) {
            try {
                // A key missing from the loaded object throws here and falls through to defValue.
                return getInstance().getJsLang().getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    /**
     * Tells setLang's caller whether a language file was read and parsed.
     */
    public interface InitLangInterface {
        public void setLangResult(boolean result);
    }
}
