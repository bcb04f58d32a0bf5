package com.ixlelin.template.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import app.common.Logger2;
import app.common.PrefsHolder;

import e.z.t;

import i.z.g_2;

/**
 * Entry point for links and pushes that stores the target in "key_uri" for MainActivity to read
 * once and clear.
 */
public final class BlankActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.log("BlankActivity onCreate", null, false, 6);
        Uri uri = getIntent().getData();
        Logger2.log("BlankActivity printIntentData uri: " + uri, null, false, 6);
        long msgId = getIntent().getLongExtra("msgId", 0);
        int pushType = getIntent().getIntExtra("pushType", 0);
        String extPayload = getIntent().getStringExtra("payload");
        if (extPayload == null) {
            extPayload = "";
        }

        Logger2.logDebug("BlankActivity printIntentData msgId = " + msgId + ", pushType = " + pushType
                + ", payload = " + extPayload, null, false, 6);

        Logger2.logDebug("BlankActivity printIntentData uri?.host:" + (uri != null ? uri.getHost() : null), null, false, 6);

        String scheme;
        // For the push scheme the stored value comes from the "payload" extra, otherwise from the
        // intent uri.
        boolean needPushLoad = uri != null
                && (scheme = uri.getScheme()) != null
                && g_2.b(scheme, "gtpushscheme", false, 2);

        if (needPushLoad) {
            extPayload = g_2.b(extPayload, "#", "", false, 4);
            // commit writes synchronously, so the value is stored before the call below runs.
            PrefsHolder.editor.putString("key_uri", extPayload).commit();
        } else {
            Uri intentUri = getIntent().getData();
            // With no uri, null is stored; putString with null removes the key, so MainActivity
            // then reads its "" default.
            PrefsHolder.editor.putString("key_uri", intentUri != null ? intentUri.toString() : null).commit();
        }

        t.c(true);
    }
}
