/*
 * Supplies the single coarse-location permission to the PermissionHandler defaults. The settings
 * and request overrides only forward to them, so its behavior matches the other default-path
 * handlers.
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

public final class CoarseLocationPermission implements PermissionHandler {
    /**
     * A fresh list is built on each call, so a caller may change it without affecting later
     * requests.
     */
    @Override
    public ArrayList<String> getPermissions() {
        return new ArrayList<>(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION));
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
