/*
 * Parses a payment result string by splitting it on ";" and keeping the inside of the braces of
 * the resultStatus item. For example, "resultStatus={9000};memo={}" gives "9000". A null input or
 * no matching item leaves "", and if several items match, the last one wins.
 */
package com.green.booster.pay.alipay;

/**
 * 支付结果，格式 resultStatus={9000};memo={...};result={...}
 */
public class AlipayResult {
    private String resultStatus = "";

    public AlipayResult(String rawResult) {
        if (rawResult == null) return;
        for (String item : rawResult.split(";")) {
            // The item must start and end exactly like this, so one with a leading space is not
            // matched.
            if (item.startsWith("resultStatus={") && item.endsWith("}")) {
                resultStatus = item.substring("resultStatus={".length(), item.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
