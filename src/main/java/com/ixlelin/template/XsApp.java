package com.ixlelin.template;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.common.PrefsHolder;

import d.a.a.a.h_2;

import e.d.b.a4.d1;
import e.d.b.a4.g1;
import e.d.b.a4.l0;
import e.d.b.m2;

/**
 * Application that supplies the camera config through getCameraXConfig and sets up the shared
 * preferences.
 */
public final class XsApp extends Application implements m2.b {

    @Override
    @SuppressLint("UnsafeOptInUsageError")
    public m2 getCameraXConfig() {
        m2.a builder = new m2.a(d1.a(h_2.b()));
        d1 options = builder.a;
        l0.a loggingLevelOption = m2.y;
        // Minimum logging level: Log.ERROR
        Integer loggingLevel = 6;
        options.a(loggingLevelOption, d1.v, loggingLevel);
        final m2 build = new m2(g1.a(builder.a));
        return build;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here so PrefsHolder.prefs and PrefsHolder.editor exist before any activity reads or
        // writes "key_uri"; every writer shares this one editor and commits itself.
        SharedPreferences prefs = this.getSharedPreferences("xs_shared_preference",
                Context.MODE_PRIVATE);
        PrefsHolder.prefs = prefs;

        SharedPreferences.Editor edit = prefs.edit();
        PrefsHolder.editor = edit;
    }
}
