/*
 * Listener for activity results, kept in ResultHostFragment.callbacks under its request code.
 */
package app.common.result;

import android.content.Intent;

/**
 * Receives the result of an activity started through ResultHostFragment.callbacks.
 */
public interface ResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
