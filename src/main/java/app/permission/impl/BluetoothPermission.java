/*
 * Picks the Bluetooth permission set by platform level and passes listing, settings and requests
 * to the PermissionHandler defaults, so only the list differs from the other handlers.
 */
package app.permission.impl;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import app.permission.PermissionHandler;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

public final class BluetoothPermission implements PermissionHandler {
    @Override
    public ArrayList<String> getPermissions() {
        // From Android 12 (S) the three Bluetooth runtime permissions are listed; older levels
        // list both location permissions instead. For example, on API 30 with coarse already
        // granted, the default request asks only for fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new ArrayList<>(Arrays.asList(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT));
        } else {
            return new ArrayList<>(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION));
        }
    }
    @Override
    public void openSettings(Context context) {
        PermissionHandler.super.openSettings(context);
    }
    @Override
    public void requestPermission(AppCompatActivity activity, boolean openSettingsOnConfirm, Function1<? super Boolean, Unit> listener) {
        PermissionHandler.super.requestPermission(activity, openSettingsOnConfirm, listener);
    }
}
