/*
 * Posts an encrypted body to one of several comma-separated URLs held by a URLModel, trying them
 * in order and moving to the next one whenever an attempt yields an empty reply. exec() checks
 * connectivity and the model, picks urlArray[index] and starts a MyRequestTask. Its doInBackground
 * calls post(), and onPostExecute either advances index and calls exec() again or decrypts and
 * parses the reply. Results reach the caller through the three CheckOrderHttpInterface callbacks,
 * with codes "1000" to "1003" for local failures and the server's own status otherwise.
 * setParams() must come before exec(), because post() sends the already encrypted params field.
 */
package com.green.booster.pay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.green.booster.netlib.AccelKey;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.model.URLModel;
import com.green.booster.netlib.util.SPUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOrderHttp {
    private CheckOrderHttpInterface taskInterface;

    private Context context;

    /**
     * Encrypted request body; it stays empty until setParams() is called.
     */
    private String params = "";

    private URLModel model;

    /**
     * URL of the current attempt, either a plain address or "address|Host".
     */
    private String requestURL = "";

    /**
     * Index into the comma-separated URL list. Each empty reply raises it by one, and reaching the
     * list length ends the attempts with "1001".
     */
    private int index = 0;

    public CheckOrderHttp(Context context, URLModel taskModel, CheckOrderHttpInterface taskModelInterface) {
        model = taskModel;
        taskInterface = taskModelInterface;
        this.context = context;
    }

    public void setParams(String jsonParms) {
        // Encrypted once here, so every retry sends the same bytes.
        params = AccelKey.encryptParams(jsonParms);
    }

    /**
     * Returns the reply body, or "" when anything throws, including getInputStream() on an HTTP
     * error status. The empty string is the only failure signal that onPostExecute sees.
     */
    private String post(String params) {
        try {
            boolean needSetHost = false;
            String[] hosts = null;
            URL postUrl;

            if (requestURL.indexOf("|") > 0) {
                // 格式为 "地址|Host"，需单独设置 Host 头
                hosts = requestURL.split("\\|");
                postUrl = new URL(hosts[0]);
                needSetHost = true;
            } else {
                postUrl = new URL(requestURL);
            }

            HttpURLConnection httpsurlconnection = (HttpURLConnection) postUrl
                    .openConnection();

            // The certificate is checked against the name after the bar instead of the address
            // host, so a connection made by IP can still match a certificate issued for the named
            // host.
            if (needSetHost && httpsurlconnection instanceof HttpsURLConnection) {
                final String hostName = hosts[1];
                ((HttpsURLConnection) httpsurlconnection).setHostnameVerifier(new HostnameVerifier() {

                    @Override
                    public boolean verify(String urlHost, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
                    }
                });
            }

            httpsurlconnection.setDoOutput(true);
            httpsurlconnection.setDoInput(true);
            httpsurlconnection.setRequestMethod("POST");
            httpsurlconnection.setUseCaches(false);
            httpsurlconnection.setInstanceFollowRedirects(true);
            httpsurlconnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            httpsurlconnection.setRequestProperty("Connection", "close");
            httpsurlconnection.setRequestProperty("Content_Length", ""
                    + this.params.getBytes().length);

            if (needSetHost) {
                // The same name goes into the Host header so that the server can route by it.
                httpsurlconnection.setRequestProperty("Host", hosts[1]);
            }

            // getTimeout() is in seconds. CheckOrderUtils sets 30, which gives 30000 ms for both
            // the connect and the read limit.
            httpsurlconnection.setConnectTimeout(model.getTimeout() * 1000);
            httpsurlconnection.setReadTimeout(model.getTimeout() * 1000);

            httpsurlconnection.connect();

            DataOutputStream outputStream = new DataOutputStream(httpsurlconnection.getOutputStream());
            // writeBytes sends only the low byte of each char of the encrypted text.
            outputStream.writeBytes(params);
            outputStream.flush();
            outputStream.close();

            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(httpsurlconnection.getInputStream()));

            StringBuffer sbu = new StringBuffer("");
            String str = "";

            // Lines are joined without separators, so line breaks are dropped before decryption.
            while ((str = bufferedreader.readLine()) != null) {
                sbu.append(new String(str.getBytes(), "utf-8"));
            }

            String result = sbu.toString();
            bufferedreader.close();
            httpsurlconnection.disconnect();
            return result;
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    /**
     * Checks run in this order: network, model, empty URL string, then list exhaustion.
     */
    public void exec() {
        if (!isNetWorkConnected(context)) {
            taskInterface.netError();
            return;
        }

        if (model == null) {
            taskInterface.requestError("1002", AccelLang.getString("lan_b18"));
            return;
        }

        String urls = model.getUrl();

        if (urls.equals("")) {
            taskInterface.requestError("1003", "");
            return;
        }

        // With "a,b", index 0 tries a, index 1 tries b, and index 2 reports "1001".
        String[] urlArray = urls.split(",");
        if (index == urlArray.length) {
            taskInterface.requestError("1001", AccelLang.getString("lan_b18"));
        } else {
            requestURL = urlArray[index];
            // A new task is made for each attempt because an AsyncTask instance can run only once.
            new MyRequestTask().execute();
        }
    }

    public interface CheckOrderHttpInterface {
        public void requestSuccess(String result);

        public void requestError(String code, String error);

        public void netError();
    }

    public class MyRequestTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return post(CheckOrderHttp.this.params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // An empty result covers both a thrown exception in post() and an empty body.
            if (TextUtils.isEmpty(result)) {
                // 请求失败，换下一个地址重试
                super.cancel(true);
                // exec() then repeats the network check and tries the next URL.
                index++;
                exec();
            } else {
                try {
                    // 解密
                    result = AccelKey.decryptParams(result);

                    JSONObject resultJson = new JSONObject(result);
                    // A reply without "status" throws here and becomes "1000" below.
                    if (resultJson.getInt("status") == 200) {
                        // 没有错误
                        taskInterface.requestSuccess(result);
                    } else {
                        // 返回的JSON中有不正确的地方
                        if (resultJson.has("msg")) {
                            try {
                                // "msg" may be a JSON string keyed by language code, picked with
                                // the stored "key.lang" (default "US"). If it is plain text or
                                // lacks that key, the raw msg is used instead.
                                JSONObject msgJson = new JSONObject(resultJson.getString("msg"));
                                String key = SPUtil.getString("key.lang", "US");
                                taskInterface.requestError(resultJson.getString("status"), msgJson.getString(key));
                            } catch (JSONException e) {
                                taskInterface.requestError(resultJson.getString("status"), resultJson.getString("msg"));
                            }
                        } else {
                            taskInterface.requestError(resultJson.getString("status"), AccelLang.getString("lan_b18"));
                        }

                    }
                } catch (Exception e) {
                    // Any failure in decryption or parsing is reported as "1000".
                    taskInterface.requestError("1000", AccelLang.getString("lan_b14"));
                }
            }
        }
    }

    public class TrustAllManager implements X509TrustManager {
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
        }
    }

    /**
     * 网络状态是否通畅
     *
     * @param context 上下文
     * @return 网络是否可用
     */
    private boolean isNetWorkConnected(Context context) {
        // A null context or no active network returns false, and exec() reports netError.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

}
