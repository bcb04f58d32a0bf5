package app.permission.impl;

import android.Manifest;
import android.content.Context;

import app.permission.PermissionHandler;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

/**
 * Camera handler. Listing, settings and requesting all go through the same PermissionHandler defaults as the other
 * handlers, passing this handler in.
 */
public final class CameraPermission implements PermissionHandler {
    @Override
    public ArrayList<String> getPermissions() {
        // Single entry: CAMERA.
        return new ArrayList<>(Arrays.asList(Manifest.permission.CAMERA));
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
