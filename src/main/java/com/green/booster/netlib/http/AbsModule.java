/*
 * Base for a network request that may be sent several times. init resolves a URLModel and encrypts
 * the parameters once. Each scheduled run then calls startRequest, which counts the attempt and
 * posts the stored body. The first successful reply sets threadRunResult, stops the schedule and
 * is decoded into doneSuccess or doneFailed. Failures are only counted until every attempt has
 * returned. init must run before ScheduleFactory.createSchedule, because the factory reads
 * getModel in its constructor.
 */
package com.green.booster.netlib.http;

import android.text.TextUtils;

import com.green.booster.netlib.AccelKey;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.factory.ScheduleFactory;
import com.green.booster.netlib.model.ModelParams;
import com.green.booster.netlib.model.URLModel;
import com.green.booster.netlib.util.IUtils;
import com.green.booster.netlib.util.SPUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsModule implements CallBackInterface, Runnable {

    /**
     * Set once a final result is known; volatile so the timer thread and request threads see the
     * change.
     */
    protected volatile boolean threadRunResult = false;

    private final String TAG = "AbsModule";
    /**
     * Number of attempts started, incremented in startRequest and read by the factory's timer.
     */
    protected volatile int threadIndex;
    /**
     * Number of attempts that have returned, success or failure; only changed inside the
     * synchronized result methods.
     */
    private volatile int returnCount = 0;
    /**
     * Stays 1 until init copies the model's retry count.
     */
    protected volatile int retryCount = 1;
    private URLModel model;
    private ModelParams[] modelParams;
    private String params;
    protected ScheduleFactory factory;
    /**
     * Sent as the postKey header, with the same value on every attempt of this module.
     */
    protected String guid = "";

    public AbsModule() {
        guid = UUID.randomUUID().toString();
    }

    public void setFactory(ScheduleFactory factory) {
        this.factory = factory;
    }

    /**
     * A JSONObject value is put as is, and any other value is stored as its string form, so a
     * ModelParams value of 5 becomes "5". On JSONException the body becomes empty.
     */
    protected void init(String url, ModelParams... modelParams) {
        model = IUtils.getModel(url);
        this.modelParams = modelParams;

        if (model == null) {
            // Modules call init before ScheduleFactory has called setFactory, so stopRequest may
            // find no factory yet.
            stopRequest();
            doneFailed("Request address does not exist");
            return;
        }
        retryCount = model.getRetryCount();
        try {
            JSONObject obj = IUtils.baseJson();
            if (modelParams != null) {
                for (ModelParams mParams : modelParams) {
                    if (mParams.getValue() instanceof org.json.JSONObject) {
                        obj.put(mParams.getKey(), mParams.getValue());
                    } else {
                        obj.put(mParams.getKey(), String.valueOf(mParams.getValue()));
                    }
                }
            }
            // Encrypted once here, so every retry posts the same encrypted body.
            params = AccelKey.encryptParams(obj.toString());
        } catch (JSONException e) {
            params = "";
        }
    }

    /**
     * The flag is set before the timer is stopped, so a tick already running sees that the request
     * is finished.
     */
    private void stopRequest() {
        threadRunResult = true;
        if (factory != null) {
            factory.stopScheduled();
        }
    }

    public void startRequest() {
        try {
            // Does nothing once all attempts have been used or a result exists.
            if (threadIndex < retryCount && !threadRunResult) {
                JSONObject obj = IUtils.baseJson();
                if (modelParams != null) {
                    for (ModelParams mParams : modelParams) {
                        obj.put(mParams.getKey(), mParams.getValue());
                    }
                }
                // Incremented before sending, so the timer counts an attempt that is still in
                // flight.
                threadIndex++;
                sendRequest();
            }
        } catch (Exception e) {
            doneFailed(AccelLang.getString("lan_b18"));
        }
    }

    @Override
    public void run() {
        startRequest();
    }

    private void sendRequest() {
        HttpURLConnection connection = null;
        try {
            String url = model.getUrl(), hostName = "";
            boolean hasHost = false;
            // The model's URL may list several comma-separated addresses, and each attempt picks
            // one at random. An entry "addr|host" connects to addr and sends host as the Host
            // header; a "|" at position 0 is not treated as a separator.
            String[] temp = url.split(",");
            url = temp[new Random().nextInt(temp.length)];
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
            connection.setRequestProperty("Content_Length", "".getBytes().length + "");

            if (hasHost) {
                connection.setRequestProperty("Host", hostName);
            }
            connection.setRequestProperty("postKey", guid);
            // The model's timeout is in seconds and is converted to milliseconds here.
            connection.setConnectTimeout(model.getTimeout() * 1000);
            connection.setReadTimeout(model.getTimeout() * 1000);
            connection.connect();
            DataOutputStream out = new DataOutputStream(
                    connection.getOutputStream());
            out.writeBytes(params);
            out.flush();
            out.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String lines;
            StringBuffer sbf = new StringBuffer("");
            while ((lines = reader.readLine()) != null) {
                lines = new String(lines.getBytes(), "utf-8");
                sbf.append(lines);
            }
            String response = sbf.toString();
            reader.close();
            connection.disconnect();

            // An empty body counts as a failed attempt, like a network error.
            if (TextUtils.isEmpty(response)) {
                requestFailed("Data is empty!");
            } else {
                requestSuccess(response);
            }
        } catch (Exception e) {
            if (e instanceof SocketTimeoutException || e instanceof MalformedURLException) {
                requestFailed(AccelLang.getString("lan_b18"));
            } else if (e instanceof FileNotFoundException) {
                if (!threadRunResult) {
                    stopRequest();
                    doneFailed(AccelLang.getString("lan_b18"));
                }
            } else {
                requestFailed(AccelLang.getString("lan_b18"));
            }
        } finally {
            // On an error status getInputStream throws again, so that IOException is ignored
            // before disconnecting.
            if (connection != null) {
                try {
                    connection.getInputStream().close();
                } catch (IOException e) {
                }
                connection.disconnect();
            }
        }
    }

    /**
     * Synchronized together with requestFailed, so the counter update and the first-result check
     * cannot interleave between concurrent attempts. Later successes only increase returnCount.
     */
    private synchronized void requestSuccess(String response) {
        returnCount++;
        if (!threadRunResult) {
            stopRequest();
            threadRunResult = true;
            try {
                response = AccelKey.decryptParams(response);
                JSONObject json = new JSONObject(response);
                // Any status other than 200 reads msg as a JSON string keyed by language code. For
                // example, with key.lang "EN", msg {"CN":"..","EN":".."} reports the EN text; the
                // default key is CN. Any parse problem reports an empty message.
                if (json.getInt("status") == 200) {
                    doneSuccess(response);
                } else {
                    if (json.has("msg")) {
                        try {
                            String lang = SPUtil.getString("key.lang", "CN");
                            JSONObject msgJson = new JSONObject(json.getString("msg"));
                            doneFailed(msgJson.getString(lang));
                        } catch (JSONException e) {
                            doneFailed("");
                        }
                    } else {
                        doneFailed("");
                    }
                }
            } catch (JSONException e) {
                doneFailed("");
            }
        }
    }

    private synchronized void requestFailed(String msg) {
        returnCount++;
        if (!threadRunResult) {
            // With retryCount 3, the first two failures are only counted and the third reports its
            // own message. A success recorded earlier blocks the report through threadRunResult.
            if (returnCount == retryCount) {
                stopRequest();
                doneFailed(msg);
            }
        }
    }

    public URLModel getModel() {
        return model;
    }

    public boolean isThreadRunResult() {
        return threadRunResult;
    }


    public int getThreadIndex() {
        return threadIndex;
    }
}
