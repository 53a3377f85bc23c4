/*
 * Mutable record of one packet: a fixed id, plus a percent and a withdraw status that can be
 * changed in place.
 */
package com.richox.sdk.mission.bean;

/**
 * One packet of a ladder: how far its missions have got, and whether it has been withdrawn.
 */
public class StageItem {
    private final String id;
    /**
     * percent is not final, so a cached item can take a newer value without a new item being
     * built. LadderStageManagerTest sets 42 this way before saving.
     */
    private double percent;
    private int withdrawStatus;

    public StageItem(String id, double percent, int withdrawStatus) {
        this.id = id;
        this.percent = percent;
        this.withdrawStatus = withdrawStatus;
    }

    public String getId() {
        return id;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public int getWithdrawStatus() {
        return withdrawStatus;
    }

    public void setWithdrawStatus(int withdrawStatus) {
        this.withdrawStatus = withdrawStatus;
    }
}
