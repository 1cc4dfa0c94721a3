/*
 * Read-only result of a check-in: total and consecutive counts, the last check-in time as text,
 * points and info. It has no setters, so only reflection can fill its fields.
 */
package com.selrimex.net.entity;

public class CheckInEntity {
    private int checkinCount;
    private int continuousCheckinCount;
    private String lastCheckinDateTime;
    private int points;
    private String info;

    public int getCheckinCount() {
        return checkinCount;
    }

    public int getContinuousCheckinCount() {
        return continuousCheckinCount;
    }

    public String getLastCheckinDateTime() {
        return lastCheckinDateTime;
    }

    public String getInfo() {
        return info;
    }

    public int getPoints() {
        return points;
    }
}
