/*
 * Plain data holder for one service address and its settings; every setter only stores its value.
 * HomeActivity reads refreshTime from the "heartbeat" model and multiplies it by 1000L to get
 * milliseconds.
 */
package com.green.booster.netlib.model;

/**
 * One service address with its timing: timeout and refreshTime in seconds, intervalTime in ms.
 */
public class URLModel {
    private String url;
    private int timeout;
    private int retryCount;
    /**
     * A long, unlike the other timing fields, which are int.
     */
    private long intervalTime;
    /**
     * A value of zero or less makes HomeActivity skip the heartbeat.
     */
    private int refreshTime;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
    }
}
