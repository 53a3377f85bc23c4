// Stand-in for the TaurusX ad SDK (ad service, not rebuilt): what the tracker tells of one ad.
package com.taurusx.ads.core.api.tracker;

import com.taurusx.ads.core.api.tracker.contentinfo.AdContentInfo;

public class TrackerInfo {
    private final float eCPM;
    private final int networkId;
    private final String networkAdUnitId;
    private final int adType;
    private final String adUnitId;
    private final String adUnitName;
    private final AdContentInfo adContentInfo;

    public TrackerInfo(float eCPM, int networkId, String networkAdUnitId, int adType, String adUnitId,
                       String adUnitName, AdContentInfo adContentInfo) {
        this.eCPM = eCPM;
        this.networkId = networkId;
        this.networkAdUnitId = networkAdUnitId;
        this.adType = adType;
        this.adUnitId = adUnitId;
        this.adUnitName = adUnitName;
        this.adContentInfo = adContentInfo;
    }

    public float geteCPM() {
        return eCPM;
    }

    public int getNetworkId() {
        return networkId;
    }

    public String getNetworkAdUnitId() {
        return networkAdUnitId;
    }

    public int getAdType() {
        return adType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdUnitName() {
        return adUnitName;
    }

    public AdContentInfo getAdContentInfo() {
        return adContentInfo;
    }

    @Override
    public String toString() {
        return "TrackerInfo{eCPM=" + eCPM + ", networkId=" + networkId + ", networkAdUnitId=" + networkAdUnitId
                + ", adType=" + adType + ", adUnitId=" + adUnitId + ", adUnitName=" + adUnitName + "}";
    }
}
