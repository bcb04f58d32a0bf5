/*
 * Immutable value that ResultHostFragment builds from its onActivityResult arguments and sends
 * through a subject to the waiting stream.
 */
package app.common.result;

import android.content.Intent;

/**
 * One result delivered to ResultHostFragment: the request code it was started with, the result
 * code the started activity set and its result data (null when it set none).
 */
public final class ActivityResult {
    public final int requestCode;
    public final int resultCode;
    public final Intent data;

    public ActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
