package com.cymezo.core.idoctus.model.entities.ads;

/**
 * One banner statistic kept offline (table ox_local_stat of local.db) until it is pushed to the
 * ad server by SincronizeBannersStatsTask.
 */
public class OpenXstat {

    private int statID;
    private int timestamp;
    private String zoneName;
    private int bannerID;

    public OpenXstat() {
        // Nothing to do
    }

    public int getStatID() {
        return statID;
    }

    public void setStatID(int statID) {
        this.statID = statID;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public int getBannerID() {
        return bannerID;
    }

    public void setBannerID(int bannerID) {
        this.bannerID = bannerID;
    }
}
