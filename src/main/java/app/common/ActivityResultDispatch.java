/*
 * Turns a picker's activity result into the string that a file chooser listener expects.
 */
package app.common;

import android.app.Activity;
import android.net.Uri;

import app.common.result.ActivityResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Hands a picker's activity result to a file chooser listener: the chosen content Uri as a
 * string, or "" when nothing was chosen.
 */
public final class ActivityResultDispatch {

    private ActivityResultDispatch() {
    }

    public static void dispatch(Function1<? super String, Unit> listener, ActivityResult result) {
        Uri uri = null;
        // A null result, any code but RESULT_OK (for example RESULT_CANCELED) or missing data all
        // give "". The listener is called exactly once either way.
        if (result != null && result.resultCode == Activity.RESULT_OK && result.data != null) {
            uri = result.data.getData();
        }
        listener.invoke(uri == null ? "" : uri.toString());
    }
}
