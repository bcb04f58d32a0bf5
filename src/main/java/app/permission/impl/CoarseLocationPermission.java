package app.permission.impl;

import android.Manifest;
import android.content.Context;

import app.permission.PermissionHandler;

import androidx.appcompat.app.AppCompatActivity;

import f.g.a.a.p1.b;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

/**
 * Coarse location only. Fine location lives in its own handler, so requesting this never asks for
 * precise location.
 */
public final class CoarseLocationPermission implements PermissionHandler {
    @Override
    public ArrayList<String> getPermissions() {
        // Single entry: ACCESS_COARSE_LOCATION.
        return b.a(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
    }
    @Override
    public void openSettings(Context context) {
        b.a(this, context);
    }
    @Override
    public void requestPermission(AppCompatActivity activity, boolean openSettingsOnConfirm, Function1<? super Boolean, Unit> listener) {
        b.a(this, activity, openSettingsOnConfirm, listener);
    }
}
