/*
 * Receives a push or deep-link intent, saves the link it carries under "key_uri" in the shared
 * preferences, and then relaunches the app through AppUtils, so that MainActivity picks the value
 * up on its next start and clears it.
 */
package com.ixlelin.template.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import app.common.AppLogger;
import app.common.PrefsHolder;

import com.blankj.utilcode.util.AppUtils;

import kotlin.text.StringsKt;

public final class BlankActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("BlankActivity onCreate", null, false);
        Uri uri = getIntent().getData();
        AppLogger.log("BlankActivity printIntentData uri: " + uri, null, false);
        long msgId = getIntent().getLongExtra("msgId", 0);
        int pushType = getIntent().getIntExtra("pushType", 0);
        String payload = getIntent().getStringExtra("payload");
        if (payload == null) {
            payload = "";
        }

        AppLogger.debug("BlankActivity printIntentData msgId = " + msgId + ", pushType = " + pushType
                + ", payload = " + payload, null, false);

        AppLogger.debug("BlankActivity printIntentData uri?.host:" + (uri != null ? uri.getHost() : null), null, false);

        String scheme;
        boolean needPushLoad = uri != null
                && (scheme = uri.getScheme()) != null
                && StringsKt.startsWith(scheme, "gtpushscheme", false);

        if (needPushLoad) {
            // Every "#" is removed from the payload, so "p#q#" is stored as "pq".
            payload = StringsKt.replace(payload, "#", "", false);
            PrefsHolder.editor.putString("key_uri", payload).commit();
        } else {
            Uri intentUri = getIntent().getData();
            // Without intent data null is stored, which SharedPreferences treats as removing the
            // key.
            PrefsHolder.editor.putString("key_uri", intentUri != null ? intentUri.toString() : null).commit();
        }

        AppUtils.relaunchApp(true);
    }
}
