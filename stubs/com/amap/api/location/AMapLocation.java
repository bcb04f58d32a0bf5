/*
 * Stand-in for AMap's location SDK (com.amap.api:location), whose served jar only asks AMap's own
 * servers and gives no fix here: one fix taken from android.location.LocationManager, with the
 * address parts Android's Geocoder found for it ("" when none), or an error code (0 = success, 12 =
 * no location permission, 13 = no fix could be had) and its text.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int errorCode;
    String errorInfo = "success";
    String address = "";
    String city = "";
    String province = "";
    String street = "";
    String streetNum = "";
    String district = "";
    String cityCode = "";
    String adCode = "";

    /**
     * Package-private here, while the SDK class's constructors are public.
     */
    AMapLocation(Location location) {
        super(location);
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public String getDistrict() {
        return district;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    /** All fields on one line, '#'-separated, for logging. */
    public String toStr() {
        return "latitude=" + getLatitude() + "#longitude=" + getLongitude() + "#accuracy=" + getAccuracy()
                + "#provider=" + getProvider() + "#time=" + getTime() + "#address=" + address
                + "#province=" + province + "#city=" + city + "#district=" + district + "#street=" + street
                + "#streetNum=" + streetNum + "#errorCode=" + errorCode + "#errorInfo=" + errorInfo;
    }
}
