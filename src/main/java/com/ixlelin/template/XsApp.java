package com.ixlelin.template;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraXConfig;

import app.common.PrefsHolder;

/**
 * Application that supplies the camera config through getCameraXConfig and sets up the shared
 * preferences.
 */
public final class XsApp extends Application implements CameraXConfig.Provider {

    @Override
    @SuppressLint("UnsafeOptInUsageError")
    public CameraXConfig getCameraXConfig() {
        CameraXConfig.Builder builder = CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig());
        // Minimum logging level: Log.ERROR
        builder.setMinimumLoggingLevel(Log.ERROR);
        return builder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here so PrefsHolder.sharedPreferences and PrefsHolder.editor exist before any activity
        // reads or writes "key_uri"; every writer shares this one editor and commits itself.
        SharedPreferences prefs = this.getSharedPreferences("xs_shared_preference",
                Context.MODE_PRIVATE);
        PrefsHolder.sharedPreferences = prefs;

        PrefsHolder.editor = prefs.edit();
    }
}
