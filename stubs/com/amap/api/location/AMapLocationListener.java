/*
 * Stand-in for AMap's location SDK (com.amap.api:location), whose served jar only asks AMap's own
 * servers and gives no fix here: receives the fix (or the error) of AMapLocationClient.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
