/*
 * Maps a region code, compared in lowercase, to its language file in raw resources and to its flag
 * icon. Both methods accept the same six codes, cn, hk, id, ir, ph and pk; us and any other code
 * get the US resources.
 */
package com.green.booster.netlib.util;

import com.green.booster.R;

/**
 * 按语言代码获取对应资源
 */

public class Res {
    public static int langResId(String region) {
        int resId = R.raw.lang_us;
        // Lowercasing makes HK and hk both select lang_hk, while a code such as fr falls through
        // to default and keeps lang_us.
        switch (region.toLowerCase()) {
            case "cn":
                resId = R.raw.lang_cn;
                break;
            case "hk":
                resId = R.raw.lang_hk;
                break;
            case "id":
                resId = R.raw.lang_id;
                break;
            case "ir":
                resId = R.raw.lang_ir;
                break;
            case "ph":
                resId = R.raw.lang_ph;
                break;
            case "pk":
                resId = R.raw.lang_pk;
                break;
            case "us":
            default:
                break;
        }
        return resId;
    }


    public static int langIcon(String region) {
        int resId = R.drawable.ic_lang_us;
        // Uses the same code table as langResId, so a new language needs a case in both switches.
        switch (region.toLowerCase()) {
            case "cn":
                resId = R.drawable.ic_lang_cn;
                break;
            case "hk":
                resId = R.drawable.ic_lang_hk;
                break;
            case "id":
                resId = R.drawable.ic_lang_id;
                break;
            case "ir":
                resId = R.drawable.ic_lang_ir;
                break;
            case "ph":
                resId = R.drawable.ic_lang_ph;
                break;
            case "pk":
                resId = R.drawable.ic_lang_pk;
                break;
            case "us":
            default:
                break;
        }
        return resId;
    }
}
