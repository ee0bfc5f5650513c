/*
 * Holds one key and an untyped value; both setters return this, so calls can be chained.
 */
package com.green.booster.netlib.model;

public class ModelParams {
    private String key;
    /**
     * Typed as Object, so readers must cast it to whatever type was stored.
     */
    private Object value;

    public ModelParams() {

    }

    public String getKey() {
        return key;
    }

    public ModelParams setKey(String key) {
        this.key = key;
        return this;
    }

    public Object getValue() {
        return value;
    }

    public ModelParams setValue(Object value) {
        this.value = value;
        return this;
    }
}
