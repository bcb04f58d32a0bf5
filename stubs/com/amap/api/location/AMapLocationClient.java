/*
 * Stand-in for AMap's location SDK (com.amap.api:location). The served jar only asks AMap's own
 * servers and gives no fix here, so this client takes the fix from android.location.LocationManager:
 * the newest last known location of any provider, or else one update from a provider that is on
 * (GPS first), waited for at most the option's HTTP timeout. Address parts come from Android's
 * Geocoder when it has them. Each startLocation answers the listener once, on the main thread.
 * Like the real SDK, a client can only be built after privacy show and agree were reported.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private static volatile boolean privacyContains;
    private static volatile boolean privacyShown;
    private static volatile boolean privacyAgreed;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) throws Exception {
        if (!privacyContains || !privacyShown || !privacyAgreed) {
            throw new Exception("隐私合规校验未通过，请先调用 updatePrivacyShow 和 updatePrivacyAgree");
        }
        this.context = context.getApplicationContext();
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyContains = isContains;
        privacyShown = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Answers once per call and ignores the option's onceLocation and mode, unlike the SDK, which
     * keeps reporting until stopLocation when onceLocation is false; the fix comes from
     * LocationManager rather than AMap's servers.
     */
    public void startLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location newest = null;
            for (String provider : manager.getAllProviders()) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
            if (newest != null) {
                answer(fix(newest));
                return;
            }
            String provider = enabledProvider(manager);
            if (provider == null) {
                answer(new AMapLocation(13, "定位失败，没有开启的定位来源"));
                return;
            }
            requestSingleFix(manager, provider);
        } catch (SecurityException e) {
            answer(new AMapLocation(12, "缺少定位权限"));
        }
    }

    private String enabledProvider(LocationManager manager) {
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        for (String provider : manager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                return provider;
            }
        }
        return null;
    }

    private void requestSingleFix(LocationManager manager, String provider) {
        final boolean[] done = {false};
        LocationListener updateListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (done[0]) {
                    return;
                }
                done[0] = true;
                manager.removeUpdates(this);
                answer(fix(location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        manager.requestLocationUpdates(provider, 0L, 0f, updateListener, Looper.getMainLooper());
        // The option's HTTP timeout here bounds the wait for a device fix, whereas in the SDK it
        // bounds the network request.
        mainHandler.postDelayed(() -> {
            if (done[0]) {
                return;
            }
            done[0] = true;
            manager.removeUpdates(updateListener);
            answer(new AMapLocation(13, "定位超时，未获取到位置"));
        }, option.getHttpTimeOut());
    }

    /**
     * Only drops the listener, so a pending single-fix request stays registered until its fix or
     * timeout, whose answer is then discarded; the SDK's onDestroy also stops locating and frees
     * the client.
     */
    public void onDestroy() {
        listener = null;
    }

    private AMapLocation fix(Location location) {
        AMapLocation result = new AMapLocation(location);
        if (!Geocoder.isPresent()) {
            return result;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                result.address = orEmpty(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null);
                result.province = orEmpty(address.getAdminArea());
                result.city = orEmpty(address.getLocality());
                result.district = orEmpty(address.getSubLocality());
                result.street = orEmpty(address.getThoroughfare());
                result.streetNum = orEmpty(address.getSubThoroughfare());
            }
        } catch (Exception e) {
            // No address for this fix; the coordinates are still answered.
        }
        return result;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private void answer(AMapLocation location) {
        AMapLocationListener current = listener;
        if (current != null) {
            mainHandler.post(() -> current.onLocationChanged(location));
        }
    }
}
