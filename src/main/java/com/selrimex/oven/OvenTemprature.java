/*
 * Value holder for three current temperature readings kept as strings: overall, upper and lower.
 * The constructor sets all three, and each setter replaces one, with no parsing or range check.
 */
package com.selrimex.oven;

public class OvenTemprature {

    private String curTemprature;

    private String curUpTemprature;

    private String curDownTemprature;

    /**
     * Argument order is overall, upper, lower. Since all three are String, a swapped order still
     * compiles.
     */
    public OvenTemprature(String curTemprature, String curUpTemprature, String curDownTemprature) {
        this.curTemprature = curTemprature;
        this.curUpTemprature = curUpTemprature;
        this.curDownTemprature = curDownTemprature;
    }

    public String getCurTemprature() {
        return curTemprature;
    }

    public void setCurTemprature(String curTemprature) {
        this.curTemprature = curTemprature;
    }

    public String getCurUpTemprature() {
        return curUpTemprature;
    }

    public void setCurUpTemprature(String curUpTemprature) {
        this.curUpTemprature = curUpTemprature;
    }

    public String getCurDownTemprature() {
        return curDownTemprature;
    }

    public void setCurDownTemprature(String curDownTemprature) {
        this.curDownTemprature = curDownTemprature;
    }
}
