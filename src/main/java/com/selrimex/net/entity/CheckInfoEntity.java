/*
 * Serializable holder for one day's check-in reward: a day number, reward points and an int
 * isRecive flag, each with a plain getter and setter.
 */
package com.selrimex.net.entity;

import java.io.Serializable;

public class CheckInfoEntity implements Serializable {
    private int recivePoint;
    private int day;
    private int isRecive;

    /**
     * Fixed so that serialized instances stay readable across compatible class changes.
     */
    private static final long serialVersionUID = 7497808933996650660L;

    public int getRecivePoint() {
        return recivePoint;
    }

    public void setRecivePoint(int recivePoint) {
        this.recivePoint = recivePoint;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getIsRecive() {
        return isRecive;
    }

    public void setIsRecive(int isRecive) {
        this.isRecive = isRecive;
    }

}
