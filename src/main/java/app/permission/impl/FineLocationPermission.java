/*
 * Provides ACCESS_FINE_LOCATION alone to the shared PermissionHandler defaults.
 * CoarseLocationPermission covers the coarse permission separately, and BluetoothPermission below
 * Android 12 lists both.
 */
package app.permission.impl;

import android.Manifest;
import android.content.Context;

import app.permission.PermissionHandler;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

public final class FineLocationPermission implements PermissionHandler {
    @Override
    public ArrayList<String> getPermissions() {
        // Single entry: ACCESS_FINE_LOCATION; settings and request go through the PermissionHandler defaults like the others.
        return new ArrayList<>(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION));
    }
    @Override
    public void openSettings(Context context) {
        PermissionHandler.super.openSettings(context);
    }
    /**
     * The listener receives true only when fine location ends up granted. The default invokes it
     * before any settings dialog appears.
     */
    @Override
    public void requestPermission(AppCompatActivity activity, boolean openSettingsOnConfirm, Function1<? super Boolean, Unit> listener) {
        PermissionHandler.super.requestPermission(activity, openSettingsOnConfirm, listener);
    }
}
