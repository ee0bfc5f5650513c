/*
 * Plain data holder for one country entry: a display name, a code, a pinyin string and a selection
 * flag. It has no logic, and every setter only stores its value.
 */
package com.green.booster.domain;

public class Country {
    private String countryName;
    private String countryCode;
    private String pinyin;
    /**
     * Starts false and changes only through setSelect.
     */
    private boolean select;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
