/*
 * Asks for runtime permissions through a headless fragment and reports one boolean to a Kotlin
 * callback. request attaches a new fragment and asks through it. The result callback folds all
 * grant results into that boolean, removes the fragment and hands the answer to the listener
 * stored on that instance.
 */
package app.permission;

import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

/**
 * Headless fragment that asks for runtime permissions once and hands the outcome to a listener:
 * true only when every asked permission was granted. It removes itself after answering.
 */
public final class PermissionRequestFragment extends Fragment {
    private static final int REQUEST_CODE = 1;

    private Function1<? super Boolean, Unit> listener;

    static void request(AppCompatActivity activity, ArrayList<String> permissions, Function1<? super Boolean, Unit> listener) {
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        fragment.listener = listener;
        // commitNow attaches the fragment before requestPermissions runs, because a fragment that
        // is not yet added to an activity cannot ask for permissions.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "PermissionRequest").commitNowAllowingStateLoss();
        fragment.requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // An empty result means the request was interrupted, which counts as a refusal.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // One refusal decides the outcome: results [GRANTED, DENIED] give false.
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        // The listener is cleared before it runs, so a repeated result never calls it twice.
        Function1<? super Boolean, Unit> callback = listener;
        listener = null;
        if (callback != null) {
            callback.invoke(granted);
        }
    }
}
