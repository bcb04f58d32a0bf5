/*
 * Lists only READ_EXTERNAL_STORAGE and forwards settings and requests to the PermissionHandler
 * defaults. This gives the same list and behavior as ExternalStorageReadPermission.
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

public final class ExternalStorageReadAltPermission implements PermissionHandler {
    @Override
    public ArrayList<String> getPermissions() {
        return new ArrayList<>(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE));
    }
    @Override
    public void openSettings(Context context) {
        PermissionHandler.super.openSettings(context);
    }

    /**
     * The default asks only when READ_EXTERNAL_STORAGE is not yet granted; otherwise it answers
     * true at once.
     */
    @Override
    public void requestPermission(AppCompatActivity activity, boolean openSettingsOnConfirm, Function1<? super Boolean, Unit> listener) {
        PermissionHandler.super.requestPermission(activity, openSettingsOnConfirm, listener);
    }
}
