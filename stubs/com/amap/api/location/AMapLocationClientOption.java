/*
 * Stand-in for AMap's location SDK (com.amap.api:location), whose served jar only asks AMap's own
 * servers and gives no fix here: the options AMapLocationClient reads. Only the members the app
 * sets.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /** Satellite fix preferred, network fix when no satellite provider is on. */
        Hight_Accuracy
    }

    /**
     * The stub's client reads none of onceLocation, onceLocationLatest or locationMode, while the
     * SDK uses them to choose one-shot or continuous reporting and the sources to use.
     */
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private long httpTimeOut = 30000L;

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean onceLocationLatest) {
        this.onceLocationLatest = onceLocationLatest;
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    /** How long (ms) a fresh fix is waited for before the client answers a timeout error. */
    public AMapLocationClientOption setHttpTimeOut(long httpTimeOut) {
        this.httpTimeOut = httpTimeOut;
        return this;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }

    boolean isOnceLocationLatest() {
        return onceLocationLatest;
    }

    AMapLocationMode getLocationMode() {
        return locationMode;
    }

    long getHttpTimeOut() {
        return httpTimeOut;
    }
}
