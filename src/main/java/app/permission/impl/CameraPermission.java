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
 * Camera handler. Listing, settings and requesting all go through the same b.a calls as the other
 * handlers, passing this handler in.
 */
public final class CameraPermission implements PermissionHandler {
    @Override
    public ArrayList<String> getPermissions() {
        // Single entry: CAMERA.
        return b.a(new String[]{Manifest.permission.CAMERA});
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
