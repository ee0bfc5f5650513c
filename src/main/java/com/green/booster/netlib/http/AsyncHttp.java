/*
 * Sends a single encrypted POST on an Android AsyncTask and reports through an AsyncHttpInterface
 * callback. The caller constructs it with a URLModel, calls setParams, then calls exec. exec
 * checks connectivity, picks one address from the model's comma-separated list and starts
 * MyRequestTask. post runs in the background and turns errors into the marker strings "timeout"
 * and "urlexception", or an empty string. onPostExecute maps those markers to requestError and
 * otherwise decrypts the reply for requestSuccess.
 */
package com.green.booster.netlib.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.green.booster.netlib.AccelInit;
import com.green.booster.netlib.AccelKey;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.model.URLModel;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Random;

/**
 * Http处理请求
 */
public class AsyncHttp {

    private URLModel model;
    private AsyncHttpInterface taskInterface;
    private Random random;
    private Context context;
    /**
     * Defaults to empty, so exec without setParams posts an empty body.
     */
    private String params = "";
    /**
     * Set by exec before the task starts and read by post on the background thread.
     */
    private String requestURL = "";

    public AsyncHttp(URLModel model, AsyncHttpInterface taskInterface) {
        this.model = model;
        this.taskInterface = taskInterface;
        context = AccelInit.getContext();
        random = new Random();
    }

    /**
     * Encrypts at once; calling it again replaces the previous body.
     */
    public void setParams(String params) {
        this.params = AccelKey.encryptParams(params);
    }

    private String post(String params) {
        HttpURLConnection connection = null;
        String response;
        try {
            String url = requestURL, hostName = "";
            boolean hasHost = false;

            if (url.indexOf("|") > 0) {
                hasHost = true;
                String[] parts = url.split("\\|");
                url = parts[0];
                hostName = parts[1];
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Content_Length", this.params.getBytes().length + "");

            if (hasHost) {
                connection.setRequestProperty("Host", hostName);
            }
            // Timeout from the model in seconds, converted to milliseconds.
            connection.setConnectTimeout(model.getTimeout() * 1000);
            connection.setReadTimeout(model.getTimeout() * 1000);
            connection.connect();

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.writeBytes(params);
            out.flush();
            out.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String lines;
            StringBuilder sbf = new StringBuilder("");
            while ((lines = reader.readLine()) != null) {
                lines = new String(lines.getBytes(), "utf-8");
                sbf.append(lines);
            }
            response = sbf.toString();
            reader.close();
            connection.disconnect();
            return response;
        } catch (Exception e) {
            // Only these two error kinds get their own marker. Every other failure, including
            // error statuses, returns an empty string.
            if (e instanceof SocketTimeoutException) {
                response = "timeout";
            } else if (e instanceof MalformedURLException) {
                response = "urlexception";
            } else {
                response = "";
            }
            return response;
        } finally {
            // After a failure, reopening the input stream may throw again; the exception is
            // printed, and the connection is still disconnected.
            if (connection != null) {
                try {
                    connection.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                connection.disconnect();
            }
        }
    }

    public void exec() {
        // Connectivity is checked first: with no context or no active network only netError is
        // called, and the model is never read.
        if (isNetWorkConnected(context)) {
            if (model == null) {
                taskInterface.requestError(AccelLang.getString("lan_b18"));
                return;
            }
            String url = model.getUrl();
            if (url.equals("")) {
                taskInterface.requestError("");
                return;
            }
            String[] temp = url.split(",");
            requestURL = temp[random.nextInt(temp.length)];
            new MyRequestTask().execute();
        } else {
            taskInterface.netError();
        }
    }

    private boolean isNetWorkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public interface AsyncHttpInterface {

        void requestSuccess(String msg);

        void requestError(String msg);

        void netError();

    }

    /**
     * post runs off the main thread, and onPostExecute runs on the main thread, so the callbacks
     * arrive there. The inner class reads the outer instance's encrypted params.
     */
    public class MyRequestTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return post(AsyncHttp.this.params);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Covers both an empty reply body and the empty string that post returns for
            // unclassified errors.
            if (TextUtils.isEmpty(s)) {
                super.cancel(true);
                taskInterface.requestError("");
                return;
            }

            if (s.equals("timeout")) {
                taskInterface.requestError(AccelLang.getString("request_timeout"));
                return;
            }

            if (s.equals("urlexception")) {
                taskInterface.requestError("接口路径错误");
                return;
            }

            // Only real replies are decrypted; the error markers never reach this line.
            taskInterface.requestSuccess(AccelKey.decryptParams(s));
        }
    }
}
