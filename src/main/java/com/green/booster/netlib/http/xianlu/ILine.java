/*
 * Line-list module. ILine(type) sends the request named "line" plus the type. A reply with a
 * top-level "list" array is stored whole under key.xianlutxt; anything else reports
 * pullResult(false). A network failure reports requestErr with the source type, so the caller
 * knows which source failed. checkXianlu reads the stored text: each group in the outer list has
 * its own list of lines.
 */
package com.green.booster.netlib.http.xianlu;

import com.green.booster.netlib.http.AbsModule;
import com.green.booster.netlib.model.XianLu;
import com.green.booster.netlib.util.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拉取线路；type 1、2、3 为三个线路源
 */
public class ILine extends AbsModule {
    private int type;
    private LineCallBack callBack;

    public ILine(int type, LineCallBack callBack) {
        this.type = type;
        this.callBack = callBack;
        super.init("line" + type);
    }

    @Override
    public void doneSuccess(String data) {
        try {
            // Only the outer "list" is checked here; the inner structure is checked when
            // checkXianlu reads it.
            new JSONObject(data).getJSONArray("list");
        } catch (Exception e) {
            callBack.pullResult(false);
            return;
        }
        // Replaces the previously stored list entirely.
        SPUtil.putString("key.xianlutxt", data);
        callBack.pullResult(true);
    }

    @Override
    public void doneFailed(String msg) {
        callBack.requestErr(type);
    }

    public static String getXianluTxt() {
        return SPUtil.getString("key.xianlutxt");
    }

    /**
     * The stored line whose id is the chosen one, or null.
     */
    public static XianLu checkXianlu() {
        String id = SPUtil.getString("key.xianluid");
        try {
            // Any exception ends the scan and returns null. That includes empty stored text, a
            // missing key, or a line before the match that has no "id".
            JSONArray types = new JSONObject(getXianluTxt()).getJSONArray("list");
            for (int i = 0; i < types.length(); i++) {
                JSONArray lines = types.getJSONObject(i).getJSONArray("list");
                for (int k = 0; k < lines.length(); k++) {
                    JSONObject line = lines.getJSONObject(k);
                    if (line.getString("id").equals(id)) {
                        XianLu xianLu = new XianLu();
                        xianLu.setId(id);
                        xianLu.setName(line.getString("name"));
                        xianLu.setIp(line.getString("ip"));
                        // "port" may hold several comma-separated values, and only the first is
                        // used. For example, "443,8443" gives 443. A non-numeric first value
                        // throws, and the method returns null.
                        xianLu.setPort(Integer.parseInt(line.getString("port").split(",")[0]));
                        xianLu.setIptype(line.getInt("multi_ip"));
                        xianLu.setCanuse(line.getInt("canuse"));
                        // The type name comes from the enclosing group, not from the line.
                        xianLu.setTypeName(types.getJSONObject(i).getString("name"));
                        return xianLu;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public interface LineCallBack {
        void pullResult(boolean success);

        void requestErr(int type);
    }
}
