/*
 * Plain data holder for one package offer: id, name, product id, price, discount, duration and a
 * time type, each written and read through accessors with no checks.
 */
package com.green.booster.netlib.model;

/**
 * 套餐实体类
 */
public class Pack {
    private String packId;
    /**
     * Price, discount and time are kept as strings, so nothing here parses them or checks their
     * format.
     */
    private String packPrice;
    private String packDiscount;
    private String packTime;
    /**
     * Stored as an int with no range check; only a setter is declared for it in this class.
     */
    private int timeType;
    private String packName;
    private String packProductId;

    public String getPackId() {
        return packId;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public String getPackPrice() {
        return packPrice;
    }

    public void setPackPrice(String packPrice) {
        this.packPrice = packPrice;
    }

    public String getPackDiscount() {
        return packDiscount;
    }

    public void setPackDiscount(String packDiscount) {
        this.packDiscount = packDiscount;
    }

    public String getPackTime() {
        return packTime;
    }

    public void setPackTime(String packTime) {
        this.packTime = packTime;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getPackProductId() {
        return packProductId;
    }

    public void setPackProductId(String packProductId) {
        this.packProductId = packProductId;
    }
}
