/*
 * Extends Pack with two extra fields, an int isHot and a String isSave, each with a plain getter
 * and setter.
 */
package com.green.booster.domain;

import com.green.booster.netlib.model.Pack;

public class Taocan extends Pack {
    private int isHot;//是否是热销

    public int getIsHot() {
        return isHot;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }


    private String isSave; //是否省钱

    public String getIsSave() {
        return isSave;
    }

    public void setIsSave(String isSave) {
        this.isSave = isSave;
    }
}
